/*
 * Null-or-empty string test; a string made only of spaces counts as not empty.
 */
package com.zalderix.baselibrary.utils;

public class TextUtil {

    /**
     * null 或 "" 为空
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
