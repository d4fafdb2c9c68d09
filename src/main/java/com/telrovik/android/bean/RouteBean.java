/*
 * Serializable route record with text fields and start, end and creation times held as ints.
 */
package com.telrovik.android.bean;

import java.io.Serializable;

public class RouteBean implements Serializable{

	private static final long serialVersionUID = -1388089915163615192L;
	public int id;
	// 标题
	public  String title;
	//行程
	public String days;
	public String tag;
	public  String url;
	//创建内容
	public String content;
	//更新时间
	public  String create;

	public int go_time;//开始时间
	public int end_time;//结束时间
	public int create_time;
}
