/*
 * Tests the settings screen, which opens on a profile tab filled from the server and has a
 * password tab as the second pager page. Before each test it signs in and launches the screen
 * through a controller kept in a field, so tests can pause or destroy it. It then waits for the
 * driver's name, so every test starts with the profile loaded. Tests edit fields, submit, and read
 * back what the server stored or which screen was started.
 */
package com.telrovik.android.activity.my;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.blankj.utilcode.util.SPUtils;
import com.telrovik.android.AppTestCase;
import com.telrovik.android.activity.user.ChangePhoneActivity;
import com.telrovik.android.activity.user.LoginActivity;
import com.telrovik.android.dg.R;
import com.telrovik.android.view.BaseTitleAndTextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, with the profile and the password tabs. */
public class SettingActivityTest extends AppTestCase {

    /**
     * Kept so a test can drive the lifecycle of the same activity it inspects, down to destroying
     * it.
     */
    private ActivityController<SettingActivity> controller;
    private SettingActivity settings;

    @Before
    public void openSettings() throws Exception {
        signIn();
        controller = launch(SettingActivity.class);
        settings = controller.get();
        // The stored driver's name filling the name row marks the profile as loaded.
        waitFor("the profile", () -> "王师傅".equals(((BaseTitleAndTextView) settings.findViewById(R.id.btv_name)).getText()));
    }

    @Test
    public void profileIsSavedWithTheNewAvatarAndTheScreenCloses() throws Exception {
        ((BaseTitleAndTextView) settings.findViewById(R.id.btv_name)).setText("王小二");
        // The photo is picked through the avatar view's first child, and save is pressed only
        // after the upload reached the server, so the saved head image is the uploaded path.
        pickPhoto(settings, ((ViewGroup) settings.findViewById(R.id.bv_avatar)).getChildAt(0));
        waitFor("the upload", () -> server.last("/index/upload/img") != null);
        click(settings.findViewById(R.id.btn_submit));
        waitFor("the saved profile", () -> "王小二".equals(server.driver("13800000001").getString("realname")));
        // The first upload of a test is stored on the server as /uploads/1.jpg.
        assertEquals("/uploads/1.jpg", server.driver("13800000001").getString("head_img"));
        waitFor("the closed screen", () -> settings.isFinishing());
    }

    @Test
    public void leavingRightAfterSavingClosesQuietly() {
        click(settings.findViewById(R.id.btn_submit));
        waitForToast("保存成功");
        // Tearing the screen down right after the success toast and then idling the main looper
        // 1.5 seconds lets any delayed step left by the save run after destruction; the test
        // passes if nothing throws.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    @Test
    public void phoneLinkOpensChangePhoneAndLogoutReturnsToLogin() {
        View phone = settings.findViewById(R.id.btn_phone);
        assertEquals("修改手机号", text(phone, R.id.btn_right));
        // The phone row's own right button opens the change-phone screen.
        click(phone.findViewById(R.id.btn_right));
        assertEquals(ChangePhoneActivity.class.getName(), nextStarted(settings).getComponent().getClassName());

        click(settings.findViewById(R.id.btn_logout));
        // Logout empties the saved token, starts the login screen and finishes settings.
        assertEquals("", SPUtils.getInstance().getString("token"));
        assertEquals(LoginActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void passwordTabChangesThePassword() {
        ((ViewPager) settings.findViewById(R.id.vp)).setCurrentItem(1);
        // Page 1 of the pager is the password tab, and its views exist only once that page is
        // built, hence the wait.
        waitFor("the password tab", () -> settings.findViewById(R.id.btv_get_code) != null);
        // Lookups are scoped to the password tab's root, because ids such as btn_phone also exist
        // on the profile tab.
        View tab = (View) settings.findViewById(R.id.btv_get_code).getParent();
        ((BaseTitleAndTextView) tab.findViewById(R.id.btn_phone)).setText("13800000001");
        ((BaseTitleAndTextView) tab.findViewById(R.id.btv_password)).setText("pw-2");
        ((BaseTitleAndTextView) tab.findViewById(R.id.btv_rpassword)).setText("pw-2");
        click(tab.findViewById(R.id.btv_get_code).findViewById(R.id.btn_sample_view));
        waitFor("the code", () -> server.code("13800000001") != null);
        // The code request goes out with code_type updatepwd, and the code the server issued is
        // then typed into the field.
        assertEquals("updatepwd", server.last("/index/login/code").getString("code_type"));
        ((EditText) tab.findViewById(R.id.btv_get_code).findViewById(R.id.et_text)).setText(server.code("13800000001"));
        click(tab.findViewById(R.id.btn_submit));
        waitForToast("密码修改成功");
        // After submit, the server holds the new password for the driver.
        assertEquals("pw-2", server.driver("13800000001").getString("password"));
    }
}
