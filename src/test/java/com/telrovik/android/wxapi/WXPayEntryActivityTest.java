/*
 * Checks that WeChat pay results reach WXPayEntryActivity and that it finishes for both success
 * and user cancel. payResult builds the intent with the SDK's own sender, so its extras are laid
 * out the way WeChat lays them. It then takes that intent from Robolectric's record of started
 * activities.
 */
package com.telrovik.android.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.telrovik.android.AppTestCase;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A pay result from WeChat is handled and the screen closes. */
public class WXPayEntryActivityTest extends AppTestCase {

    /** The intent WeChat sends with a pay result, made with the SDK's own message channel. */
    private Intent payResult(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.prepayId = "wx-prepay-1";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        // The SDK addresses the class under the package's wxapi path; the test below checks which
        // activity that name resolves to.
        args.targetClassName = args.targetPkgName + ".wxapi.WXPayEntryActivity";
        args.bundle = bundle;
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        // WeChat marks its own intents with this key
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token");
    }

    @Test
    public void payResultsAreHandledAndTheScreenCloses() {
        Intent paid = payResult(BaseResp.ErrCode.ERR_OK);
        // targetActivity is set only on activity-alias entries, so the name the SDK addresses is
        // declared as an alias that points at WXPayEntryActivity.
        assertEquals(WXPayEntryActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(paid, 0).activityInfo.targetActivity);
        // isFinishing is true right after start, for both success and cancel.
        assertTrue(start(WXPayEntryActivity.class, paid).isFinishing());
        assertTrue(start(WXPayEntryActivity.class, payResult(BaseResp.ErrCode.ERR_USER_CANCEL)).isFinishing());
    }
}
