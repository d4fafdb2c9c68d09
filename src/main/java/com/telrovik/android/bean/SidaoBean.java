/*
 * Serializable personal record: identity, licence, vehicle and deposit fields, plus image fields
 * stored as strings, with status values kept as both int and String.
 */
package com.telrovik.android.bean;

import java.io.Serializable;

/**
 * 个人信息
 */
public class SidaoBean implements Serializable{

	/**
	 * Serialized copies stay readable only while this value and the field layout stay compatible.
	 */
	private static final long serialVersionUID = 7382176847306299577L;
	public int user_id;
	public String account;
	public int id;
	public int isagree;
	public int isdeposit;
	public String deposit_status;
	public int deposit;
	public String realname;
	public String sex;
	public String birthday;
	public String domicile;
	public String mobile;
	public String id_card;
	public String id_card_front_img;
	public String id_card_back_img;
	public String head_img;
	public String take_id_card_img;
	public String driving_permit_date;
	public String driving_permit_img;
	public String driver_license_number;
	public String driver_license_date;
	public String driver_license_img;
	public String car_brand;
	public String car_type;
	public String plate_number;
	public String seats;
	public String car_product_date;
	public String check_status;
	public String car_front;
	public String car_back;
	public String in_car;
	public String trunk_photo;
	public String driver_rank_id;
	public String weixin_no;
	public String is_leave;
	public String insurance;
	public String hometown;
	/**
	 * ischeck is an int while check_status is text; nothing here links the two.
	 */
	public int ischeck;
}
