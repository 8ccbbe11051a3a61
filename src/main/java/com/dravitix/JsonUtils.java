/*
 * Lenient Gson lookups: a missing key or a JSON null gives null for strings and 0 for longs. A
 * present value of an unsuitable type still throws from getAsString or getAsLong, and callers
 * catch that.
 */
package com.dravitix;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class JsonUtils {
    public static String optString(JsonObject json, String key){
        if(json.has(key)){
            JsonElement valuePrimitive = json.get(key);
            if(!valuePrimitive.isJsonNull())return valuePrimitive.getAsString();
        }
        return null;
    }
    public static long optLong(JsonObject json, String key){
        if(json.has(key)){
            JsonElement valuePrimitive = json.get(key);
            if(!valuePrimitive.isJsonNull())return valuePrimitive.getAsLong();
        }
        return 0;
    }
}
