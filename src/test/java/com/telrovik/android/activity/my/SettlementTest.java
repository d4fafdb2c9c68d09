/*
 * Tests the settlement screen's three pager pages (statement, deposit, bank cards) and the deposit
 * page hosted on its own in AutoFragmentActivity. page() finds a page's view among the screen's
 * fragments and returns null until that fragment has a view, so the waits check for null before
 * reading text. Each test sets the balance field before it calls page(). Changes are made through
 * the UI or posted straight to the server, and are checked in the server's data after a wait or
 * after a pause and resume.
 */
package com.telrovik.android.activity.my;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.telrovik.android.AppTestCase;
import com.telrovik.android.activity.MainActivity;
import com.telrovik.android.base.AutoFragmentActivity;
import com.telrovik.android.dg.R;
import com.telrovik.android.event.NotificationEvent;
import com.telrovik.android.fragment.BalanceFragment;
import com.telrovik.android.fragment.BankCardFragment;
import com.telrovik.android.fragment.DepositFragment;
import com.telrovik.android.view.BaseTitleAndTextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settlement (statement, deposit, bank cards) and the hosted deposit page. */
public class SettlementTest extends AppTestCase {

    /**
     * The screen that page() searches; each test assigns it before the first page() call.
     */
    private BalanceActivity balance;

    @Before
    public void signInFirst() throws Exception {
        signIn();
    }

