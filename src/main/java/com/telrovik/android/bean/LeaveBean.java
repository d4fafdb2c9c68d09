package com.telrovik.android.bean;

/**
 * A leave request; leave_status is apply, agree or refuse.
 */
public class LeaveBean {
	public String start_time;
	public String end_time;
	public String reason;
	public String leave_status;
}
