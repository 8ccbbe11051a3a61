/*
 * Holds a user's profile: display name, description, follower, following and published counts,
 * total likes, picture URL and a ColorGradient style. fromJson builds it from keys prefixed
 * "user", toJson writes back only the name, description and style, and createUserJson builds the
 * JSON record for a new account. The following and published counts can be adjusted locally and
 * are clamped at zero.
 */
package com.dravitix;

import android.widget.ImageView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fun.run.race.taprunwithcolor.manager.AppManagement;
import fun.run.race.taprunwithcolor.manager.ColorGradient;

public class UserProfile {
    private String displayName;
    private String description;
    private long followerCount;
    private long followingCount;
    private long publishedCount;
    private String profilePicture;
    private ColorGradient style;
    private long publishedTotalLikes;

    public UserProfile(){

    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    public long getFollowerCount() {
        return followerCount;
    }

    public long getFollowingCount() {
        return followingCount;
    }

    public long getPublishedCount() {
        return publishedCount;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public long getPublishedTotalLikes() {
        return publishedTotalLikes;
    }

    public ColorGradient getStyle() {
        return style;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setStyle(ColorGradient style) {
        this.style = style;
    }

    /**
     * Adds val, which may be negative, and clamps at 0, so decrementing from 0 leaves 0 rather
     * than -1.
     */
    public void adjustFollowingCount(int val){
        this.followingCount += val;
        if(this.followingCount < 0)this.followingCount = 0;

    }
    /**
     * Clamps the same way as adjustFollowingCount: 2 adjusted by -5 gives 0.
     */
    public void adjustPublishedCount(int val){
        this.publishedCount += val;
        if(this.publishedCount < 0)this.publishedCount = 0;
    }

    /**
     * Hands the stored picture URL to AppManagement for loading; the URL is null when the JSON had
     * no picture.
     */
    public void loadProfilePicture(ImageView imageView){
        AppManagement.getInstance().loadProfileImage(profilePicture, imageView);
    }

    public static JsonObject createUserJson(String displayName, String imageUrl, String email){
        JsonObject userJson = new JsonObject();
        userJson.addProperty("userDisplayName", displayName);
        // The creation time is the device clock in milliseconds at the moment this JSON is built.
        userJson.addProperty("created_date", System.currentTimeMillis());

        // The picture key is left out entirely when there is no URL. Email is always written, and
        // Gson stores a null email as JSON null.
        if(imageUrl != null)userJson.addProperty("userProfilePicture", imageUrl);

        userJson.addProperty("Email", email);
        return userJson;
    }

    public JsonObject toJson(){
        JsonObject newJson = new JsonObject();
        // displayName is skipped when it is null, but description is always written and becomes
        // JSON null when unset.
        if(displayName != null)newJson.addProperty("userDisplayName", displayName);
        newJson.addProperty("userDescription", description);
        // A missing style is written as an explicit JSON null rather than leaving the key out.
        if(style != null)newJson.add("userStyle", style.toJson());
        else newJson.add("userStyle", (JsonElement)null);
        return newJson;
    }

    public static UserProfile fromJson(JsonObject json){
        try {
            UserProfile user = new UserProfile();
            user.displayName = JsonUtils.optString(json, "userDisplayName");
            user.description = JsonUtils.optString(json, "userDescription");
            user.followerCount = JsonUtils.optLong(json, "userFollowerCount");
            user.followingCount = JsonUtils.optLong(json, "userFollowingCount");
            user.profilePicture = JsonUtils.optString(json, "userProfilePicture");
            user.publishedCount = JsonUtils.optLong(json, "userPublishedCount");
            user.publishedTotalLikes = JsonUtils.optLong(json, "userPublishedTotalLikes");
            // A present likeCount key overrides userPublishedTotalLikes, even when its value is
            // JSON null, in which case the total becomes 0.
            if(json.has("likeCount"))user.publishedTotalLikes = JsonUtils.optLong(json, "likeCount");
            // style stays null when the key is missing or JSON null. A non-object value throws
            // from getAsJsonObject, and, like any type mismatch here, makes fromJson print the
            // trace and return null.
            if(json.has("userStyle")){
                JsonElement userStyle = json.get("userStyle");
                if(!userStyle.isJsonNull()){
                    user.style = ColorGradient.fromJson(userStyle.getAsJsonObject());
                }
            }
            return user;
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
