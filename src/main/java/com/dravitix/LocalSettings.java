package com.dravitix;

/**
 * Fixed values: empty name and region, "en", music volume 0, sound on and debug off. The setters
 * keep nothing.
 */
public class LocalSettings {
    public static LocalSettings instance = new LocalSettings();

    public String getPlayerName() {
        return "";
    }

    public void setPlayerName(String name) {
    }

    public String getLanguage2(){ return "en";}

    public void setLanguage(String language){

    }

    public String getRegion(){ return "";}

    public float getMusicVolume() {
        return 0.0f;
    }

    public boolean isSoundEnabled(){
        return true;
    }

    public boolean isDebugMode(){
        return false;
    }
}
