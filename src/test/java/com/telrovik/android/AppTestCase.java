package com.telrovik.android;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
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
import com.telrovik.android.view.BaseTitleAndTextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.common.TaskController;
import org.xutils.common.task.AbsTask;
import org.xutils.common.task.TaskControllerImpl;
import org.xutils.x;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the API server stand-in, with a clean state per test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected ApiServer server;
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private final List<AbsTask<?>> tasks = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start();
        ApiConfig.baseUrl = server.url();
        // xUtils, EventBus, the session and the screen stack keep static state between tests
        ReflectionHelpers.setStaticField(x.Ext.class, "app", RuntimeEnvironment.getApplication());
        // x.task() notes each task it starts (every HTTP request is one), for the teardown to wait on
        TaskController taskController = ReflectionHelpers.getStaticField(TaskControllerImpl.class, "instance");
        ReflectionHelpers.setStaticField(x.Ext.class, "taskController", Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{TaskController.class}, (proxy, method, args) -> {
                    try {
                        Object result = method.invoke(taskController, args);
                        if (result instanceof AbsTask) {
                            tasks.add((AbsTask<?>) result);
                        }
                        return result;
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }));
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.<List<?>>getField(ActivityStack.getInstance(), "activities").clear();
        ReflectionHelpers.<List<?>>getField(ReflectionHelpers.getStaticField(ReflectionHelpers.loadClass(
                getClass().getClassLoader(), "com.blankj.utilcode.util.UtilsActivityLifecycleImpl"), "INSTANCE"),
                "mActivityList").clear();
        AlertManager.getInstance().showingAlerts.clear();
        AlertManager.getInstance().pendingAlerts.clear();
        UserSession.currentUser = null;
        SPUtils.getInstance().clear();
    }

    /**
     * Lets the test's answers land while its screens are still open, then closes the screens the
     * test left open (their timers and subscriptions end with them); nothing of this test runs
     * after that.
     */
    @After
    public void closeScreensAndStopServer() {
        waitFor("the app's requests to finish", this::answered);
        for (ActivityController<?> controller : controllers) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        server.stop();
    }

    /**
     * Lets the main looper run (posted work, HTTP answers) until the condition holds, and then
     * until the answers still on their way have landed.
     */
    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        for (BooleanSupplier until : List.of(condition, this::answered)) {
            while (!until.getAsBoolean()) {
                assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
                // the app's clock moves on too, for its delayed tasks
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every task the app started has had its onFinished, and the main looper has nothing due. */
    private boolean answered() {
        return tasks.stream().allMatch(task -> ReflectionHelpers.<Boolean>getField(task, "callOnFinished"))
                && shadowOf(Looper.getMainLooper()).isIdle();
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
        return launch(cls).get();
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        return launch(cls, intent).get();
    }

    protected <T extends Activity> ActivityController<T> launch(Class<T> cls) {
        return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    protected <T extends Activity> ActivityController<T> launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Picks a local photo for an image view as a person does: the source dialog, the system's
     * document picker and the crop screen, whose results come back to the activity.
     */
    protected void pickPhoto(Activity activity, View imageView) throws Exception {
        choosePhoto(activity, imageView, 0);
    }

    /** Takes a photo for an image view: as pickPhoto, but the camera writes where the view asks. */
    protected void takePhoto(Activity activity, View imageView) throws Exception {
        choosePhoto(activity, imageView, 1);
    }

    private void choosePhoto(Activity activity, View imageView, int choice) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (choice == 1) {
            Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        }
        click(imageView);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        chooser.getListView().performItemClick(null, choice, 0);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        if (choice == 1) {
            writePhoto(new File(((Uri) pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/7")));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        writePhoto(new File(Environment.getExternalStorageDirectory(), "cache/cropped.jpg"));
        // the crop screen writes cropped.jpg; its result leaves out the output uri, which the views
        // only show (Robolectric's image decoder cannot read files) and do not upload
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the picker and the crop screen, answered above
        }
    }

    private static void writePhoto(File file) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * The device's media scanner, to which starting the camera hands the output file, to get back
     * the uri the camera writes to: here the file's own.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    /** Answers the last permission request as a person who allows it. */
    protected void allowRequestedPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What a pull on the refresh layout calls once the finger is lifted. */
    protected static void pullToRefresh(View refreshLayout) {
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refreshLayout, "mListener").onRefresh();
    }

    /** Scrolls the list to its last row and lets it come to rest, as a person's swipe does. */
    protected void scrollToEnd(ListView list) {
        list.setSelection(list.getCount() - 1);
        waitFor("the list to lay out", () -> list.getLastVisiblePosition() == list.getCount() - 1);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The button of the confirm dialog on screen. */
    protected static void clickDialogButton(int id) {
        click(AlertManager.getInstance().showingAlerts.get(0).findViewById(id));
    }

    /** Types into a titled text field (BaseTitleAndTextView). */
    protected static void fill(Activity activity, int id, String text) {
        ((BaseTitleAndTextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void click(View root, int id) {
        click(root.findViewById(id));
    }

    /** A tap as a person makes it, and the main looper's turn after it. */
    protected static void click(View view) {
        tap(view);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap as a person makes it: xUtils drops a second tap within 300 ms of the last one. */
    protected static void tap(View view) {
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(AppTestCase.class.getClassLoader(),
                "org.xutils.view.EventListenerManager$DynamicHandler"), "lastClickTime", 0L);
        assertTrue(view.performClick());
    }

    /**
     * Runs a step while the server cannot be reached (a closed port on this machine) and lets its
     * requests fail before the server is back.
     */
    protected void whileServerDown(Runnable step) {
        ApiConfig.baseUrl = "http://127.0.0.1:1";
        step.run();
        waitFor("the failed requests", () -> true);
        ApiConfig.baseUrl = server.url();
    }
}
