/*
 * Full-screen celebration that plays an animated GIF from the app's raw resources and closes when
 * its close control is tapped.
 */
package fun.run.race.taprunwithcolor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import fun.run.race.R;

/**
 * The gift celebration that the home screen's gift button opens.
 */
public class ActOfCelebrate extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_celebrate);
        // Glide is asked for a GIF so the raw resource plays as an animation, not a still frame.
        Glide.with(this).asGif().load(Integer.valueOf(R.raw.new_gif)).into((ImageView) findViewById(R.id.iv_celebrate));
    }

    public void onCloseCelebrate(View view) {
        finish();
    }
}
