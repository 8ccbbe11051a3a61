/*
 * Builds one activity-feed record from a Gson object whose keys carry the "entry" prefix. Each
 * field is read through JsonUtils, so an absent or JSON-null key becomes a null string or a zero
 * timestamp.
 */
package com.dravitix;

import com.google.gson.JsonObject;

public class ActivityEntry {
    private String fromDisplayName;
    private String fromProfilePicture;
    private String fromUid;
    private String message;
    private String targetPostId;
    private String targetPostThumb;
    private String targetPostAuthorUid;
    private String type;
    private long timestamp;

    public ActivityEntry(){

    }

    /**
     * Returns null instead of throwing when a value has the wrong JSON type, such as a non-numeric
     * string for entryTimestamp. JsonUtils then throws from getAsLong or getAsString, and the
     * catch prints the trace and falls through.
     */
    public static ActivityEntry fromJson(JsonObject json){
        try {
            ActivityEntry activity = new ActivityEntry();
            activity.fromDisplayName = JsonUtils.optString(json, "entryFromDisplayName");
            activity.fromProfilePicture = JsonUtils.optString(json, "entryFromProfilePicture");
            activity.fromUid = JsonUtils.optString(json, "entryFromUID");
            activity.message = JsonUtils.optString(json, "entryMessage");
            activity.targetPostId = JsonUtils.optString(json, "entryTargetPostID");
            activity.targetPostThumb = JsonUtils.optString(json, "entryTargetPostThumb");
            activity.targetPostAuthorUid = JsonUtils.optString(json, "entryTargetPostAuthorUID");
            activity.type = JsonUtils.optString(json, "entryType");
            activity.timestamp = JsonUtils.optLong(json, "entryTimestamp");
            return activity;
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

}
