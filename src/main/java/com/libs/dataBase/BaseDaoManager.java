/*
 * Turns a successful ROJson response into data objects. parseDaoMap reads a named JSON array into
 * an id-keyed map. parseDaoObject reads one object, either from the first element of a named array
 * or from a named object. Both return null when the source reports failure, and each parse failure
 * is logged or printed rather than thrown. RORestResult holds a typed result with status text.
 */
package com.libs.dataBase;

import com.galdador.logger.Utils.BaseDao;
import com.galdador.logger.Utils.ROJson;
import com.libs.utils.DebugLog;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseDaoManager {

	public BaseDaoManager() {
		
	}
	
	/**
	 * Non-static inner class, so each instance needs an enclosing BaseDaoManager; getRoObject and
	 * setRoObject read and write the field named Object.
	 */
	public class RORestResult<T>{
		public T Object;
		public boolean successful;
		public String message;
		public String errormessage;
		public String Authed;
		public T getRoObject(){
			return Object;
		}
		public void setRoObject(T newObj){
			this.Object = newObj;
		}
		
	}
	
	
	
	/**
	 * A missing or non-array key leaves ja as the empty array built above, so the result is an
	 * empty map rather than null. On a duplicate id the first item wins, and the LinkedHashMap
	 * keeps array order: ids a, b, a give {a (first), b}.
	 */
	protected <T extends BaseDao> LinkedHashMap<String, T> parseDaoMap(ROJson source, 
			String arrayName, Class<T> clazz)
	{
		LinkedHashMap<String, T> list= null;
		
		T tempItem;
		JSONArray ja = new JSONArray();
		JSONObject joTemp = new JSONObject();
		
		if(source.getSuccess()){
			list = new LinkedHashMap<String, T>();
			try{					
				ja = source.getData().getJSONArray(arrayName); 
			}catch(JSONException e){
				DebugLog.Log("get" + clazz.getSimpleName()+ "s", "josn:" + source.toString() + " errmsg:" + e.toString() );
				e.printStackTrace();
			}
			
			for(int jaCount = 0; jaCount< ja.length();jaCount++){
				try{
					// If clazz has no usable no-arg constructor, or the element is not an object,
					// that element is skipped; the instance made here is replaced by the parsed
					// one below.
					tempItem = clazz.newInstance();
					joTemp = ja.getJSONObject(jaCount);
				}catch(Exception e){
					e.printStackTrace();
					continue;
				}
				
				tempItem = (T) BaseDao.parseFromJSON(joTemp,clazz);
				if(!list.containsKey(tempItem.getId())){
					list.put(tempItem.getId(), tempItem);
				}
			}
		}
		return list;
	}
	
	/**
	 * If the key is absent or does not hold an array, the lookup throws and the code reads the key
	 * as a single object instead. An empty array makes getJSONObject(0) throw, so the result stays
	 * null.
	 */
	protected <T extends BaseDao> T parseDaoObject(ROJson source, 
			String objectName, Class<T> clazz)
	{
		T tempItem = null;
		JSONArray ja = new JSONArray();
		JSONObject joTemp = new JSONObject();
		
		if(source.getSuccess()){
			
			try{					
				ja = source.getData().getJSONArray(objectName); 
			}catch(Exception e){
				DebugLog.Log("get" + clazz.getSimpleName(), "josn:" + source.toString() + " errmsg:" + e.toString() );
				e.printStackTrace();
				// fall back to reading a single object below
				ja = null;
			}
			
			try {
				
				if (ja!=null){
					// Only the first element is read; any further elements are ignored.
					tempItem = (T) BaseDao.parseFromJSON(ja.getJSONObject(0), clazz);
				}else{
					tempItem = (T) BaseDao.parseFromJSON(source.getData().getJSONObject(objectName), clazz);
				}
			} catch (JSONException e) {
				
				
					e.printStackTrace();
				
			}
		}
		return tempItem;		
	}
	
}
