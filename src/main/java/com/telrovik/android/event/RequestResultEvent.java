/*
 * Holds the request code, result code and returned intent of one activity result as plain public
 * fields for subscribers to read.
 */
package com.telrovik.android.event;

import android.content.Intent;

/**
 * An activity result handed on to BaseTitleAndImageView.
 */
public class RequestResultEvent {
    public int requestCode;
    public int resultCode;
    public Intent data;

    public RequestResultEvent(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }
}
