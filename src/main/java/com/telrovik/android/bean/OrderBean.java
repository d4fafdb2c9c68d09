/*
 * Order record built from JSON, with ids, dates kept as int plus text forms, settlement fields and
 * a traveler list; equality is by id, and checkGroup splits the travelers by group.
 */
package com.telrovik.android.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//订单类
public class OrderBean  {
	public int id;
	public String title;
	public String car_form;
	public int num;
	public String num_str;
	public int go_date;
	public String go_date_str;
	public int end_date;
	public String end_date_str;
	public int create_time;
	public String status;

	//进入对应的订单流程显示
	public String dispatch_group_status;
	public int dispatch_id;
	public int driver_user_id;
	//结算
	public int achieve_time;
	public int is_settlement;
	public int settlement_time;
	public int settlement_money;
	public String settlement_mode;
	public int settlement_apply_time;

	public List<ContactBean> travelers;
	//确认
	public String driver_confirm;



	public HashMap<String, List<ContactBean>> groupLists;

	@Override
	public int hashCode() {
		return (id+"").hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if(obj==null||!(obj instanceof OrderBean))
			return false;
		return ((OrderBean)obj).id==id;
	}

	/**
	 * Example: travelers with group_id 3, 3, 5 give key "3" with two entries and key "5" with one;
	 * a null or empty list leaves groupLists as it was.
	 */
	public void checkGroup(){
		if(travelers!=null&&travelers.size()>0){
			groupLists=new HashMap<String, List<ContactBean>>();
			for (ContactBean gd : travelers) {
				if(!groupLists.containsKey(gd.group_id+""))
					groupLists.put(gd.group_id+"", new ArrayList<ContactBean>());
				groupLists.get(gd.group_id+"").add(gd);
			}
		}
	}

}
