package com.telrovik.android.app;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.xutils.x;

/**
 * The Application: sets up xUtils (views, http, images, task) and utilcode (SPUtils, ActivityUtils),
 * and holds the WeChat API that WXPayEntryActivity hands its intents to.
 */
public class MyApplication extends Application {

    public static IWXAPI wxApi;

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        Utils.init(this);
        wxApi = WXAPIFactory.createWXAPI(this, null);
    }
}
