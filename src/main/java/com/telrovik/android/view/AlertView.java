/*
 * Shows an alert as a child of a shared overlay, inflated from hud_root into the hosting
 * activity's content view, so several alerts can stack above the screen. show and showAtBottom
 * consult the AlertManager lists. A high-priority alert first dismisses every showing alert. A
 * queued alert that is not high priority waits in pendingAlerts while an overlay exists. Any other
 * alert is recorded in showingAlerts and added at once. dismiss removes the view on the UI thread,
 * drops the overlay when it is nearly empty and, for queued alerts, shows the highest-priority
 * pending one. The context must be an Activity.
 */
package com.telrovik.android.view;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.telrovik.android.buildconfig.R;

import java.util.ArrayList;
import java.util.List;

public class AlertView extends LinearLayout implements Alertable {

    /**
     * Delay in milliseconds that dismissThenShowNext waits before showing the next pending alert;
     * as a non-final static, a change applies to every alert in the process.
     */
    public static long DISMISS_DELAY_MS = 500;

    /**
     * 弹窗按钮的回调接口
     */
    public interface AlertCallback {
        void onAction(AlertView alertView);
    }


    /**
     * Cast to Activity by show and isRootAttached, so alerts must be created with an Activity
     * context.
     */
    public Context context;

    /**
     * Read by the mask's touch handler: when true, a touch on the mask dismisses the alert.
     * Defaults to false.
     */
    protected boolean cancelable;

    /**
     * 显示配置项
     */
    protected AlertSettings config;

    /**
     * 父布局
     */
    protected ViewGroup rootContainer;
    /**
     * Set by show to the activity's android.R.id.content view and kept after dismissal; isShowing
     * searches it and dismissThenShowNext posts through it.
     */
    protected ViewGroup contentContainer;

    /**
     * 遮罩容器
     */
    protected ViewGroup maskContainer;

    public AlertView(Context context) {
        super(context);
        initView(context, R.layout.view_alert_view, AlertSettings.defaults());
    }

    public AlertView(Context context, AlertSettings config) {
        super(context);
        initView(context, R.layout.view_alert_view, config);
    }

    public AlertView(Context context, int contentViewResId) {
        super(context);
        initView(context, contentViewResId, AlertSettings.defaults());
    }

    public AlertView(Context context, int contentViewResId, AlertSettings config) {
        super(context);
        initView(context, contentViewResId, config);
    }

