/*
 * Pairs a list of rank records with a single driver_info record.
 */
package com.telrovik.android.bean;

import java.util.List;

public class MyDriverLevBean {

	public List<DriverLevBean> rank_list;
	public DriverLevBean driver_info;

}
