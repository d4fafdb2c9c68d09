/*
 * Exercises ConfirmDialog, AlertView and the AlertManager singleton that decides which alerts are
 * on screen. The dialogs are attached inside the activity's own view tree, with hud_root as their
 * root, so activity.findViewById can reach them. Callbacks append labels to taps, which lets a
 * test check both which listener ran and in what order. AlertManager keeps the alerts on screen in
 * showingAlerts and the waiting ones in pendingAlerts. Dismissing the shown alert promotes the
 * highest-priority waiting one, with ties taken in arrival order.
 */
package com.telrovik.android.view;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.telrovik.android.AppTestCase;
import com.telrovik.android.activity.SampleListActivity;
import com.telrovik.android.dg.R;

import org.junit.Before;
import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ConfirmDialog, AlertView and AlertManager. */
public class DialogsTest extends AppTestCase {

    private SampleListActivity activity;
    /**
     * Each callback appends its label or the entered text; JUnit builds a new instance for each
     * test, so the list starts empty every time.
     */
    private final List<String> taps = new ArrayList<>();

    @Before
    public void openAScreen() {
        activity = start(SampleListActivity.class);
    }

    private AlertView alert(int queueMode, int priority) {
        // queueMode is one of Alertable.AlertDisplayMode and priority is one of
        // Alertable.AlertPriority.
        return new AlertView(activity, new AlertSettings(queueMode, priority));
    }

    @Test
    public void everyBuilderSlotShowsAndEveryButtonCallsBack() {
        ConfirmDialog dialog = new ConfirmDialog.ConfirmDialogBuilder(activity)
                .setTitle("标题").setMessage("内容").setSecondaryMessage("说明").setTertiaryMessage("备注")
                .setProgress(40)
                .setLeftButton("取消", d -> taps.add("left"))
                .setRightButton("确定", d -> taps.add("right"))
                .setNeutralButton("稍后", a -> taps.add("neutral"))
                .setThirdButton("详情", a -> taps.add("third"))
                .setStackedLeftButton("上", a -> taps.add("stackedLeft"))
                .setStackedRightButton("下", a -> taps.add("stackedRight"))
                .build();
        dialog.show();
        // With every builder slot set, every optional view is shown, including the row of stacked
        // buttons.
        for (int id : new int[]{R.id.title_tv, R.id.msg_tv, R.id.msg_tv2, R.id.msg_tv3, R.id.progress_bar, R.id.ll_stacked_buttons}) {
            assertEquals(View.VISIBLE, dialog.findViewById(id).getVisibility());
        }
        assertEquals("备注", text(dialog, R.id.msg_tv3));
        assertEquals(40, ((ProgressBar) dialog.findViewById(R.id.progress_bar)).getProgress());
        // The clicks follow the order of the expected labels, so a listener wired to the wrong
        // button would change the recorded order.
        for (int id : new int[]{R.id.btn_left, R.id.btn_right, R.id.btn_neutral, R.id.btn_third, R.id.btn_stacked_left, R.id.btn_stacked_right}) {
            dialog.findViewById(id).performClick();
        }
        assertEquals(Arrays.asList("left", "right", "neutral", "third", "stackedLeft", "stackedRight"), taps);
    }

    @Test
    public void inputButtonHandsOnTheTextAndACancelableDialogClosesOnATapOutside() {
        ConfirmDialog dialog = new ConfirmDialog.ConfirmDialogBuilder(activity)
                .setSecondaryMessage("说明").enableInput().setCancelable(true)
                .setRightInputButton("确定", (d, input) -> taps.add(input)).build();
        dialog.show();
        // With input enabled, the secondary message view is hidden even though text was set for
        // it.
        assertEquals(View.GONE, dialog.findViewById(R.id.msg_tv2).getVisibility());
        ((EditText) dialog.findViewById(R.id.et_content)).setText("路况不好");
        dialog.findViewById(R.id.btn_right).performClick();
        // The right input button passes the EditText content to its listener as a String.
        assertEquals(Arrays.asList("路况不好"), taps);

        View mask = activity.findViewById(R.id.hud_mask_container);
        // A touch down on the mask of a cancelable dialog removes the whole hud_root from the
        // activity.
        mask.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertNull(activity.findViewById(R.id.hud_root));
    }

    @Test
    public void showConfirmDialogShowsAndItsButtonsCloseIt() {
        activity.showConfirmDialog("确定退出吗？", "退出后需重新登录");
        assertEquals("确定退出吗？", text(activity.getWindow().getDecorView(), R.id.msg_tv));
        clickDialogButton(R.id.btn_left);
        // The left button closes the dialog and removes its root from the view tree.
        assertNull(activity.findViewById(R.id.hud_root));
    }

