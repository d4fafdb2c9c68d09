package com.telrovik.android.utils;

import android.content.Context;

import com.blankj.utilcode.util.AppUtils;

public class VersionUtils {

    /**
     * The installed version name, or "" when the package cannot be read.
     */
    public static String getVersionName(Context context) {
        return AppUtils.getAppVersionName(context.getPackageName());
    }
}
