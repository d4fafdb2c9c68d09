/*
 * Empty marker type with no fields or behaviour.
 */
package com.telrovik.android.base;

public class EmptyHolder {
}
