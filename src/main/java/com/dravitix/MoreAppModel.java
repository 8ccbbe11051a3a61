package com.dravitix;

/**
 * One entry of the more-apps catalog: an app's store package, title and icon address.
 */
public class MoreAppModel {
    private final int id;
    private final String title;
    private final String packageName;
    private final String imageUrl;

    public MoreAppModel(int id, String title, String packageName, String imageUrl) {
        this.id = id;
        this.title = title;
        this.packageName = packageName;
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
