/*
 * Opens the signed-in main screen on its home tab and checks what it shows from the test server:
 * the latest notice, the current order, the route list and the service phone, plus the screen each
 * link opens. The @Before step waits until three route rows are drawn, so each test starts with
 * the home data loaded. Tests then change the server's data, or click something and read the next
 * started intent.
 */
package com.telrovik.android.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

import com.telrovik.android.AppTestCase;
import com.telrovik.android.activity.MainActivity;
import com.telrovik.android.activity.main.MessageActivity;
import com.telrovik.android.activity.main.RouteActivity;
import com.telrovik.android.activity.main.RouteListActivity;
import com.telrovik.android.activity.main.SysMessageListActivity;
import com.telrovik.android.bean.MessageBean;
import com.telrovik.android.bean.RouteBean;
import com.telrovik.android.dg.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The home tab. */
public class MainFragmentTest extends AppTestCase {

    private MainActivity main;

    @Before
    public void openHome() throws Exception {
        signIn();
        main = start(MainActivity.class);
        // Loading counts as done when the route list exists and holds three rows. The list is
        // checked for null first so the row count is read only once it is found.
        waitFor("the home page", () -> ((LinearLayout) main.findViewById(R.id.ll_route_list)) != null
                && ((LinearLayout) main.findViewById(R.id.ll_route_list)).getChildCount() == 3);
    }

    /**
     * Class name of the screen the main activity asked to start next.
     */
    private String next() {
        return nextStarted(main).getComponent().getClassName();
    }

    @Test
    public void showsNoticeCurrentOrderAndRoutesAndRefreshesOnPull() {
        View root = main.getWindow().getDecorView();
        assertEquals("系统通知11", text(root, R.id.tv_message_title));
        assertEquals("坝上草原五日游", text(root, R.id.tv_order_title));
        // The start date and the trip length are joined into one line, as are the car type and the
        // number of people.
        assertEquals("出发日期：2026-12-20 全程4天", text(root, R.id.tv_order_start_date));
        assertEquals("商务车, 4人", text(root, R.id.tv_order_car_form));
        assertEquals("北京—承德避暑山庄", text(((LinearLayout) root.findViewById(R.id.ll_route_list)).getChildAt(0), R.id.tv_route_title));

        // Index 10 is the eleventh notice, the one the home tab shows. Renaming it and pulling to
        // refresh shows that the tab reloads its data.
        server.db.getJSONArray("notices").getJSONObject(10).put("title", "新的通知");
        pullToRefresh(root.findViewById(R.id.refreshLayout));
        waitFor("the new notice", () -> "新的通知".equals(text(root, R.id.tv_message_title)));
    }

    @Test
    public void linksOpenMessagesRoutesAndTheOrdersTab() {
        View root = main.getWindow().getDecorView();
        click(root, R.id.tv_go);
        assertEquals(SysMessageListActivity.class.getName(), next());
        click(root, R.id.tv_route_go);
        assertEquals(RouteListActivity.class.getName(), next());
        click(root, R.id.ll_mes);
        Intent message = nextStarted(main);
        assertEquals(MessageActivity.class.getName(), message.getComponent().getClassName());
        // The notice row passes its MessageBean, here id 11, to the message screen.
        assertEquals(11, ((MessageBean) message.getSerializableExtra("message")).id);
        ((LinearLayout) root.findViewById(R.id.ll_route_list)).getChildAt(2).performClick();
        Intent route = nextStarted(main);
        assertEquals(RouteActivity.class.getName(), route.getComponent().getClassName());
        // The third route row carries route id 3.
        assertEquals(3, ((RouteBean) route.getSerializableExtra("route")).id);

        // The order link switches the main screen to its orders tab instead of starting a screen,
        // so the wait is for a visible OrderTabFragment.
        click(root, R.id.tv_order_go);
        waitFor("the orders tab", () -> main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof OrderTabFragment && !f.isHidden()));
    }

    @Test
    public void customerServiceCallAsksToConfirmAndForThePermission() {
        // The home fragment is first in the manager. Its serviceInfo field is filled once the
        // service phone arrives, and the call row is clicked only after that.
        Fragment home = main.getSupportFragmentManager().getFragments().get(0);
        waitFor("the service phone", () -> ReflectionHelpers.getField(home, "serviceInfo") != null);
        click(main.findViewById(R.id.ll_phone));
        waitFor("the confirm dialog", () -> main.findViewById(R.id.title_tv) != null);
        // The dialog title shows the number with dashes, while the dial intent carries it without
        // them.
        assertEquals("400-800-1234", text(main.getWindow().getDecorView(), R.id.title_tv));
        clickDialogButton(R.id.btn_right);
        waitFor("the permission request", () -> shadowOf(main).getLastRequestedPermission() != null);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Requesting the permission starts the system request activity, which shows up here as the
        // next started intent.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        // The call intent is started only after the permission is granted.
        allowRequestedPermissions(main);
        Intent call = nextStarted(main);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:4008001234"), call.getData());
    }
}
