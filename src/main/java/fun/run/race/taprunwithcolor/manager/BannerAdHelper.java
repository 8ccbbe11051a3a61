package fun.run.race.taprunwithcolor.manager;

import android.content.Context;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import fun.run.race.R;

/**
 * The banner job of every screen: an AdMob banner put into the screen's ad container.
 */
public class BannerAdHelper {
    public static void loadBanner(Context context, LinearLayout container) {
        if (container == null) return;
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(context.getString(R.string.admob_banner_id));
        container.removeAllViews();
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
