/*
 * Turns a JSON reply whose integer code marks failure (0) or success (1) into plain fields:
 * success, message, and a data object, a list or page counts. Each method reads code first; on 0
 * it stores msg as message, on 1 it converts part of the data section with fastjson into the
 * requested class, and any other code changes nothing. Every method but parseDataObject parses
 * only while the json field is null, so one instance serves one reply. Exceptions are printed and
 * swallowed, so results keep their defaults.
 */
package com.telrovik.android.base;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telrovik.android.bean.UserBean;

import java.util.ArrayList;
import java.util.List;

public class ApiResponseParser {

	//---输出部分---
	//传入
	public String rawText;//原始返回JSON文本
	//结果
	/**
	 * 是否成功
	 */
	public boolean success;
	/**
	 * 失败时的信息
	 */
	public String message;
	/**
	 * 成功时获取到的一个对象
	 */
	public Object data;
	/**
	 * 获取到的列表
	 */
	public List list;

	/**
	 * Cached parse of the first reply handled; while it is non-null, the text arguments of
	 * getObject, getString, getInt, parseData, parseList, getList and parsePage are ignored.
	 */
	public JSONObject json;

	/**
	 * Only parsePage fills these two, from data.pagesize and data.totalnum; missing keys give 0.
	 */
	public int pageSize;
	public int totalNum;//总记录数

 
    
    //取data中key对应的对象
    public Object getObject(String jsonText,String key,Class clazz){
    	// Stays null unless code is 1 and the conversion succeeds.
    	Object object=null;
    	try {
			if(json==null) json = JSON.parseObject(jsonText);
			// A missing code makes the Integer unboxing throw, which the catch below absorbs, so
			// success keeps its earlier value.
			if(json.getInteger("code")==0) {
				this.success=false;
				this.message=json.getString("msg");
			}else if(json.getInteger("code")==1){
				this.success=true;
				JSONObject data=json.getJSONObject("data");
				object= JSON.toJavaObject(data.getJSONObject(key), clazz);
			}
		}catch (Exception e){
    		e.printStackTrace();
    	}
    	return object;
    }
    
    /**
     * 
     * @param jsonText
     * 	jsonText data字段为String类型情况
     * @param key
     * @return
     */
    public String getString(String jsonText,String key){
    	// On failure or error the result is the empty string, not null; a missing key on success
    	// gives null.
    	String value ="";
    	try {
			if(json==null) json = JSON.parseObject(jsonText);
			if(json.getInteger("code")==0) {
				this.success=false;
				this.message=json.getString("msg");
			}else if(json.getInteger("code")==1){
				this.success=true;
				JSONObject data=json.getJSONObject("data");
				 value=data.getString(key);
			}
		}catch (Exception e){
    		e.printStackTrace();
    	}
    	return value;
    }
    
    public int getInt(String jsonText,String key){
    	// 0 comes back both on failure and for a real zero, so read success to tell them apart.
    	int value=0;
    	try {
			if(json==null) json = JSON.parseObject(jsonText);
			if(json.getInteger("code")==0) {
				this.success=false;
				this.message=json.getString("msg");
			}else if(json.getInteger("code")==1){
				this.success=true;
				JSONObject data=json.getJSONObject("data");
				value=data.getIntValue(key);
			}
		}catch (Exception e){
    		e.printStackTrace();
    	}
    	return value;
    }

    /**
     * 解析成功时数据放在 data里
     * @param rawText
     * @param clazz
     */
    public void parseData(String rawText,Class clazz){//解析成功时数据放在 data节里
        try {
        	if(json==null) json = JSON.parseObject(rawText);
			if(json.getInteger("code")==0) {
				this.success=false;
				this.message=json.getString("msg");
			}else if(json.getInteger("code")==1){
				this.success=true;
				this.message=json.getString("msg");
				// String.class takes data as raw text, whether it holds a string or an object.
				if(clazz.equals(String.class)){
					//判断String类型情况
					data=json.getString("data");
				} else if (clazz.equals(UserBean.class)){
					//用户信息可能嵌套在data.data中
					JSONObject data = json.getJSONObject("data").getJSONObject("data");
					// Example: {data:{data:{account:..}}} converts the inner object;
					// {data:{account:..}} has no inner data, so the outer one is converted.
					if (data!= null) {
						this.data = JSON.toJavaObject(data, clazz);
					} else {
						this.data = JSON.toJavaObject(json.getJSONObject("data"), clazz);
					}
				}else{
					this.data = JSON.toJavaObject(json.getJSONObject("data"), clazz);
				}
			}
		}catch (Exception e){
    		e.printStackTrace();
    	}
    }
    
