/*
 * Converts a reply with status, message and optional data, total and list keys into typed fields,
 * using one class both for data and for each list item; bindData later pulls further top-level
 * keys into boundData.
 */
package com.telrovik.android.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.kymjs.kjframe.utils.StringUtils;

/**
 * 接口返回结果，转换后的对象
 */
public class BaseResponse<T> {
	public boolean status;
	public String message;
	public String jsonText;
	public T data;
	/**
	 * -1 means the reply had no total key.
	 */
	public int total=-1;
	/**
	 * Left null when list is absent, empty or fails to convert.
	 */
	public List<T> list;
	public HashMap<String,Object> boundData;
	public BaseResponse(String jsonText,Class clazz){
		// Empty text leaves every field at its default.
		if(StringUtils.isEmpty(jsonText))
			return;
		this.jsonText=jsonText;
		JSONObject jsonObject = (JSONObject) JSON.parse(jsonText);
		this.status=jsonObject.getBoolean("status");
		this.message = jsonObject.getString("message");
		if(jsonObject.keySet().contains("data")){
			try{
				this.data = (T) JSON.toJavaObject(jsonObject.getJSONObject("data"), clazz);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		if(jsonObject.keySet().contains("total")){
			this.total=jsonObject.getIntValue("total");
		}
		if(jsonObject.keySet().contains("list")){
			try{
				JSONArray arr = jsonObject.getJSONArray("list");
				if(arr.size()>0){
					this.list=new ArrayList<T>();
					for(int i=0;i<arr.size();i++){
						JSONObject jsonObject2 = (JSONObject) arr.get(i);
						this.list.add((T) JSON.toJavaObject(jsonObject2, clazz));
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Parses jsonText again on each call and adds to boundData: String.class keys store the raw
	 * text, other keys convert the object under that key.
	 */
	public void bindData(HashMap<String,Class> beanClasses){
		if(beanClasses!=null){
			JSONObject json = JSON.parseObject(jsonText);
			if(boundData==null)
				boundData=new HashMap<String,Object>();
			for (String item : beanClasses.keySet()) {
				Class c=beanClasses.get(item);
				String string = json.getString(item);
				if(c.equals(String.class))
					boundData.put(item, string);
				else{
					JSONObject json2 = json.getJSONObject(item);
					boundData.put(item, JSON.toJavaObject(json2, c));
				}
			}
		}
	}

	//提取字符串类型token
	public  String getToken(String jsonText){
		// Parses the text passed in, not the stored jsonText; a missing token gives null.
		String token = null;
		JSONObject jsonObject = (JSONObject) JSON.parse(jsonText);
		try{
			token = jsonObject.getString("token");
		}catch (Exception e){
			e.printStackTrace();
		}
		return token;
	}
}
