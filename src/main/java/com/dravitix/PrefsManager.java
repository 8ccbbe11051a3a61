/*
 * Exposes one shared PrefsManager, reachable through the static instance field or
 * holder.getInstance(), whose load and save take a libGDX Preferences object.
 */
package com.dravitix;

import com.badlogic.gdx.Preferences;

public class PrefsManager
{
    public static final Holder holder = new Holder();

    public static final class Holder
    {
        public final PrefsManager getInstance()
        {
            return PrefsManager.instance;
        }
    }

    public PrefsManager()
    {
    }

    public void load(Preferences prefs)
    {
    }

    public void save(Preferences prefs)
    {
    }

    public static PrefsManager instance = new PrefsManager();
}
