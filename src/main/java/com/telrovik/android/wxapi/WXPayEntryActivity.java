/*
 * Receives the result of a WeChat payment. onCreate passes the launching intent to the shared
 * wxApi, which calls onResp back on this activity. onResp logs success, cancel or denial and then
 * closes the screen, whatever the code.
 */
package com.telrovik.android.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.telrovik.android.utils.LogUtils;
import com.telrovik.android.app.MyApplication;
import com.telrovik.android.base.BaseActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only calls super, so a new intent delivered to a running instance is not passed to
        // handleIntent.
        super.onNewIntent(intent);
    }

    /**
     * Requests coming from WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Any other error code matches no case and falls through to the finish below.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                switch (baseResp.getType()) {
                    case ConstantsAPI.COMMAND_PAY_BY_WX:
                        LogUtils.logMessage("支付成功");
                        finish();
                        return;
                    default:
                        finish();
                        return;
                }
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                LogUtils.logMessage("支付取消");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                LogUtils.logMessage("支付失败");
                break;
        }
        finish();
    }
}
