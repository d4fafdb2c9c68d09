/*
 * Holds a title, attention text and a list of step strings.
 */
package com.telrovik.android.bean;

import java.util.List;

public class TakeOrderNotifBean {

	//注意标题
	public String title;
	//注意事项
	public String attention;
	//分步骤提醒
	public List<String> step_list;
	
}
