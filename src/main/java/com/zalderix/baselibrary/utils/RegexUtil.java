package com.zalderix.baselibrary.utils;

/**
 * Checks a string against an anchored mobile-number pattern.
 */
public class RegexUtil {
    private static final String REGEX_MOBILE_EXACT = "^1\\d{10}$";

    /**
     * 大陆手机号：1 开头的 11 位数字
     */
    public static boolean isMobileExact(String s) {
        // A null string returns false; a string of 1 followed by ten digits passes, while one more
        // or one fewer digit fails.
        return s != null && s.matches(REGEX_MOBILE_EXACT);
    }
}
