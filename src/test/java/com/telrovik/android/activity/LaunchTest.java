/*
 * Starts the splash screen against prepared state and reads which screen it opens next. The state
 * is the stored "ver", the session token, and the driver's isagree and isdeposit fields on the
 * server. A stored "1.0.1" gets past the intro, and the token and those two fields then choose
 * among login, the info form, the deposit fragment and the main screen.
 */
package com.telrovik.android.activity;

import android.content.Intent;

import com.blankj.utilcode.util.SPUtils;
import com.telrovik.android.AppTestCase;
import com.telrovik.android.activity.sidao.SidaoInfoStep1Activity;
import com.telrovik.android.activity.user.LoginActivity;
import com.telrovik.android.app.MyApplication;
import com.telrovik.android.base.AutoFragmentActivity;
import com.telrovik.android.fragment.DepositFragment;
import com.telrovik.android.session.UserSession;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The launcher screen decides where the app opens. */
public class LaunchTest extends AppTestCase {

    /**
     * Builds a fresh splash screen on each call, so a test can change state and launch again.
     * nextStarted waits for the decision, which may depend on a server answer.
     */
    private Intent launch() {
        SpashActivity splash = start(SpashActivity.class);
        return nextStarted(splash);
    }

    @Test
    public void signedInApprovedDriverWithDepositOpensMainScreen() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        SPUtils.getInstance().put("ver", "1.0.1");
        signIn();
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void firstRunOrNewVersionShowsIntroSlides() {
        assertEquals(IntrosActivity.class.getName(), launch().getComponent().getClassName());
        // An older stored version is handled like a missing one.
        SPUtils.getInstance().put("ver", "1.0.0");
        assertEquals(IntrosActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void noTokenOrRefusedTokenOpensLogin() {
        SPUtils.getInstance().put("ver", "1.0.1");
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
        // The server does not accept this token, and that leads to login just as having no token
        // does.
        UserSession.saveToken("expired");
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void approvalAndDepositChooseTheFirstScreen() throws Exception {
        SPUtils.getInstance().put("ver", "1.0.1");
        signIn();
        server.driver("13800000001").put("isdeposit", 0);
        Intent deposit = launch();
        assertEquals(AutoFragmentActivity.class.getName(), deposit.getComponent().getClassName());
        assertEquals(DepositFragment.class.getName(), deposit.getStringExtra("cls"));
        // isdeposit stays 0 here, so the approval check takes precedence over the deposit check.
        server.driver("13800000001").put("isagree", 0);
        assertEquals(SidaoInfoStep1Activity.class.getName(), launch().getComponent().getClassName());
    }
}
