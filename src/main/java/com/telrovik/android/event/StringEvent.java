package com.telrovik.android.event;

/**
 * Carries the path of a cropped avatar image.
 */
public class StringEvent {
    public String value;

    public StringEvent(String value) {
        this.value = value;
    }
}
