package com.telrovik.android.event;

/**
 * Posted on EventBus by the push service; carries no data.
 */
public class RefreshEvent {
}
