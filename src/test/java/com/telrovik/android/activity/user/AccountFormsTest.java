/*
 * Drives the register, forgot-password and change-phone screens against the test server, checking
 * each form's field checks in order, the code request it sends and what the server holds
 * afterwards. getCode and filledRegisterForm build a form step by step, and a phone number must be
 * filled in before a code is asked for, because the code is read back from the server under that
 * number. Assertions read both the latest toast and the server's request log, so a null last
 * request shows that a field check stopped the form before any call went out.
 */
package com.telrovik.android.activity.user;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.telrovik.android.AppTestCase;
import com.telrovik.android.activity.sidao.SidaoInfoStep1Activity;
import com.telrovik.android.base.ApiConfig;
import com.telrovik.android.dg.R;
import com.telrovik.android.session.UserSession;
import com.telrovik.android.view.BaseTitleAndGetCodeView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Verification code, register, forgot password, change phone. */
public class AccountFormsTest extends AppTestCase {

    /** Asks for a code as the code view does and types in the one the SMS brings. */
    private void getCode(Activity a, String mobile) {
        // The code button and its text field sit inside the compound code view, so both are looked
        // up from that view rather than from the activity.
        BaseTitleAndGetCodeView codeView = a.findViewById(R.id.btv_get_code);
        click(codeView.findViewById(R.id.btn_sample_view));
        // The server holds a code only after the request has gone through, so typing it in before
        // this wait would enter nothing.
        waitFor("the code", () -> server.code(mobile) != null);
        ((EditText) codeView.findViewById(R.id.et_text)).setText(server.code(mobile));
    }

    /** The register screen with every field filled in, the code as the SMS brings it. */
    private RegisterActivity filledRegisterForm(String mobile) {
        RegisterActivity register = start(RegisterActivity.class);
        fill(register, R.id.btn_phone, mobile);
        getCode(register, mobile);
        // Both password fields get the same value so the form passes its match check.
        fill(register, R.id.btv_password, "abc123");
        fill(register, R.id.btv_rpassword, "abc123");
        return register;
    }

    private void submit(Activity a) {
        click(a.findViewById(R.id.btn_ok));
    }

    /**
     * The first click, made with no phone, toasts a hint and sends nothing. Once a number is in,
     * the click sends a register code request and the button text turns to the countdown. A third
     * click during the countdown adds no request.
     */
    @Test
    public void codeIsSentForTheBoundPhoneAndTypeThenTheButtonCountsDown() {
        RegisterActivity register = start(RegisterActivity.class);
        TextView button = register.findViewById(R.id.btn_sample_view);
        click(button);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        assertNull(server.last("/index/login/code"));

        fill(register, R.id.btn_phone, "13900001111");
        click(button);
        waitFor("countdown", () -> button.getText().toString().startsWith("重新发送"));
        assertEquals("register", server.last("/index/login/code").getString("code_type"));
        assertEquals("13900001111", server.last("/index/login/code").getString("mobile"));
        click(button);
        // One request in total shows that the click during the countdown was ignored.
        assertEquals(1, server.requests.size());
    }

    /**
     * Each submit with a field still empty toasts the hint for the first empty field, in the order
     * phone, code, password, repeat, and no register call goes out. With all four filled, the
     * screen signs in, stores the account and a 32-character token, opens profile step one and
     * finishes.
     */
    @Test
    public void registerChecksFieldsInOrderThenSignsInAndOpensProfileStep1() {
        start(LoginActivity.class);
        RegisterActivity register = start(RegisterActivity.class);
        submit(register);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        fill(register, R.id.btn_phone, "13900002222");
        submit(register);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        getCode(register, "13900002222");
        submit(register);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        fill(register, R.id.btv_password, "abc123");
        submit(register);
        assertEquals("请再次输入密码", ShadowToast.getTextOfLatestToast());
        assertNull(server.last("/index/login/register"));

        fill(register, R.id.btv_rpassword, "abc123");
        submit(register);
        assertEquals(SidaoInfoStep1Activity.class.getName(), nextStarted(register).getComponent().getClassName());
        assertEquals("13900002222", UserSession.getCurrentUser().account);
        assertEquals(32, UserSession.getToken().length());
        assertTrue(register.isFinishing());
    }

    @Test
    public void registerRefusalToastsTheMessage() {
        RegisterActivity register = filledRegisterForm("13900003333");
        ((EditText) register.findViewById(R.id.btv_get_code).findViewById(R.id.et_text)).setText("000000x");
        // The typed code replaces the one from the SMS, so the server refuses the register call,
        // its message is toasted and no driver is stored for the number.
        submit(register);
        waitForToast("验证码错误");
        assertNull(server.driver("13900003333"));
    }

    @Test
    public void aFailedSignInAfterRegisteringIsToasted() {
        RegisterActivity register = filledRegisterForm("13900005555");
        // no looper turn before the sign-in's address is taken
        tap(register.findViewById(R.id.btn_ok));
        // The base address is moved to a port nothing listens on after the register request has
        // left. Only the following sign-in fails, so the driver record exists while the system
        // error toast shows.
        ApiConfig.baseUrl = "http://127.0.0.1:1";
        waitForToast("系统错误");
        assertNotNull(server.driver("13900005555"));
    }

    /**
     * A missing repeat password toasts at once. A different repeat is waited for as a toast. A
     * matching repeat stores the new password on the server and closes the screen.
     */
    @Test
    public void forgotPasswordChangesItAndCloses() {
        ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class);
        fill(forgot, R.id.btn_phone, "13800000001");
        getCode(forgot, "13800000001");
        fill(forgot, R.id.btv_password, "new-pass");
        submit(forgot);
        assertEquals("请再次输入密码", ShadowToast.getTextOfLatestToast());
        fill(forgot, R.id.btv_rpassword, "other");
        submit(forgot);
        waitForToast("两次输入的密码不一致");

        fill(forgot, R.id.btv_rpassword, "new-pass");
        submit(forgot);
        waitForToast("密码更改成功");
        assertTrue(forgot.isFinishing());
        assertEquals("new-pass", server.driver("13800000001").getString("password"));
    }

    /**
     * The code request from this screen carries the updatephone type. The update call names the
     * signed-in account, whose record then holds the new number.
     */
    @Test
    public void changePhonePostsAccountNewNumberAndCode() throws Exception {
        signIn();
        ChangePhoneActivity change = start(ChangePhoneActivity.class);
        fill(change, R.id.btn_phone, "13900004444");
        getCode(change, "13900004444");
        assertEquals("updatephone", server.last("/index/login/code").getString("code_type"));
        submit(change);
        waitFor("the new number", () -> "13900004444".equals(server.driver("13800000001").getString("mobile")));
        assertEquals("13800000001", server.last("/index/login/updatephone").getString("account"));
    }
}
