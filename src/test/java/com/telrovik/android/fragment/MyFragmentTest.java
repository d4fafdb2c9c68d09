/*
 * Opens the me tab of the signed-in main screen and checks that its header shows the driver's name
 * and redraws it after a pause and resume once the server's record changes. It also checks that
 * each row opens its page, with the about row opening a web page that carries the about address
 * and title.
 */
package com.telrovik.android.fragment;

import android.content.Intent;
import android.view.View;

import com.telrovik.android.AppTestCase;
import com.telrovik.android.activity.MainActivity;
import com.telrovik.android.activity.my.BalanceActivity;
import com.telrovik.android.activity.my.FeedbackActivity;
import com.telrovik.android.activity.my.LeaveActivity;
import com.telrovik.android.activity.my.SettingActivity;
import com.telrovik.android.base.WebViewActivity;
import com.telrovik.android.dg.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

/** The me tab. */
public class MyFragmentTest extends AppTestCase {

    @Test
    public void headerFollowsTheDriverAndRowsOpenTheirPages() throws Exception {
        signIn();
        // launch keeps the controller so the screen can be paused and resumed later.
        ActivityController<MainActivity> controller = launch(MainActivity.class);
        MainActivity main = controller.get();
        main.findViewById(R.id.btn_4).performClick();
        View root = main.getWindow().getDecorView();
        waitFor("the header", () -> root.findViewById(R.id.tv_user_name) != null && "王师傅".equals(text(root, R.id.tv_user_name)));

        server.driver("13800000001").put("realname", "王二");
        // Pausing and resuming makes the tab fetch the driver again, so the new name appears.
        controller.pause().resume();
        waitFor("the redrawn header", () -> "王二".equals(text(root, R.id.tv_user_name)));

        // Rows and pages are paired by index, so each row click must start the page at the same
        // position.
        int[] rows = {R.id.ll_feedback, R.id.ll_setting, R.id.ll_leave, R.id.ll_balance};
        Class<?>[] pages = {FeedbackActivity.class, SettingActivity.class, LeaveActivity.class, BalanceActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(root, rows[i]);
            assertEquals(pages[i].getName(), nextStarted(main).getComponent().getClassName());
        }
        click(root, R.id.ll_aboutus);
        Intent about = nextStarted(main);
        assertEquals(WebViewActivity.class.getName(), about.getComponent().getClassName());
        assertEquals(server.url() + "/aboutus/index.html", about.getStringExtra("url"));
        assertEquals("关于我们", about.getStringExtra("title"));
    }
}
