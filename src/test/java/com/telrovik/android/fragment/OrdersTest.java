/*
 * Drives the orders tab of the signed-in main screen against the test server's six orders. The
 * actions are accepting, rejecting with a reason, completing, asking for settlement and deleting,
 * each confirmed in a dialog and followed by a list reload. Helpers find the list of a status tab,
 * scroll an order's row into view and read an order's state straight from the server's data.
 * Further tests cover row recycling, grouped traveller contacts and calling them, the five status
 * tabs, paging with a failed page, and reloading on a RefreshEvent.
 */
package com.telrovik.android.fragment;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.telrovik.android.AppTestCase;
import com.telrovik.android.activity.MainActivity;
import com.telrovik.android.activity.my.BalanceActivity;
import com.telrovik.android.dg.R;
import com.telrovik.android.event.RefreshEvent;
import com.telrovik.android.view.AlertManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The orders tab, its lists and the actions on an order. */
public class OrdersTest extends AppTestCase {

    private MainActivity main;

    @Before
    public void openOrdersTab() throws Exception {
        signIn();
        main = start(MainActivity.class);
        main.findViewById(R.id.btn_3).performClick();
        // The all tab, whose status argument is empty, holds the six orders once loading is done.
        waitFor("the orders", () -> list("") != null && list("").getCount() == 6);
    }

