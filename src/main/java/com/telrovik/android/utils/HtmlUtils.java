package com.telrovik.android.utils;

/**
 * Wraps an HTML fragment from the server into a page that fits the phone's width.
 */
public class HtmlUtils {

    public static String wrapHtml(String body) {
        return "<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>img{max-width:100%;height:auto;}</style></head><body>"
                + body + "</body></html>";
    }
}
