/*
 * Describes a file by name, category, timestamp string and a new-today flag. It is built from JSON
 * by fromJson or from a path, and passed between Android components as a Parcelable. writeToParcel
 * and the Parcel constructor must keep the same field order (name, category, timestamp, flag),
 * because the parcel stores values by position only.
 */
package com.dravitix;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

/**
 * File record that can be parcelled. timeStamp is set only by fromJson and travels in the parcel.
 */
public class FileEntry implements Parcelable {
    private String fileName;
    private String category;
    private String timeStamp;
    private boolean isNewToday;

    public FileEntry(){

    }

    /**
     * Only the name is set here; category and timestamp stay null and the flag stays false.
     */
    public FileEntry(String path){
        this.fileName = path;
    }


    public String getFileName() {
        return fileName;
    }


    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(fileName);
        out.writeString(category);
        out.writeString(timeStamp);
        // The flag travels as one byte, 1 or 0, and the Parcel constructor reads any non-zero byte
        // back as true.
        out.writeByte((byte) (isNewToday ? 1 : 0));
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild entries from a parcel,
     * including arrays through newArray.
     */
    public static final Parcelable.Creator<FileEntry> CREATOR = new ParcelCreator();

    static class ParcelCreator implements Parcelable.Creator<FileEntry> {
        @Override
        public FileEntry createFromParcel(Parcel in) {
            return new FileEntry(in);
        }

        @Override
        public FileEntry[] newArray(int size) {
            return new FileEntry[size];
        }
    }

    protected FileEntry(Parcel in) {
        this.fileName = in.readString();
        this.category = in.readString();
        this.timeStamp = in.readString();
        this.isNewToday = in.readByte() != 0;
    }

    public String getCategory() {
        return category;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isNewToday() {
        return isNewToday;
    }

    public void setNewToday(boolean newToday) {
        isNewToday = newToday;
    }

    @Override
    public String toString() {
        return "fileName: " + fileName + ","
                + "category: " + category + ","
                + "isNewToday: " + isNewToday + ","
                + "timeStamp: " + timeStamp;
    }

    public static FileEntry fromJson(JsonObject json){
        try {
            FileEntry fileEntry = new FileEntry();
            fileEntry.fileName = JsonUtils.optString(json, "fileName");
            fileEntry.category = JsonUtils.optString(json, "category");
            fileEntry.timeStamp = JsonUtils.optString(json, "timeStamp");
            // The flag is read only when the key is present and not JSON null; otherwise it stays
            // false. Gson parses a string value with Boolean.parseBoolean, and an object value
            // throws, which makes the method return null.
            if(json.has("isNewToday") && !json.get("isNewToday").isJsonNull()){
                fileEntry.isNewToday = json.get("isNewToday").getAsBoolean();
            }
            return fileEntry;
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

}
