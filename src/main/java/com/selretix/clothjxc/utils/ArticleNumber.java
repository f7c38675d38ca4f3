package com.selretix.clothjxc.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Style numbers made up by the app: the time of making it, yyMMddHHmmss (digits only).
 */
public class ArticleNumber {
    /**
     * Precise only to the second, so two calls within the same second give the same number.
     * Locale.US keeps the digits ASCII.
     */
    public static String getArticleNumber() {
        return new SimpleDateFormat("yyMMddHHmmss", Locale.US).format(new Date());
    }
}
