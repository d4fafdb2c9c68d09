/*
 * Accepts a phone number only if it has exactly 11 digits, starting with 1 followed by 3, 5 or 8.
 */
package com.telrovik.android.utils;

import android.text.TextUtils;

public class PhoneUtils {

	private PhoneUtils() {
	}

	/**
	 * 是否是正确的手机号码
	 */
	public static boolean isValidPhone(String phoneNumber) {
		if (TextUtils.isEmpty(phoneNumber))
			return false;
		// matches() tests the whole string, so any extra leading or trailing characters fail.
		return phoneNumber.matches("[1][358]\\d{9}");
	}
}
