/*
 * Holds the queue mode and priority that AlertView reads when shown; defaults() gives SHOW_NOW at
 * PRIORITY_LOW.
 */
package com.telrovik.android.view;

public class AlertSettings {
    public static AlertSettings defaults() {
        return new AlertSettings(
                Alertable.AlertDisplayMode.SHOW_NOW,
                Alertable.AlertPriority.PRIORITY_LOW);
    }

    public int queueMode;
    public int priority;

    public AlertSettings(int queueMode, int priority) {
        this.queueMode = queueMode;
        this.priority = priority;
    }

}
