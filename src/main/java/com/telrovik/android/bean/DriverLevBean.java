/*
 * Serializable rank record with progress flags and messages, compared only by id.
 */
package com.telrovik.android.bean;

import java.io.Serializable;

public class DriverLevBean implements Serializable{

	private static final long serialVersionUID = -3712548676633225201L;

	public int id;
	public String name;
	public String desc;
	public int status;//是否可用
	public int create_time;
	public int parent_id;
	public int min_score;
	
	public int order_num_complete_status;//是否达到
	public String order_num_complete_msg;
	public int order_num;
	public int user_paper_exam_status;//是否达到
	public String user_paper_exam_msg;
	public int training_materials_view_status;//是否达到
	public String training_materials_view_msg;

	/**
	 * Hashes the decimal text of id, so equal ids give equal hashes, as equals requires.
	 */
	@Override
	public int hashCode() {
		return (id+"").hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// Other fields are ignored, so records with the same id match even if their flags differ.
		if(obj==null||!(obj instanceof DriverLevBean))
			return false;
		return ((DriverLevBean)obj).id==id;
	}
}
