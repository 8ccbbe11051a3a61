package com.dravitix;

import com.google.gson.l;
import com.google.gson.n;

public class JsonUtils {
    /**
     * Returns null when the key is absent, and also for values the check below rejects.
     */
    public static String optString(n json, String key){
        if(json.a(key)){
            l valuePrimitive = json.b(key);
            if(!valuePrimitive.k())return valuePrimitive.c();
        }
        return null;
    }
    /**
     * A missing key yields 0, so a missing value and a zero read the same.
     */
    public static long optLong(n json, String key){
        if(json.a(key)){
            return json.b(key).e();
        }
        return 0;
    }
}
