/*
 * Signs in through the login screen against the test server and checks what a success leaves
 * behind: the session user, the stored user id, the token and the device token upload. It also
 * checks what empty fields, a wrong password and an unreachable server show instead. The login
 * helper fills both fields and clicks the submit button found through the window's root view.
 */
package com.telrovik.android.activity.user;

import android.view.View;
import android.widget.EditText;

import com.blankj.utilcode.util.SPUtils;
import com.telrovik.android.AppTestCase;
import com.telrovik.android.activity.MainActivity;
import com.telrovik.android.dg.R;
import com.telrovik.android.session.UserSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Sign in. */
public class LoginActivityTest extends AppTestCase {

    /**
     * Starts a fresh login screen on each call, so two calls in one test work on separate screens.
     */
    private LoginActivity login(String phone, String password) {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        click(login.getWindow().getDecorView(), R.id.btn_ok);
        return login;
    }

    @Test
    public void rightAccountStoresSessionUploadsDeviceTokenAndRoutes() {
        // The push device token is stored before signing in so that the sign-in can upload it to
        // the driver's record.
        SPUtils.getInstance().put("device_token", "push-123");
        LoginActivity login = login("13800000001", "123456");
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        waitFor("device token upload", () -> "push-123".equals(server.driver("13800000001").getString("device_token")));
        assertEquals("王师傅", UserSession.getCurrentUser().realname);
        assertEquals("1001", SPUtils.getInstance().getString("user_id"));
        // A right password brings back a 32-character token that the session keeps.
        assertEquals(32, UserSession.getToken().length());
    }

    @Test
    public void emptyFieldsAreHintedAndNothingIsSent() {
        login("", "123456");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        login("13800000001", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertNull(server.last("/index/login/index"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = login("13800000001", "wrong");
        waitForToast("账号或密码错误");
        // An empty token and no started screen show that a refused sign-in stores nothing and
        // stays on the login screen.
        assertEquals("", UserSession.getToken());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aFailedRequestIsToasted() {
        // The sign-in is made while the server is down, so the request fails and the generic error
        // toast appears.
        whileServerDown(() -> login("13800000001", "123456"));
        waitForToast("系统错误");
    }

    @Test
    public void linksOpenForgotPasswordAndRegister() {
        LoginActivity login = start(LoginActivity.class);
        View root = login.getWindow().getDecorView();
        click(root, R.id.tv_forgot_password);
        assertEquals(ForgotPasswordActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        click(root, R.id.btn_register);
        assertEquals(RegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The back button in the title bar is hidden on the login screen.
        assertEquals(View.GONE, login.findViewById(R.id.btn_left).getVisibility());
    }
}