    @Test
    public void queuedAlertsWaitAndTheHighestPriorityComesNext() {
        AlertView first = alert(Alertable.AlertDisplayMode.SHOW_NOW, Alertable.AlertPriority.PRIORITY_LOW);
        AlertView low = alert(Alertable.AlertDisplayMode.SHOW_QUEUED, Alertable.AlertPriority.PRIORITY_LOW);
        AlertView medium = alert(Alertable.AlertDisplayMode.SHOW_QUEUED, Alertable.AlertPriority.PRIORITY_MEDIUM);
        AlertManager manager = AlertManager.getInstance();
        manager.show(first);
        manager.show(low);
        manager.show(medium);
        // A SHOW_NOW alert goes on screen when nothing is shown, and the two queued alerts wait in
        // arrival order.
        assertTrue(first.isAttachedToWindow());
        assertEquals(Arrays.asList(low, medium), manager.pendingAlerts);

        // Dismissing promotes medium over low because of its higher priority, even though low
        // arrived first.
        manager.dismiss(first);
        assertFalse(first.isAttachedToWindow());
        assertTrue(medium.isAttachedToWindow());
        assertEquals(Arrays.asList(low), manager.pendingAlerts);
        manager.dismiss(medium);
        assertTrue(low.isAttachedToWindow());
        assertTrue(manager.pendingAlerts.isEmpty());

        AlertView high = alert(Alertable.AlertDisplayMode.SHOW_QUEUED, Alertable.AlertPriority.PRIORITY_HIGH);
        // Calling show() on a PRIORITY_HIGH alert itself puts it on screen at once and takes low
        // off.
        high.show();
        assertTrue(high.isAttachedToWindow());
        assertFalse(low.isAttachedToWindow());
    }

    @Test
    public void aDialogShownThroughTheManagerLeavesNoRecordOnceClosed() {
        // With a null close listener, close_btn still closes the dialog and removes it from
        // showingAlerts.
        ConfirmDialog dialog = new ConfirmDialog.ConfirmDialogBuilder(activity).setMessage("内容").setCloseListener(null).build();
        AlertManager.getInstance().show(dialog);
        dialog.findViewById(R.id.close_btn).performClick();
        assertTrue(AlertManager.getInstance().showingAlerts.isEmpty());
    }

    /** A queued alert on screen and two alerts waiting behind it through the manager. */
    private AlertView[] queuedAndTwoWaiting() {
        // The first alert, SHOW_QUEUED with nothing on screen, shows at once; the next two are
        // SHOW_NOW but low priority, and they wait behind it.
        AlertView[] alerts = {alert(Alertable.AlertDisplayMode.SHOW_QUEUED, Alertable.AlertPriority.PRIORITY_LOW),
                alert(Alertable.AlertDisplayMode.SHOW_NOW, Alertable.AlertPriority.PRIORITY_LOW),
                alert(Alertable.AlertDisplayMode.SHOW_NOW, Alertable.AlertPriority.PRIORITY_LOW)};
        for (AlertView alert : alerts) {
            AlertManager.getInstance().show(alert);
        }
        return alerts;
    }

    @Test
    public void dismissingAQueuedAlertThroughTheManagerShowsOneNext() {
        AlertView[] alerts = queuedAndTwoWaiting();
        // Only one waiting alert is promoted, and at equal priority the earlier arrival goes
        // first.
        AlertManager.getInstance().dismiss(alerts[0]);
        assertTrue(alerts[1].isAttachedToWindow());
        assertFalse(alerts[2].isAttachedToWindow());
        assertEquals(Arrays.asList(alerts[2]), AlertManager.getInstance().pendingAlerts);
    }

    @Test
    public void dismissThenShowNextShowsOneAlertAfterTheDelay() {
        AlertView[] alerts = queuedAndTwoWaiting();
        alerts[0].dismissThenShowNext();
        // Nothing is promoted until the main looper's clock moves forward by DISMISS_DELAY_MS.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AlertView.DISMISS_DELAY_MS));
        assertTrue(alerts[1].isAttachedToWindow());
        assertFalse(alerts[2].isAttachedToWindow());
        assertEquals(Arrays.asList(alerts[2]), AlertManager.getInstance().pendingAlerts);
    }

    @Test
    public void aHighPriorityAlertLeavesTheWaitingOnesWaiting() {
        AlertView queued = alert(Alertable.AlertDisplayMode.SHOW_QUEUED, Alertable.AlertPriority.PRIORITY_LOW);
        AlertView waiting = alert(Alertable.AlertDisplayMode.SHOW_QUEUED, Alertable.AlertPriority.PRIORITY_LOW);
        queued.show();
        waiting.show();
        AlertView high = alert(Alertable.AlertDisplayMode.SHOW_NOW, Alertable.AlertPriority.PRIORITY_HIGH);
        // A high-priority SHOW_NOW alert goes on screen but leaves the waiting alert in
        // pendingAlerts, neither showing nor dropping it.
        high.show();
        assertTrue(high.isAttachedToWindow());
        assertFalse(waiting.isAttachedToWindow());
        assertEquals(Arrays.asList(waiting), AlertManager.getInstance().pendingAlerts);
    }
}
