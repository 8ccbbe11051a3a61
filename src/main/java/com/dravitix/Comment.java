/*
 * Holds one comment on a post: author, author id, text and timestamp. It is filled either through
 * the setters or by fromJson from keys prefixed "comment", and toString prints the same key names
 * that fromJson reads.
 */
package com.dravitix;

import com.google.gson.JsonObject;

public class Comment {
    private String author;
    private String authorUid;
    private String text;
    private long timestamp;

    public Comment(){

    }

    @Override
    public String toString() {
        return "commentAuthor: " + author + ","
                + "commentAuthorUID: " + authorUid + ","
                + "commentText: " + text + ","
                + "commentTimestamp: " + timestamp;
    }

    public String getAuthor() {
        return author;
    }

    public String getAuthorUid() {
        return authorUid;
    }

    public String getText() {
        return text;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setAuthorUid(String authorUid) {
        this.authorUid = authorUid;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Missing or JSON-null keys leave the strings null and the timestamp 0. A value of the wrong
     * JSON type makes JsonUtils throw; the trace is printed and the method returns null, so
     * callers must check for null.
     */
    public static Comment fromJson(JsonObject json){
        try {
            Comment comment = new Comment();
            comment.author = JsonUtils.optString(json, "commentAuthor");
            comment.authorUid = JsonUtils.optString(json, "commentAuthorUID");
            comment.text = JsonUtils.optString(json, "commentText");
            comment.timestamp = JsonUtils.optLong(json, "commentTimestamp");
            return comment;
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
