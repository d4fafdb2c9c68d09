package com.telrovik.android.event;

/**
 * Posted by BaseBottomTabView when a tab is chosen: second is the tab index.
 */
public class IntegerPairEvent {
    public int first;
    public int second;

    public IntegerPairEvent(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
