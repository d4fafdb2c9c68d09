/*
 * Checks the feedback form, the leave request form and the leave history after signing in, using
 * the views and the test server's stored data. Leave dates go in through pickDate, which opens a
 * date field's picker fragment, sets the day and confirms. Tests then submit and check both the
 * toast shown and whether any request reached the server. The history screen is checked for one
 * row per stored leave, for reloading on resume and for its empty view.
 */
package com.telrovik.android.activity.my;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.jzxiang.pickerview.TimePickerDialog;
import com.telrovik.android.AppTestCase;
import com.telrovik.android.dg.R;
import com.telrovik.android.view.BaseTitleAndDateView;
import com.telrovik.android.view.BaseTitleAndLongTextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Feedback and leave. */
public class FeedbackAndLeaveTest extends AppTestCase {

    @Before
    public void signInFirst() throws Exception {
        signIn();
    }

    @Test
    public void feedbackRefusesAnEmptyTextAndSendsOneThenClearsTheBox() {
        FeedbackActivity feedback = start(FeedbackActivity.class);
        EditText box = feedback.findViewById(R.id.et_content);
        // With the box empty, submit only shows the empty-content toast; the null check below
        // proves no request went out.
        click(feedback.findViewById(R.id.btn_submit));
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(server.last("/index/message/add"));

        box.setText("希望增加夜间订单");
        click(feedback.findViewById(R.id.btn_submit));
        waitForToast("感谢您的反馈");
        // The server stores each feedback in its feedback array; the first entry holds the sent
        // text.
        assertEquals("希望增加夜间订单", server.db.getJSONArray("feedback").getJSONObject(0).getString("content"));
        // A successful send empties the box.
        assertEquals("", box.getText().toString());
    }

    /** Taps the date field, turns the picker to the day and confirms. */
    private void pickDate(LeaveActivity leave, int field, int year, int month, int day) {
        ((ViewGroup) leave.findViewById(field)).getChildAt(0).performClick();
        // The picker is a fragment tagged year_month_day; waiting for it lets the click's fragment
        // transaction finish before the dialog is read.
        waitFor("the picker", () -> leave.getSupportFragmentManager().findFragmentByTag("year_month_day") != null);
        DatePickerDialog dialog = (DatePickerDialog) ((TimePickerDialog) leave.getSupportFragmentManager()
                .findFragmentByTag("year_month_day")).getDialog();
        // DatePickerDialog counts months from zero, so month 12 is passed as 11.
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for the tag to disappear keeps the next pickDate call from finding this closing
        // picker.
        waitFor("the picker to close", () -> leave.getSupportFragmentManager().findFragmentByTag("year_month_day") == null);
    }

    @Test
    public void leaveTakesPickedDatesRefusesEqualOnesAndListsTheHistory() {
        LeaveActivity leave = start(LeaveActivity.class);
        pickDate(leave, R.id.btv_start_date, 2026, 12, 20);
        // Start and end both fall on the 20th.
        pickDate(leave, R.id.btv_end_date, 2026, 12, 20);
        assertEquals("2026-12-20", ((BaseTitleAndDateView) leave.findViewById(R.id.btv_end_date)).getText());
        ((BaseTitleAndLongTextView) leave.findViewById(R.id.btv_reson)).setText("家中有事");
        click(leave.findViewById(R.id.btn_submit));
        // Equal start and end dates are refused with the wrong-date toast, and no leave request is
        // sent.
        assertEquals("输入日期有误", ShadowToast.getTextOfLatestToast());
        assertNull(server.last("/index/leave/index"));

        // Moving the end date to the 22nd, two days after the start, makes the same form valid.
        pickDate(leave, R.id.btv_end_date, 2026, 12, 22);
        click(leave.findViewById(R.id.btn_submit));
        waitFor("the leave", () -> server.db.getJSONArray("leaves").size() == 1);
        assertEquals("2026-12-22", server.db.getJSONArray("leaves").getJSONObject(0).getString("end_time"));
        // A successful submit clears the form; an empty start date marks that.
        waitFor("the cleared form", () -> "".equals(((BaseTitleAndDateView) leave.findViewById(R.id.btv_start_date)).getText()));

        // The title bar's right button records the history screen, which is then started from that
        // intent.
        click(leave.findViewById(R.id.btn_right));
        LeaveListActivity history = start(LeaveListActivity.class, nextStarted(leave));
        ListView list = history.findViewById(R.id.listView);
        waitFor("the history", () -> list.getChildCount() == 1);
        // A history row shows the span as start 至 end, with the pending review status.
        assertEquals("2026-12-20 至 2026-12-22", text(list.getChildAt(0), R.id.tv_date));
        assertEquals("审核中", text(list.getChildAt(0), R.id.tv_status));
    }

    @Test
    public void leaveWithoutDatesIsRefused() {
        LeaveActivity leave = start(LeaveActivity.class);
        ((BaseTitleAndLongTextView) leave.findViewById(R.id.btv_reson)).setText("家中有事");
        click(leave.findViewById(R.id.btn_submit));
        assertEquals("输入日期有误", ShadowToast.getTextOfLatestToast());
        // The condition holds at once; the call is there for the waiting step itself, so the null
        // check below would see a request the click had queued.
        waitFor("the answers", () -> true);
        assertNull(server.last("/index/leave/index"));
    }

    @Test
    public void theHistoryReloadsWhenTheScreenComesBack() throws Exception {
        // Leaves are posted straight to the server with the signed-in token; only the reason
        // differs between the two posts, "1" then "2".
        String leave = "token=" + token() + "&start_time=2026-12-20&end_time=2026-12-22&reason=";
        post("/index/leave/index", leave + "1");
        ActivityController<LeaveListActivity> controller = launch(LeaveListActivity.class);
        ListView list = controller.get().findViewById(R.id.listView);
        waitFor("the history", () -> list.getCount() == 1);
        post("/index/leave/index", leave + "2");
        // Count 2 after the resume shows the history loads again each time the screen comes back.
        controller.pause().resume();
        waitFor("both leaves", () -> list.getCount() == 2);
    }

    @Test
    public void anEmptyHistoryShowsTheEmptyView() {
        LeaveListActivity history = start(LeaveListActivity.class);
        // With no stored leaves the list shows its no-data view.
        waitFor("the empty view", () -> history.findViewById(R.id.view_no_data).getVisibility() == View.VISIBLE);
    }
}
