package com.telrovik.android.event;

public class IntegerPairEvent {
    public int first;
    public int second;

    public IntegerPairEvent(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
