package com.telrovik.android.event;

/**
 * Asks the bottom tab bar to select the tab at value.
 */
public class IntegerEvent {
    public int value;

    public IntegerEvent(int value) {
        this.value = value;
    }
}
