/*
 * Treats null, and any string that trim leaves empty, such as one holding only spaces or control
 * characters, as blank.
 */
package com.evrevia.util;

public class StringUtils2 {
    public static boolean isBlank(String str) {
        if (str == null) {
            return true;
        }
        if (str.trim().length() == 0) {
            return true;
        }
        return false;
    }
}
