package fun.run.race.utils;

import android.content.Context;
import android.media.MediaPlayer;

import fun.run.race.R;
import fun.run.race.taprunwithcolor.manager.GamePrefs;

/**
 * The colouring screen's looping background music; it plays only while music is switched on.
 */
public class MusicPlayer {
    private static MediaPlayer player;

    public static void play(Context context) {
        if (player != null || !GamePrefs.isMusicEnabled(context)) {
            return;
        }
        // create answers null when the media cannot be played
        player = MediaPlayer.create(context, R.raw.game_music);
        if (player != null) {
            player.setLooping(true);
            player.start();
        }
    }

    public static void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
