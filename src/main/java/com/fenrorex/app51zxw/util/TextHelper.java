/*
 * Static text helpers: a blank check that also treats the literal "null" as blank, and an index
 * lookup into a fixed ten-entry key table.
 */
package com.fenrorex.app51zxw.util;

/**
 * 文本帮助类
 */
public class TextHelper {
    private static final String[] keys = {"SECRET_KEY_0", "SECRET_KEY_1", "SECRET_KEY_2", "SECRET_KEY_3",
            "SECRET_KEY_4", "SECRET_KEY_5", "SECRET_KEY_6", "SECRET_KEY_7", "SECRET_KEY_8", "SECRET_KEY_9"};

    public static String nullToEmpty(String text) {
        return isBlank(text) ? "" : text;
    }


    /**
     * 判断字符串是否为空
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0 || "null".equals(str);
    }

    public static String getKey(int index) {
        // An index outside 0 to 9 throws ArrayIndexOutOfBoundsException.
        return keys[index];
    }
}
