package com.telrovik.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPUtils;
import com.telrovik.android.base.ActivityStack;
import com.telrovik.android.base.ApiConfig;
import com.telrovik.android.bean.SidaoBean;
import com.telrovik.android.session.UserSession;
import com.telrovik.android.stub.ApiServer;
import com.telrovik.android.view.AlertManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.x;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the API server stand-in, with a clean state per test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start();
        ApiConfig.baseUrl = server.url();
        // xUtils, EventBus, the session and the screen stack keep static state between tests
        ReflectionHelpers.setStaticField(x.Ext.class, "app", RuntimeEnvironment.getApplication());
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.<List<?>>getField(ActivityStack.getInstance(), "activities").clear();
        AlertManager.getInstance().showingAlerts.clear();
        AlertManager.getInstance().pendingAlerts.clear();
        UserSession.currentUser = null;
        SPUtils.getInstance().clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Lets the main looper run (posted work, HTTP answers) until the condition holds. */
    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next screen the activity starts. */
    protected Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor("a started activity", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Signs in as the app's login does: the token and the driver go into the session. */
    protected SidaoBean signIn(String account, String password) throws Exception {
        JSONObject answer = post("/index/login/index", "account=" + account + "&password=" + password);
        UserSession.saveToken(answer.getString("token"));
        SidaoBean driver = answer.getObject("data", SidaoBean.class);
        UserSession.setCurrentUser(driver);
        return driver;
    }

    /** Signs in as the seeded, approved driver with a paid deposit. */
    protected SidaoBean signIn() throws Exception {
        return signIn("13800000001", "123456");
    }

    /** A call to the server outside the app, as another client would make it. */
    protected JSONObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    protected String token() {
        return URLEncoder.encode(UserSession.getToken(), StandardCharsets.UTF_8);
    }

    protected <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void click(View root, int id) {
        assertTrue(root.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
