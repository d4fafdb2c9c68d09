/*
 * Mutable box holding a value and an int code, so anonymous callbacks can write a result out;
 * Constants supplies two code values.
 */
package com.telrovik.android.base;

public class Holder<T> {

    public T value;
    public int code;

    public Holder() {
    }

    public Holder(T value) {
        this.value = value;
    }

    public Holder(int code, T value) {
        this.value = value;
        this.code = code;
    }

    public static class Constants {
        public static final int VALUE_ONE = 1;
        public static final int VALUE_TWO = 2;
    }
}
