/*
 * Request envelope that toString serializes to JSON with fastjson, Base64-encodes and strips of
 * spaces. Calling toString changes the object: it first writes page into params and copies the
 * current session token into token.
 */
package com.telrovik.android.base;

import com.alibaba.fastjson.JSON;
import com.telrovik.android.session.UserSession;
import com.telrovik.android.utils.FileBase64Util;

import java.util.HashMap;

public class RequestParams2 {

    public class Options {

    }


    public HashMap params;
    public String appId = "APP_ID_PLACEHOLDER";
    public String version = "1.0";
    /**
     * Seconds since the epoch, fixed when the object is created rather than when it is sent.
     */
    public long timestamp = System.currentTimeMillis() / 1000L;
    public String method;
    public String platform = "android";
    public String token;
    public int page;


    public RequestParams2() {

    }

    public RequestParams2(String method) {
        this.method = method;
    }

    @Override
    public String toString() {
        if (params != null) {
            // page is stored as a string, and only when the caller has created params.
            params.put("page", page + "");
        }

        String userToken = UserSession.getToken();
        if (!org.kymjs.kjframe.utils.StringUtils.isEmpty(userToken)) {
            token = userToken;
        }

        String paramsString = FileBase64Util.encode(JSON.toJSONString(this)).replaceAll("\\+\\/\\=", "-!_");

        com.telrovik.android.utils.LogUtils.logMessage(paramsString);
        return paramsString.replaceAll(" ", "");
    }

}
