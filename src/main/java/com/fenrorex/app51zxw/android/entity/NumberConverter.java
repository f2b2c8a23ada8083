package com.fenrorex.app51zxw.android.entity;

/**
 * Turns the first digit of a verification code into its Chinese numeral.
 */
public class NumberConverter {
    private static final String NUMERALS = "零一二三四五六七八九";

    /**
     * "3517" gives "三". An empty or null code, or one that does not start with a digit, gives "".
     */
    public static String firstDigitToChinese(String code) {
        if (code == null || code.isEmpty()) {
            return "";
        }
        char first = code.charAt(0);
        if (first < '0' || first > '9') {
            return "";
        }
        return String.valueOf(NUMERALS.charAt(first - '0'));
    }
}
