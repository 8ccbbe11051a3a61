package com.dravitix;

/**
 * Fixed values: empty app version and region, "en", top inset 0, network on and RAM not low. The
 * openers open nothing.
 */
public class LocalSettings {
    public static LocalSettings instance = new LocalSettings();

    public String getAppVersion() {
        return "";
    }

    public void openUrl(String url) {
    }

    public String getLanguageCode(){ return "en";}

    public void openWebPage(String url){

    }

    public String getRegion(){ return "";}

    public float getSafeAreaTop() {
        return 0.0f;
    }

    public boolean isNetworkAvailable(){
        return true;
    }

    public boolean isLowRamDevice(){
        return false;
    }
}
