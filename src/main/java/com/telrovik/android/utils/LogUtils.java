package com.telrovik.android.utils;

public class LogUtils {
    public static void logMessage(String message) {
        // When the check on message is true, a fixed text is logged in place of message.
        if (org.kymjs.kjframe.e.g.a((CharSequence) message)) {
            com.a.a.c.b("String is null", new Object[0]);
        } else {
            com.a.a.c.b(message, new Object[0]);
        }
    }
}
