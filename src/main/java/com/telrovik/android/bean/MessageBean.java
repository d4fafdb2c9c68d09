package com.telrovik.android.bean;

import java.io.Serializable;

/**
 * A system message; Serializable so it can be passed to MessageActivity.
 */
public class MessageBean implements Serializable {

	private static final long serialVersionUID = 4203615718930051223L;
	public int id;
	public String title;
	public String content;
	public String logo;
	public int create_time;
	public int isread;
}
