/*
 * Tracks alert views process-wide: showingAlerts holds those currently added to an overlay and
 * pendingAlerts those waiting to be shown. AlertView reads and edits both lists directly. dismiss
 * here closes one alert and then shows the highest-priority pending alert.
 */
package com.telrovik.android.view;

import java.util.ArrayList;
import java.util.List;

public class AlertManager {

    // Singleton
    private static AlertManager INSTANCE = new AlertManager();

    /**
     * 当前正在显示的alert
     */
    public List<AlertView> showingAlerts;

    /**
     * 待显示的alert
     */
    public List<AlertView> pendingAlerts;


    private AlertManager() {
        this.showingAlerts = new ArrayList<AlertView>();
        this.pendingAlerts = new ArrayList<AlertView>();
    }

    public static AlertManager getInstance() {
        return AlertManager.INSTANCE;
    }

    public void show(AlertView alertView) {
        if (alertView == null) {
            return;
        }

        // An overlay already present in the activity queues the alert whatever its settings;
        // otherwise AlertView.show applies its own priority and queue rules.
        if (alertView.isRootAttached()) {
            //如果显示队列
            this.pendingAlerts.add(alertView);
        } else {
            //如果立即显示
            alertView.show();
        }
    }

    public void dismiss(AlertView alertView) {

        // Taking the alert off showingAlerts before its dismiss runs keeps AlertView from also
        // picking a successor. E.g. pending priorities [1, 3, 3] select index 1, since only a
        // strictly higher value replaces the pick.
        this.pendingAlerts.remove(alertView);
        this.showingAlerts.remove(alertView);
        alertView.dismiss();

        if (this.pendingAlerts.size() > 0) {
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
