/*
 * Simple tag, name and value holder; the one-argument constructor sets only value.
 */
package com.telrovik.android.base;

//公共可复用的数据对象
public class NamedValue{
	public String tag;
	public String name;
	public String value;
	
	public NamedValue(){	}
	public NamedValue(String value){
		this.value=value;
	}
}
