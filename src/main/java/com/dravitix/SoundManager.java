/*
 * Loads every .ogg file in the internal sound folder through a shared AssetManager and plays
 * sounds by handing them to a background player thread. Loading is asynchronous. loadSounds only
 * queues the files, updateAssets must be called repeatedly to move them forward, and playSound
 * drops requests for sounds that are not loaded yet. Loaded sounds are cached by name on first
 * use. The player thread is started once, guarded by the launcher's initialized flag.
 */
package com.dravitix;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;

import fun.run.race.taptapdashplay.AndroidLauncher;

import java.util.HashMap;

public class SoundManager {

    public static AssetManager assetManager = new AssetManager();

    public static SoundPlayerThread soundPlayer = new SoundPlayerThread();
    /**
     * Filled by playSound, so later plays of a sound skip the AssetManager lookup.
     */
    public static final HashMap<String, Sound> loadedSounds = new HashMap<String, Sound>();

    public static void loadSounds() {
        try {

            final FileHandle handle = Gdx.files.internal("sound");

            // Only files ending in .ogg are queued, each by its name without the extension.
            final FileHandle[] files = handle.list(".ogg");

            for (FileHandle fileHandle : files) {
                loadSound(fileHandle.nameWithoutExtension());
            }

            // The flag stops repeated loadSounds calls from starting the thread twice. stopPlayer
            // clears it, so the replacement thread is started here.
            if (!AndroidLauncher.initialized) {
                soundPlayer.start();
                AndroidLauncher.initialized = true;
            }

        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A stopped thread can't run again, so a fresh one waits for the game's next start.
     */
    public static void stopPlayer() {
        soundPlayer.stopWhenDone();
        soundPlayer = new SoundPlayerThread();
        AndroidLauncher.initialized = false;
    }

    public static void updateAssets() {
        try {
            // Each update call advances the queued loads, and a sound becomes available to
            // playSound only after enough calls finish it.
            assetManager.update();
        } catch (final Throwable ex) {
            GameLog.logError("", ex);
        }
    }

    public static void loadSound(final String soundName) {
        try {
            assetManager.load(soundPath(soundName), Sound.class);
        } catch (final Exception e) {
            GameLog.logError("No sound file found: " + soundName, e);
        }
    }

    /**
     * Builds the asset key shared by loadSound and playSound, so "jump" becomes "sound/jump.ogg".
     */
    public static String soundPath(final String soundName) {
        return "sound/" + soundName + ".ogg";
    }

    public static void playSound(final String soundName) {
        // Nothing is looked up or queued while sound effects are disabled.
        if (!GameState.sfxDisabled) {
            try {
                Sound loadedSound = loadedSounds.get(soundName);
                if (loadedSound == null) {
                    if (assetManager.isLoaded(soundPath(soundName))) {
                        loadedSound = assetManager.get(soundPath(soundName));
                        if (loadedSound != null) {
                            loadedSounds.put(soundName, loadedSound);
                        }
                    } else {
                        GameLog.log("Sound still not loaded: " + soundName);
                    }
                }
                // A sound that is still loading is skipped for this call rather than queued for
                // later.
                if (loadedSound != null) {
                    soundPlayer.enqueue(loadedSound);
                }
            } catch (final Throwable ex) {
                GameLog.logError("", ex);
            }
        }
    }

}
