package com.fenrorex.app51zxw.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The date-time form of the site's learn records (ViewTime) and of the local ones.
 */
public class DateUtils {

    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
}
