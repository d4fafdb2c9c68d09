/*
 * Writes a debug log under the LogUtils tag, and logs a fixed text instead when
 * StringUtils.isEmpty reports the message empty.
 */
package com.telrovik.android.utils;

import android.util.Log;

public class LogUtils {
    public static void logMessage(String message) {
        if (org.kymjs.kjframe.utils.StringUtils.isEmpty(message)) {
            Log.d("LogUtils", "String is null");
        } else {
            Log.d("LogUtils", message);
        }
    }
}
