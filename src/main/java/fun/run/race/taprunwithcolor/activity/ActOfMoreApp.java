/*
 * Fills a list with one inflated row per entry of ActOfLaunch's static moreApps catalog, showing
 * each entry's title and icon. Tapping a row opens that app's store page. When the catalog is
 * empty, a no-apps message shows instead.
 */
package fun.run.race.taprunwithcolor.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.dravitix.MoreAppModel;

import fun.run.race.ActOfLaunch;
import fun.run.race.R;

/**
 * The more-apps page: one row per catalog entry that ActOfLaunch loaded; a row opens that app's
 * store page (market: first, the web page when no store app is there).
 */
public class ActOfMoreApp extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_app);
        ViewGroup list = findViewById(R.id.llMoreApps);
        // The catalog is read once here, so entries added later appear only when the activity is
        // created again.
        for (final MoreAppModel app : ActOfLaunch.moreApps) {
            // The list is given as parent for layout params but the row is not attached yet;
            // addView attaches it once it is filled.
            View row = getLayoutInflater().inflate(R.layout.item_more_app, list, false);
            ((TextView) row.findViewById(R.id.tvAppName)).setText(app.getTitle());
            Glide.with(this).load(app.getImageUrl()).into((ImageView) row.findViewById(R.id.ivAppIcon));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openStore(app.getPackageName());
                }
            });
            list.addView(row);
        }
        // Visibility is set either way, so the message shows only for an empty catalog.
        findViewById(R.id.tvNoApps).setVisibility(ActOfLaunch.moreApps.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void openStore(String packageName) {
        try {
            // With no app able to handle market: links, startActivity throws
            // ActivityNotFoundException and the browser URL below is opened instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