    /** The list of the tab that shows this dispatch_group_status. */
    private ListView list(String status) {
        // Each status tab is an OrderListFragment with its status in the arguments. Fragments
        // whose view is not yet made are passed over, and null means no such list is ready.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof OrderListFragment && status.equals(f.getArguments().getString("status")) && f.getView() != null) {
                return f.getView().findViewById(R.id.listView);
            }
        }
        return null;
    }

    /** Scrolls the row of this order into view, as a person does. */
    private View row(int orderId) {
        ListView list = list("");
        int position = 0;
        // The adapter builds rows off screen, one position at a time, until one shows the order id
        // in its first text field.
        while (!String.valueOf(orderId).equals(text(list.getAdapter().getView(position, null, list), R.id.tv_text1))) {
            position++;
        }
        int target = position;
        // Selecting the position scrolls it to the top, so once the first visible position
        // matches, child 0 is the order's row.
        list.setSelection(target);
        waitFor("the row", () -> list.getFirstVisiblePosition() == target);
        return list.getChildAt(0);
    }

    private String state(int orderId) {
        // The state is read at index orderId minus 1, so order 1 is the first entry of the
        // server's orders.
        return server.db.getJSONArray("orders").getJSONObject(orderId - 1).getString("dispatch_group_status");
    }

    /** Confirms the dialog and waits for the list to reload with this many orders. */
    private void confirmAndWaitForReload(int orders) {
        // The request count taken before confirming lets the wait require at least two new
        // requests, the action and the reload, as well as the expected row count.
        int before = server.requests.size();
        clickDialogButton(R.id.btn_right);
        waitFor("the reload", () -> server.requests.size() > before + 1 && list("").getCount() == orders);
    }

    /**
     * Accepting order 1 keeps six rows and moves it to proceed. Rejecting order 6 needs a confirm,
     * then a second dialog with a reason field, and leaves five rows with the reason sent to the
     * server.
     */
    @Test
    public void acceptAndRejectWithAReasonEachAfterAConfirm() {
        View waiting = row(1);
        assertEquals("拒单", text(waiting, R.id.btn_order_left));
        click(waiting.findViewById(R.id.btn_order_right));
        confirmAndWaitForReload(6);
        assertEquals("proceed", state(1));

        click(row(6).findViewById(R.id.btn_order_left));
        // The first dialog only confirms, and the reason field appears in the dialog that follows.
        clickDialogButton(R.id.btn_right);
        waitFor("the reason dialog", () -> main.findViewById(R.id.et_content) != null
                && main.findViewById(R.id.et_content).getVisibility() == View.VISIBLE);
        ((EditText) main.findViewById(R.id.et_content)).setText("车辆维修");
        confirmAndWaitForReload(5);
        assertEquals("reject", state(6));
        assertEquals("车辆维修", server.last("/index/order/reject").getString("reason"));
    }

    /**
     * Order 2 is completed. Order 3 asks for settlement, which sets its apply time and turns its
     * button into the under-review label. Order 4, whose amount shows 800, is deleted, which drops
     * the list to five.
     */
    @Test
    public void completeApplyForSettlementAndDelete() {
        click(row(2).findViewById(R.id.btn_order_right));
        confirmAndWaitForReload(6);
        assertEquals("achieve", state(2));

        click(row(3).findViewById(R.id.btn_order_right));
        confirmAndWaitForReload(6);
        assertTrue(server.db.getJSONArray("orders").getJSONObject(2).getIntValue("settlement_apply_time") > 0);
        assertEquals("结算审核中", text(row(3), R.id.btn_order_right));

        View settled = row(4);
        assertEquals("800", text(settled, R.id.tv_text6));
        click(settled.findViewById(R.id.btn_order_left));
        confirmAndWaitForReload(5);
        assertEquals("deleted", state(4));
    }

    /**
     * Order 5 becomes a balance order, and order 3 loses its completion time and start date. A
     * pulled refresh then reloads both.
     */
    @Test
    public void aRecycledRowShowsNothingOfItsLastOrder() {
        server.db.getJSONArray("orders").getJSONObject(4).put("dispatch_group_status", "balance");
        server.db.getJSONArray("orders").getJSONObject(2).fluentPut("achieve_time", 0).put("go_date_str", "");
        pullToRefresh((View) list("").getParent());
        waitFor("the reload", () -> list("").getCount() == 6);
        ListView list = list("");
        // Position 4 is built without a view to reuse and shows the delete button.
        View balance = list.getAdapter().getView(4, null, list);
        assertEquals(View.VISIBLE, balance.findViewById(R.id.btn_delete).getVisibility());

        // Passing the balance row as the view to reuse for position 2 checks that the adapter
        // resets each field: no delete button, the status and completion titles restored, and the
        // emptied values shown as empty text.
        View achieved = list.getAdapter().getView(2, balance, list);
        assertEquals(View.GONE, achieved.findViewById(R.id.btn_delete).getVisibility());
        assertEquals("订单状态", text(achieved, R.id.tv_title7));
        assertEquals("完成时间", text(achieved, R.id.tv_title9));
        assertEquals("", text(achieved, R.id.tv_text9));
        assertEquals("", text(achieved, R.id.tv_text4));
    }

    /**
     * Order 2 has two contact groups, the first holding two travellers. Clicking the first
     * traveller's call text opens a confirm dialog, asks for the phone permission and, once it is
     * granted, dials that contact.
     */
    @Test
    public void travellersAreGroupedAndACallDialsTheContact() {
        View inProgress = row(2);
        ViewGroup contacts = inProgress.findViewById(R.id.ll_contact);
        assertEquals(2, contacts.getChildCount());
        ViewGroup group = contacts.getChildAt(0).findViewById(R.id.ll_contact_group);
        assertEquals(2, group.getChildCount());
        assertEquals("联系人： 李四", text(group.getChildAt(0), R.id.tv_contact_title2));

        group.getChildAt(0).findViewById(R.id.tv_contact_title1).performClick();
        waitFor("the confirm dialog", () -> !AlertManager.getInstance().showingAlerts.isEmpty());
        clickDialogButton(R.id.btn_right);
        waitFor("the permission request", () -> shadowOf(main).getLastRequestedPermission() != null);
        allowRequestedPermissions(main);
        Intent call = null;
        // Other intents may be started on the way, so the loop moves on to the first call intent.
        while (call == null || !Intent.ACTION_CALL.equals(call.getAction())) {
            call = nextStarted(main);
        }
        assertEquals(Uri.parse("tel:01062345678"), call.getData());
    }

    @Test
    public void statusTabsListTheirOwnOrdersAndOpenTheStatement() {
        ViewPager pager = main.findViewById(R.id.vp);
        // There are five status tabs. The fifth, with status accounts, lists the two settled
        // orders.
        assertEquals(5, pager.getAdapter().getCount());
        pager.setCurrentItem(4);
        waitFor("the settled orders", () -> list("accounts") != null && list("accounts").getCount() == 2);

        ListView settled = list("accounts");
        click(settled.getChildAt(0).findViewById(R.id.btn_order_right));
        Intent next = null;
        // Intents without a component are skipped until the statement screen's intent comes up.
        while (next == null || next.getComponent() == null) {
            next = nextStarted(main);
        }
        assertEquals(BalanceActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aPageThatFailedToLoadIsAskedForAgain() {
        // With four orders a page, page 0 holds four and page 1 the remaining two. Page 1 is asked
        // for while the server is down and fails, and the next scroll asks for page 1 again.
        server.db.put("page_size", 4);
        pullToRefresh((View) list("").getParent());
        waitFor("the first page", () -> list("").getCount() == 4);
        whileServerDown(() -> scrollToEnd(list("")));
        scrollToEnd(list(""));
        waitFor("the second page", () -> list("").getCount() == 6);
        assertEquals("1", server.last("/index/order/index").getString("page"));
    }

    @Test
    public void pullingUpPastTheLastPageKeepsTheOrders() {
        // All six orders fit in the first page, so scrolling to the end asks for page 1, which
        // comes back empty, and the six rows remain.
        scrollToEnd(list(""));
        waitFor("the empty next page", () -> "1".equals(server.last("/index/order/index").getString("page")));
        assertEquals(6, list("").getCount());
    }

    @Test
    public void aRefreshEventReloadsTheFirstTabBeforeAnyTabIsChosen() {
        // Marking order 4 deleted on the server and posting the event reloads the all tab to five
        // rows, even though no tab was tapped.
        server.db.getJSONArray("orders").getJSONObject(3).put("dispatch_group_status", "deleted");
        EventBus.getDefault().post(new RefreshEvent());
        waitFor("the reloaded orders", () -> list("").getCount() == 5);
    }
}