    /**
     * Scans the screen's fragments for the first instance of cls whose view exists and returns
     * that view, or null while none has one.
     */
    private View page(Class<? extends Fragment> cls) {
        for (Fragment f : balance.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f) && f.getView() != null) {
                return f.getView();
            }
        }
        return null;
    }

    @Test
    public void statementShowsTheBalanceAndDeletesAnOrder() {
        balance = start(BalanceActivity.class);
        waitFor("the statement", () -> page(BalanceFragment.class) != null
                && "¥ 1250".equals(text(page(BalanceFragment.class), R.id.tv_balance)));
        // The first statement request asks for page 0.
        assertEquals("0", server.last("/index/order/index").getString("page"));
        ListView list = page(BalanceFragment.class).findViewById(R.id.listView);
        // Rows are taken from index 1 on, so at least two children are needed before one can be
        // deleted.
        waitFor("the rows", () -> list.getChildCount() > 1);
        click(list.getChildAt(1).findViewById(R.id.btn_order_left));
        // Deleting that order lowers the balance by 800, from 1250 to 450, and the server marks
        // the fourth stored order (index 3) as deleted.
        waitFor("the new balance", () -> "¥ 450".equals(text(page(BalanceFragment.class), R.id.tv_balance)));
        assertEquals("deleted", server.db.getJSONArray("orders").getJSONObject(3).getString("dispatch_group_status"));
    }

    @Test
    public void depositShowsItsStatusAndAsksForTheRefund() {
        balance = start(BalanceActivity.class);
        waitFor("the deposit page", () -> page(DepositFragment.class) != null
                && "您已缴纳押金".equals(text(page(DepositFragment.class), R.id.tv_label2)));
        // The paid deposit reads 3000; submitting asks for the refund, and the server then sets
        // the status to apply_refund.
        assertEquals("¥ 3000", text(page(DepositFragment.class), R.id.tv_total));
        click(page(DepositFragment.class).findViewById(R.id.btn_submit));
        waitForToast("退还申请已提交");
        assertEquals("apply_refund", server.driver("13800000001").getString("deposit_status"));
    }

    /** The settlement screen on its bank card page, with no card yet. */
    private ActivityController<BalanceActivity> openCards() {
        // Launched through a controller so callers can pause and resume the screen to reload the
        // cards.
        ActivityController<BalanceActivity> controller = launch(BalanceActivity.class);
        balance = controller.get();
        ((ViewPager) balance.findViewById(R.id.vp)).setCurrentItem(2);
        // Page 2 of the pager holds the bank cards; with no card stored, its no-data view shows.
        waitFor("the empty card list", () -> page(BankCardFragment.class) != null
                && page(BankCardFragment.class).findViewById(R.id.view_no_data).getVisibility() == View.VISIBLE);
        return controller;
    }

    @Test
    public void bankCardsAreAddedSetDefaultAndDeleted() throws Exception {
        ActivityController<BalanceActivity> controller = openCards();
        ListView list = page(BankCardFragment.class).findViewById(R.id.listView);
        // The add button is found inside the list itself; clicking it records the add-card screen,
        // which is then started from that intent.
        click(list.findViewById(R.id.btn_add));
        AddBankActivity add = start(AddBankActivity.class, nextStarted(balance));
        ((BaseTitleAndTextView) add.findViewById(R.id.btv_name)).setText("王师傅");
        ((BaseTitleAndTextView) add.findViewById(R.id.btv_bank_card)).setText("6222000011112222");
        ((BaseTitleAndTextView) add.findViewById(R.id.btv_bank_name)).setText("工商银行");
        click(add.findViewById(R.id.btn_submit));
        waitFor("the added card and the closed form", () -> add.isFinishing());
        assertEquals(1, server.db.getJSONArray("cards").size());
        // A second card is posted straight to the server behind the screen's back, so only a
        // reload will show it.
        post("/index/bank_card/bank_card_add", "token=" + token() + "&user_name=王师傅&card_num=6222000033334444&bank_name=建设银行");

        controller.pause().resume();
        // Three children means two cards plus the row holding the add button.
        waitFor("two cards", () -> list.getChildCount() == 3);
        // Right after the reload, the first card is the one marked as default.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.tv_bank_def).getVisibility());
        ImageView second = list.getChildAt(1).findViewById(R.id.iv_selected);
        click(second);
        // Tapping the second card's select icon sets default_pay to 1 on the server's second card,
        // and the redrawn list then marks that row.
        waitFor("the new default", () -> server.db.getJSONArray("cards").getJSONObject(1).getIntValue("default_pay") == 1);
        waitFor("the redrawn list", () -> list.getChildCount() == 3
                && list.getChildAt(1).findViewById(R.id.tv_bank_def).getVisibility() == View.VISIBLE);
        click(list.getChildAt(0).findViewById(R.id.iv_delete));
        waitFor("the deleted card", () -> server.db.getJSONArray("cards").size() == 1);
        // Deleting the first card leaves only the second card's number on the server.
        assertEquals("6222000033334444", server.db.getJSONArray("cards").getJSONObject(0).getString("card_num"));
    }

    @Test
    public void hostedDepositPageRechecksApprovalOnANotice() {
        // The host builds the fragment whose class name is passed in the cls extra, here the
        // deposit page.
        AutoFragmentActivity host = start(AutoFragmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AutoFragmentActivity.class)
                        .putExtra("cls", DepositFragment.class.getName()));
        waitFor("the deposit", () -> "¥ 3000".equals(text(host.getWindow().getDecorView(), R.id.tv_total)));
        // A NotificationEvent on the default bus makes the page check approval again; once
        // approved it toasts, starts the main screen and finishes the host.
        EventBus.getDefault().post(new NotificationEvent());
        waitForToast("审核通过");
        assertEquals(MainActivity.class.getName(), nextStarted(host).getComponent().getClassName());
        assertTrue(host.isFinishing());
    }

    @Test
    public void statementAsksAgainForAPageThatFailedToLoad() {
        // With one order per page, each page adds one row.
        server.db.put("page_size", 1);
        balance = start(BalanceActivity.class);
        // One order shows as a count of 2, since the list holds one item besides the orders.
        waitFor("the first row", () -> page(BalanceFragment.class) != null
                && ((ListView) page(BalanceFragment.class).findViewById(R.id.listView)).getCount() == 2);
        ListView list = page(BalanceFragment.class).findViewById(R.id.listView);
        // The scroll made while the server is down fails; the next scroll must ask for that page
        // again, bringing the count to 3.
        whileServerDown(() -> scrollToEnd(list));
        scrollToEnd(list);
        waitFor("the second row", () -> list.getCount() == 3);
    }

    @Test
    public void hostedDepositPageLeftRightAfterTheApprovalClosesQuietly() {
        ActivityController<AutoFragmentActivity> host = launch(AutoFragmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AutoFragmentActivity.class)
                        .putExtra("cls", DepositFragment.class.getName()));
        waitFor("the deposit", () -> "¥ 3000".equals(text(host.get().getWindow().getDecorView(), R.id.tv_total)));
        EventBus.getDefault().post(new NotificationEvent());
        waitForToast("审核通过");
        // Destroying the host right after the approval toast and idling 1.5 seconds lets any
        // delayed step run after destruction; the test passes if nothing throws.
        host.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    @Test
    public void bankCardsShowOnceWhenTheScreenIsResumedTwiceQuickly() throws Exception {
        ActivityController<BalanceActivity> controller = openCards();
        post("/index/bank_card/bank_card_add", "token=" + token() + "&user_name=王师傅&card_num=6222000033334444&bank_name=建设银行");
        // Two quick pause and resume cycles each start a reload of the card list.
        controller.pause().resume();
        controller.pause().resume();
        // The condition holds at once; the call only runs the waiting step before the count is
        // read.
        waitFor("the card list", () -> true);
        // One card plus the add row gives 2; if both reloads added their rows, the count would be
        // 3.
        assertEquals(2, ((ListView) page(BankCardFragment.class).findViewById(R.id.listView)).getCount());
    }
}