    public void parseList(String rawText,Class clazz){//解析成功时 数据放在 data节里
    	try {
			if(json==null) json = JSON.parseObject(rawText);
			if(json.getInteger("code")==0) {
				this.success=false;
				this.message=json.getString("msg");
			}else if(json.getInteger("code")==1){
				this.success=true;
				// The list is replaced only on success, so a failed call keeps any earlier list.
				list = new ArrayList();

				JSONArray datalist = json.getJSONArray("data");
				for (int i = 0; i < datalist.size(); i++) {
					list.add(JSON.toJavaObject(datalist.getJSONObject(i), clazz));
				}
			}
		}catch (Exception e){
    		e.printStackTrace();
    	}
    }

	/**
	 * 解析list列表数据情况,列表在data中key对应的数组里
	 * @param rawText
	 * @param key
	 * @param clazz
	 * @return
	 */
	public List getList(String rawText,String key,Class clazz){
		List listObject=null;
		try {
			if(json==null) json = JSON.parseObject(rawText);
			if(json.getInteger("code")==0) {
				this.success=false;
				this.message=json.getString("msg");
			}else if(json.getInteger("code")==1){
				this.success=true;
				this.message=json.getString("msg");
				List tempList = new ArrayList();
				JSONArray value = json.getJSONObject("data").getJSONArray(key);
				for (int i = 0; i < value.size(); i++) {
					tempList.add(JSON.toJavaObject(value.getJSONObject(i), clazz));
				}
				// Unlike parseList, the result is returned and the list field is left as it was;
				// null means failure or error.
				listObject = tempList;
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		return listObject;
	}


    public void parsePage(String rawText,Class clazz)  {//解析成功时，分页部分放在data节，列表数据放在 data节的 list节。
    	try {
			if(json==null) json = JSON.parseObject(rawText);
			if(json.getInteger("code")==0) {
				this.success=false;
				this.message=json.getString("msg");
			}else if(json.getInteger("code")==1){
				this.success=true;
				this.message=json.getString("msg");
				list = new ArrayList();
				
				JSONObject page = json.getJSONObject("data");
				// Expects data shaped as {totalnum, pagesize, list:[...]}, and each list item is
				// converted to clazz.
				this.totalNum=page.getIntValue("totalnum");
				this.pageSize=page.getIntValue("pagesize");
				JSONArray jsonArray = page.getJSONArray("list");
				for(int i=0;i<jsonArray.size();i++){
					list.add(JSON.toJavaObject(jsonArray.getJSONObject(i), clazz));
				}
			}
		}catch (Exception e){
    		e.printStackTrace();
    	}
    	
    }
    
    
    /**
     * 解析子item为对象的情况
     * @param rawText
     * @param dataKey
     * @param clazz
     */
    public void parseDataObject(String rawText,String dataKey,Class clazz){
    	try {
			// Parses rawText into a local object, so it neither reads nor fills the cached json
			// field.
			JSONObject json = JSON.parseObject(rawText);
			if(json.getInteger("code")==0){
				this.success=false;
				this.message=json.getString("msg");
			}else if(json.getInteger("code")==1){
				this.success=true;
				// For String.class the value under dataKey is read as text; otherwise it must be
				// an object.
				if(clazz.equals(String.class))
					this.data=json.getJSONObject("data").getString(dataKey);
				else
					this.data=JSON.toJavaObject(json.getJSONObject("data").getJSONObject(dataKey), clazz);
			}
		}catch (Exception e){
    		e.printStackTrace();
    	}
    }
	
}
