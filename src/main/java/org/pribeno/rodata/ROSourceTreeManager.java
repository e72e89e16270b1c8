/*
 * Fetches the source tree from the server and turns it into ROSource arrays. loadROSource formats
 * an optional update time, loadROSourceTreeString sends it as UpdatedTime to Sources/GetAll/ with
 * authentication, and parseJsonString reads the "Sources" list from the reply. loadROSource
 * catches any exception and returns an empty array. parseSourceFromJsonString is a stricter parser
 * for the same reply shape, and claerCache works on the "source.obj" cache.
 */
package org.pribeno.rodata;

import com.galdador.logger.Utils.Net;
import com.galdador.logger.Utils.ROJson;
import com.galdador.logger.Utils.Utils;
import com.galdador.util.ImplemetationHolder;
import com.libs.utils.Cache;
import com.libs.utils.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ROSourceTreeManager {
	
	ImplemetationHolder implementationHolder;
	public ROSourceTreeManager(ImplemetationHolder i) {
		implementationHolder = i;
	}
	
	private ROSourceTree AllSource = new ROSourceTree();
	
	/**
	 * If the "Sources" value cannot be parsed, jsonArray stays empty and the result has length
	 * zero. An element that is not a JSON object leaves its slot null, because its ROSource is
	 * created only after getJSONObject succeeds.
	 */
	public static ROSource[] parseJsonString(String json){
		ROSource[] rosources = new ROSource[0];
		com.galdador.logger.Utils.ROJson roJson = new org.pribeno.ROJson(json);
		if(roJson.getSuccess()){
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			if(roJson.checkData("Sources")){
				try{
					jsonArray = new JSONArray(roJson.getData().getString("Sources"));
				}catch (JSONException e) {
					DebugLog.Log("parseJsonString", "json:"+json+" errmsg:"+e.toString());
					e.printStackTrace();
				}
				rosources = new ROSource[jsonArray.length()];
				for (int i = 0; i < jsonArray.length(); i++) {
					try{
					jsonObject = jsonArray.getJSONObject(i);
					rosources[i] = new ROSource();
					rosources[i].setSourceName(com.galdador.logger.Utils.ROJson.getStringData(jsonObject, "Name"));
					rosources[i].setSourceID(com.galdador.logger.Utils.ROJson.getStringData(jsonObject, "ID"));
					rosources[i].setParentID(com.galdador.logger.Utils.ROJson.getStringData(jsonObject, "ParentID"));
					rosources[i].setType(com.galdador.logger.Utils.ROJson.getStringData(jsonObject, "Type"));
					rosources[i].setImg(com.galdador.logger.Utils.ROJson.getStringData(jsonObject, "IMG"));
					rosources[i].setPro(com.galdador.logger.Utils.ROJson.getIntData(jsonObject, "Pro"));
					
					}catch (JSONException e1) {
						DebugLog.Log("parseJsonString", "json:"+json+" errmsg:"+e1.toString());
						e1.printStackTrace();
					}
				}
			}
		}
		return rosources;
		
	}
	
	/**
	 * Takes the same input as parseJsonString but reads fields with getString and getInt. An
	 * element missing Name, ID, ParentID, Type or Pro is logged and its slot is left null. IMG
	 * alone is optional: if it is present but unreadable, only that field is skipped and the
	 * source is still stored.
	 */
	public static ROSource[] parseSourceFromJsonString(String json){
		ROSource[] ROSources = new ROSource[0];
		ROJson roJson = new org.pribeno.ROJson(json);
		if(roJson.getSuccess()){
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			if(roJson.checkData("Sources")){
				try {
					jsonArray = new JSONArray(roJson.getData().getString("Sources"));
					ROSources = new ROSource[jsonArray.length()];
				} catch (JSONException e) {
					DebugLog.Log("parseSourceFromJsonString", "json:"+json+" errmsg:"+e.toString());
					e.printStackTrace();
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						jsonObject = jsonArray.getJSONObject(i);
						ROSource ROSource = new ROSource();
						ROSource.setSourceName(jsonObject.getString("Name"));
						ROSource.setSourceID(jsonObject.getString("ID"));
						ROSource.setParentID(jsonObject.getString("ParentID"));
						ROSource.setType(jsonObject.getString("Type"));
						ROSource.setPro(jsonObject.getInt("Pro"));
						if(jsonObject.has("IMG")){
		                	try{
		                		ROSource.setImg(jsonObject.getString("IMG"));
		                	}catch(JSONException e){
		                	DebugLog.Log("source.getString(IMG)", "json:"+json+" errmsg:"+e.toString());
		               		 	e.printStackTrace();
		               		 
		                		}
		                }
						ROSources[i] = ROSource;
					} catch (JSONException e) {
						DebugLog.Log("parseSourceFromJsonString", "json:"+json+" errmsg:"+e.toString());
						e.printStackTrace();
					}
				}
			}
		}
		return ROSources;
	}
	
	/**
	 * Sets the cache file name "source.obj" and the configured source directory before calling
	 * ClearCache.
	 */
	public void claerCache(){
    	Cache aCache = new org.pribeno.Cache();
    	aCache.setCacheFile("source.obj");
    	aCache.setDirectory(implementationHolder.getROConfig().getSourceDirectory());
    	aCache.ClearCache();
    }

	/**
	 * Uses the current moment as the update time, so the request always carries UpdatedTime.
	 */
	public ROSource[] loadROSource(){
		Date d =  new Date();
		return loadROSource(d);
	}
	/**
	 * A null date sends no UpdatedTime parameter. SimpleDateFormat formats in the default time
	 * zone. When offline, or when any exception is thrown (including during parsing), the result
	 * is an empty array.
	 */
	public ROSource[] loadROSource(Date sourceUpdatedTime){
		ROSource[] ans = new ROSource[0];
		String sourceStr = null;
			if(sourceUpdatedTime != null){
				// "HH" is the 24-hour hour, so 14:05:09 formats as "14:05:09".
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				sourceStr = dateFormat.format(sourceUpdatedTime);
			}
		try{
			if (Utils.hasNetwork())
					ans = parseJsonString(loadROSourceTreeString(sourceStr));
		}catch(Exception e){
			e.getMessage();
		}
		return ans;
	}
	
	
	/**
	 * Adds UpdatedTime only for a non-empty string, then requests Sources/GetAll/ with
	 * authentication. When offline, or on any exception, the result is ""; exceptions are also
	 * logged.
	 */
	public String loadROSourceTreeString(String sourceStr){
		String response = "";
		if(Utils.hasNetwork()){
			try{
				Net convertNet = Net.getInstance(implementationHolder);
				if(sourceStr != null && sourceStr.length() > 0)
						convertNet.setData("UpdatedTime", sourceStr);
				convertNet.setUrl(implementationHolder.getROConfig().getHost() + "Sources/GetAll/");
				response = convertNet.getDataWithAuth();
			}catch(Exception e){
				DebugLog.Log("loadROSourceTreeString", new StringBuilder(" errmsg:").append(e.toString()).toString());	
			}
		}
		return response;
	}

}
