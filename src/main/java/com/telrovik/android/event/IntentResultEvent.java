package com.telrovik.android.event;

import android.content.Intent;

/**
 * An activity result handed on to views such as BaseAvatarImageView.
 */
public class IntentResultEvent {
    public int requestCode;
    public int resultCode;
    public Intent intent;

    public IntentResultEvent(int requestCode, int resultCode, Intent intent) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.intent = intent;
    }
}
