/*
 * Holds a telephone string and a qrcode string.
 */
package com.telrovik.android.bean;

public class ServiceInfoBean {

	public String telephone;
	public String qrcode;
	
	
}
