/*
 * Account profile fields; ApiResponseParser.parseData looks for them under data.data before data.
 */
package com.telrovik.android.bean;

public class UserBean {//--写回账号信息类

	public String account;
	public String id;
	public String realname;
	public String domicile;
	public String sex;
	public String birthday;
	public String mobile;
	public String email;
	public String weixin_no;
}
