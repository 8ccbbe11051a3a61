/*
 * Linear search for a string in an array, optionally ignoring case; an empty array gives false.
 */
package com.dravitix;

public class StringArrays {
    public static boolean contains(String[] values, String value, boolean ignoreCase) {
        for (String v : values) {
            if (ignoreCase ? v.equalsIgnoreCase(value) : v.equals(value)) return true;
        }
        return false;
    }
}
