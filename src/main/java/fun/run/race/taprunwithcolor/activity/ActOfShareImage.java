/*
 * Shows a saved PNG whose path arrives in the rasto extra and lets the user share it through a
 * chooser. The file is kept in a field so the share button can hand it to FileProvider.
 */
package fun.run.race.taprunwithcolor.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;

import fun.run.race.R;

/**
 * A finished picture, celebrated, with its share button. The "rasto" extra is the PNG's path.
 */
public class ActOfShareImage extends AppCompatActivity {
    private File picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_image);
        // new File throws on a null path, so callers must always set rasto.
        picture = new File(getIntent().getStringExtra("rasto"));
        ((ImageView) findViewById(R.id.iv_share_image)).setImageBitmap(BitmapFactory.decodeFile(picture.getAbsolutePath()));
    }

    /** Sends the PNG to the app the user picks. */
    public void onSharePicture(View view) {
        // The authority, package name plus .pictures, must match a FileProvider declared for the
        // app or no content URI can be built.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".pictures", picture);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/png");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        // Grants the receiving app read access to the content URI.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(send, getString(R.string.share_picture)));
    }

    public void onBackImage(View view) {
        finish();
    }
}
