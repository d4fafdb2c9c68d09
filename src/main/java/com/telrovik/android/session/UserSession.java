/*
 * Keeps the signed-in user in a static field and writes its id and the token to SPUtils, where
 * HttpRequest reads them for every request. The stored id is user_id, or id when user_id is 0.
 * uploadDeviceToken sends the stored device token through HttpRequest when one exists.
 */
package com.telrovik.android.session;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.telrovik.android.bean.SidaoBean;
import com.telrovik.android.http.HttpRequest;

public class UserSession
{
    public static SidaoBean currentUser;

    public static SidaoBean getCurrentUser()
    {
        return currentUser;
    }

    public static void setCurrentUser(SidaoBean sidaoBean)
    {
        // A null argument is ignored, which leaves the previous user and the stored id in place.
        if (sidaoBean != null)
        {
            currentUser = sidaoBean;
            // A user_id of 0 counts as unset, so id is stored instead; for example, user_id 0 with
            // id 57 stores 57.
            if (sidaoBean.user_id == 0)
            {
                saveUserId(currentUser.id + "");
            }
            else
            {
                saveUserId(currentUser.user_id + "");
            }
        }
    }

    /**
     * Same rule as setCurrentUser, but it reads memory only and returns an empty string when no
     * user is set.
     */
    public static String getUserId()
    {
        if (currentUser == null)
        {
            return "";
        }

        if (currentUser.user_id == 0)
        {
            return currentUser.id + "";
        }
        else
        {
            return currentUser.user_id + "";
        }
    }

    public static void saveToken(String token)
    {
        // An empty value is not written, so the stored value can't be cleared through this method.
        if (!StringUtils.isEmpty(token))
        {
            SPUtils.getInstance().put("token", token);
        }
    }

    public static void saveUserId(String userId)
    {
        if (!StringUtils.isEmpty(userId))
        {
            SPUtils.getInstance().put("user_id", userId);
        }
    }

    public static String getToken()
    {
        return SPUtils.getInstance().getString("token");
    }

    public static void uploadDeviceToken()
    {
        String deviceToken = SPUtils.getInstance().getString("device_token");
        if (!StringUtils.isEmpty(deviceToken))
        {
            // Sent quietly: no dialog, no toast and no listener.
            HttpRequest.create().setUri("/index/user/umeng").addParam("device_token", deviceToken).addParam("device_type", "android")
                .setShowLoading(false).execute();
        }
    }
}
