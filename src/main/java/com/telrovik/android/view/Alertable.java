/*
 * Declares show and dismiss for alerts, along with priority and display-mode constants and
 * listener callbacks.
 */
package com.telrovik.android.view;

public interface Alertable {

    void dismiss();

    void show();

    /**
     * 显示的权重
     */
    interface AlertPriority {
        /**
         * Compared numerically when choosing among pending alerts, so a higher value is shown
         * first.
         */
        int PRIORITY_LOW = 1;
        int PRIORITY_MEDIUM = 2;
        int PRIORITY_HIGH = 3;
    }

    /**
     * 显示的顺序模式
     */
    interface AlertDisplayMode {
        int SHOW_NOW = 1;
        int SHOW_QUEUED = 2;
    }

    interface AlertDismissListener {
        void onDismiss(AlertView dialog);
    }

    interface AlertShowListener {
        void onShow(AlertView dialog);
    }

}