    public AlertView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, R.layout.view_alert_view, AlertSettings.defaults());
    }

    public AlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, R.layout.view_alert_view, AlertSettings.defaults());
    }

    /**
     * Inflates with attachToRoot true, so the layout's children sit directly under this
     * LinearLayout and subclasses can find them by id once the constructor returns.
     */
    public void initView(Context context, int contentViewResId, AlertSettings config) {
        this.context = context;
        this.config = config;
        LayoutInflater.from(context).inflate(contentViewResId, this, true);
    }

    public boolean isShowing() {
        // True whenever an overlay sits in the content container this alert last used, even if
        // another alert occupies it; false before the first show.
        if (contentContainer == null || contentContainer.findViewById(R.id.hud_root) == null) {
            return false;
        } else {
            return true;
        }
    }

    public boolean isRootAttached() {
        // Unlike isShowing, this works before any show because it looks the content view up from
        // the activity on each call.
        ViewGroup parent = (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        if (parent.findViewById(R.id.hud_root) == null) {
            return false;
        } else {
            return true;
        }
    }

    public boolean isMainThread() {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            return true;
        }
        return false;
    }

    private void dismissImmediately() {
        // When one child remains after the removal, the overlay itself is detached and
        // rootContainer cleared, so the next show inflates a fresh overlay and a repeated dismiss
        // returns early.
        rootContainer.removeView(AlertView.this);
        if (rootContainer.getChildCount() == 1) {
            contentContainer.removeView(rootContainer);
            rootContainer = null;
        }

        boolean wasShowing = AlertManager.getInstance().showingAlerts.remove(AlertView.this);

        // Among pending alerts the highest priority is shown next. On a tie the earliest added
        // wins, since only a strictly higher priority replaces the pick. An alert already taken
        // off showingAlerts (by AlertManager.dismiss, dismissThenShowNext or a high-priority
        // show) leaves the pick to that caller.
        if (wasShowing && this.config.queueMode == AlertDisplayMode.SHOW_QUEUED) {
            // Drops any pending entry for this alert so it cannot be picked as its own successor.
            AlertManager.getInstance().pendingAlerts.remove(AlertView.this);
            if (AlertManager.getInstance().pendingAlerts.size() > 0) {
                AlertView alertToShow = null;
                for (int i = 0; i < AlertManager.getInstance().pendingAlerts.size(); i++) {
                    AlertView tempAlertToShow = AlertManager.getInstance().pendingAlerts.get(i);
                    if (alertToShow == null) {
                        alertToShow = tempAlertToShow;
                    } else {
                        if (alertToShow.config.priority < tempAlertToShow.config.priority) {
                            alertToShow = tempAlertToShow;
                        }
                    }
                }
                alertToShow.show();
                AlertManager.getInstance().pendingAlerts.remove(alertToShow);
            }
        }
    }

    @Override
    public void dismiss() {
        // A null rootContainer means the alert was never attached or its overlay was already
        // removed, so there is nothing to detach.
        if (rootContainer == null) {
            // nothing
        } else {
            if (isMainThread()) {
                dismissImmediately();
            } else {
                // Off the main thread the removal is posted to the activity's UI thread, since
                // views may only be changed there; with a non-Activity context the call does
                // nothing.
                if (context != null && context instanceof Activity) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissImmediately();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void show() {
        if (context == null) {
            return;
        }

        // Returns early while an overlay exists in the content container from an earlier show,
        // which also blocks showing the same instance twice.
        if (isShowing()) {
            return;
        }

        // A high-priority alert never waits: it is added at once even in SHOW_QUEUED mode.
        if (config.priority == Alertable.AlertPriority.PRIORITY_HIGH) {
            // showingAlerts is emptied first, so the dismissed alerts show no pending one
            List<AlertView> alertsToDismiss = new ArrayList<AlertView>(AlertManager.getInstance().showingAlerts);
            AlertManager.getInstance().showingAlerts.removeAll(AlertManager.getInstance().showingAlerts);
            for (int i = 0; i < alertsToDismiss.size(); i++) {
                alertsToDismiss.get(i).dismiss();
            }
        } else {
            if (config.queueMode == Alertable.AlertDisplayMode.SHOW_QUEUED) {
                // A queued alert waits only while an overlay exists; with none present, a
                // low-priority SHOW_QUEUED alert is shown immediately.
                if (isRootAttached()) {
                    AlertManager.getInstance().pendingAlerts.add(this);
                    return;
                }
            }
        }

        // Recorded as showing before it is attached; dismissImmediately later uses this membership
        // to decide whether to show a pending alert.
        AlertManager.getInstance().showingAlerts.add(this);

        Activity activity = (Activity) context;
        contentContainer = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);

        // An existing overlay is reused, so alerts share one mask and stack as children of the
        // same hud_root.
        if (contentContainer.findViewById(R.id.hud_root) != null) {
            rootContainer = (ViewGroup) contentContainer.findViewById(R.id.hud_root);
            maskContainer = (ViewGroup) contentContainer.findViewById(R.id.hud_mask_container);
            addToContainerCenter();
        } else {
            rootContainer = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.hud_root, null, false);
            rootContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            maskContainer = (ViewGroup) rootContainer.findViewById(R.id.hud_mask_container);

            // Only the alert that inflates the overlay installs this handler; alerts added to an
            // existing overlay do not, so a touch on the mask checks and dismisses the alert that
            // created it. Returning true consumes every touch, so views under the mask receive
            // none.
            maskContainer.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (cancelable) {
                            dismiss();
                        }
                    }
                    return true;
                }
            });
            contentContainer.addView(rootContainer);
            addToContainerCenter();
        }
    }

    private void addToContainerCenter() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getWidth();

        // Full width and content height, centred in the overlay; the BOTTOM gravity passed to the
        // constructor is replaced on the next line.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        params.gravity = Gravity.CENTER;

        AlertView.this.setLayoutParams(params);
        // Appended as the overlay's last child, which by default draws above the earlier children.
        rootContainer.addView(AlertView.this);
    }

    /**
     * Applies the same checks and list bookkeeping as show, but lays the alert out at the bottom
     * of the overlay. Both methods use the same overlay, so a bottom alert and a centred one can
     * be present together.
     */
    public void showAtBottom() {
        if (context == null) {
            return;
        }

        if (isShowing()) {
            return;
        }

        if (config.priority == Alertable.AlertPriority.PRIORITY_HIGH) {
            // showingAlerts is emptied first, so the dismissed alerts show no pending one
            List<AlertView> alertsToDismiss = new ArrayList<AlertView>(AlertManager.getInstance().showingAlerts);
            AlertManager.getInstance().showingAlerts.removeAll(AlertManager.getInstance().showingAlerts);
            for (int i = 0; i < alertsToDismiss.size(); i++) {
                alertsToDismiss.get(i).dismiss();
            }
        } else {
            if (config.queueMode == Alertable.AlertDisplayMode.SHOW_QUEUED) {
                if (isRootAttached()) {
                    AlertManager.getInstance().pendingAlerts.add(this);
                    return;
                }
            }
        }

        AlertManager.getInstance().showingAlerts.add(this);

        Activity activity = (Activity) context;
        contentContainer = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);

        if (contentContainer.findViewById(R.id.hud_root) != null) {
            rootContainer = (ViewGroup) contentContainer.findViewById(R.id.hud_root);
            maskContainer = (ViewGroup) contentContainer.findViewById(R.id.hud_mask_container);
            addToContainerBottom();
        } else {
            rootContainer = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.hud_root, null, false);
            rootContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            maskContainer = (ViewGroup) rootContainer.findViewById(R.id.hud_mask_container);

            maskContainer.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (cancelable) {
                            dismiss();
                        }
                    }
                    return true;
                }
            });
            contentContainer.addView(rootContainer);
            addToContainerBottom();
        }
    }

    private void addToContainerBottom() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getWidth();

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

        // Full width and content height, anchored to the overlay's bottom edge.
        params.gravity = Gravity.BOTTOM;

        AlertView.this.setLayoutParams(params);
        rootContainer.addView(AlertView.this);
    }

    /**
     * 取消当前弹窗，在一段时延延迟后显示下一个弹窗
     */
    public void dismissThenShowNext() {
        // Taking the alert off both lists first makes dismissImmediately skip its own pending
        // pick, so only the delayed show below brings up a successor.
        AlertManager.getInstance().pendingAlerts.remove(AlertView.this);
        AlertManager.getInstance().showingAlerts.remove(AlertView.this);
        dismiss();

        // The pick works as in dismissImmediately: pending priorities [1, 3, 2] select index 1.
        // The pick is made now but shown and removed only after the delay, so an alert queued in
        // the meantime is not considered.
        if (AlertManager.getInstance().pendingAlerts.size() > 0) {
            AlertView alertToShow = null;
            for (int i = 0; i < AlertManager.getInstance().pendingAlerts.size(); i++) {
                AlertView tempAlertToShow = AlertManager.getInstance().pendingAlerts.get(i);
                if (alertToShow == null) {
                    alertToShow = tempAlertToShow;
                } else {
                    if (alertToShow.config.priority < tempAlertToShow.config.priority) {
                        alertToShow = tempAlertToShow;
                    }
                }
            }

            final AlertView target = alertToShow;
            // Posted through contentContainer, which is set only by a show, so this alert must
            // have been shown at least once.
            contentContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    target.show();
                    AlertManager.getInstance().pendingAlerts.remove(target);
                }
            }, DISMISS_DELAY_MS);

        }
    }
}
