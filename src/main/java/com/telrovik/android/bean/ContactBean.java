/*
 * Holds one traveler's contact and lodging fields; OrderBean.checkGroup groups these by group_id.
 */
package com.telrovik.android.bean;

public class ContactBean {
	public int group_id;
	public String name;
	public String phone;
	public String id_card;
	public String adress;
	public String isaccommodation;

	public int include_meals;
	public int have_room;
	public int share_house;
	public String accommodation;

}
