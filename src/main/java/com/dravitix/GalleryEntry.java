/*
 * Represents one published gallery post: author details, art URL, like and comment counts,
 * timestamp, library item, and whether the post is liked. fromJson parses it from the keys listed
 * above. After parsing, only the like count, the liked flag and the attached LinearLayout can be
 * changed. toString writes the same key names that fromJson reads, plus liked.
 */
package com.dravitix;

import android.widget.LinearLayout;

import com.google.gson.JsonObject;

/*
entryAuthorDisplayName, entryAuthorProfilePicture
entryAuthorUID, entryGalleryArtURL, entryGalleryLikeCount,
entryGalleryTimestamp, entryLibraryItem, commentCount
*/
public class GalleryEntry {
    /**
     * Package-private, and fromJson never sets it, so it stays null until setLayout is called.
     */
    LinearLayout layout;
    private String authorDisplayName;
    private String authorProfilePicture;
    private String authorUid;
    private String galleryArtUrl;
    private long galleryLikeCount;
    private long galleryTimestamp;
    private String libraryItem;
    private long commentCount;
    private boolean liked;

    public GalleryEntry(){

    }

    public LinearLayout getLayout() {
        return layout;
    }

    public void setLayout(LinearLayout layout) {
        this.layout = layout;
    }

    @Override
    public String toString() {
        return "entryAuthorDisplayName: " + authorDisplayName + ","
                + "entryAuthorProfilePicture: " + authorProfilePicture + ","
                + "entryAuthorUID: " + authorUid + ","
                + "entryGalleryArtURL: " + galleryArtUrl + ","
                + "entryGalleryLikeCount: " + galleryLikeCount + ","
                + "entryGalleryTimestamp: " + galleryTimestamp + ","
                + "entryLibraryItem: " + libraryItem + ","
                + "commentCount: " + commentCount + ","
                + "liked: " + liked;
    }

    public String getAuthorDisplayName() {
        return authorDisplayName;
    }

    public String getAuthorProfilePicture() {
        return authorProfilePicture;
    }

    public String getAuthorUid() {
        return authorUid;
    }

    public String getGalleryArtUrl() {
        return galleryArtUrl;
    }

    public long getGalleryLikeCount() {
        return galleryLikeCount;
    }

    public long getGalleryTimestamp() {
        return galleryTimestamp;
    }

    public long getCommentCount() {
        return commentCount;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setGalleryLikeCount(long galleryLikeCount) {
        this.galleryLikeCount = galleryLikeCount;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    /**
     * Numeric keys that are missing or JSON null become 0, and string keys become null. Note that
     * commentCount is read without the "entry" prefix the other post fields use.
     */
    public static GalleryEntry fromJson(JsonObject json){
        try {
            GalleryEntry entry = new GalleryEntry();
            entry.commentCount = JsonUtils.optLong(json, "commentCount");
            entry.authorDisplayName = JsonUtils.optString(json, "entryAuthorDisplayName");
            entry.authorProfilePicture = JsonUtils.optString(json, "entryAuthorProfilePicture");
            entry.authorUid = JsonUtils.optString(json, "entryAuthorUID");
            entry.galleryArtUrl = JsonUtils.optString(json, "entryGalleryArtURL");
            entry.galleryLikeCount = JsonUtils.optLong(json, "entryGalleryLikeCount");
            entry.galleryTimestamp = JsonUtils.optLong(json, "entryGalleryTimestamp");
            entry.libraryItem = JsonUtils.optString(json, "entryLibraryItem");
            // liked is optional: if it is absent or null the flag stays false. Gson parses a
            // string value with Boolean.parseBoolean, so only "true", in any letter case, gives
            // true.
            if(json.has("liked") && !json.get("liked").isJsonNull()){
                entry.liked = json.get("liked").getAsBoolean();
            }
            return entry;
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }


}
