/*
 * Wraps three authenticated calls to the server's Friends endpoints: adding a skip for a user,
 * listing the skips, and removing one by ID. Each public method first checks Utils.hasNetwork and
 * returns a neutral default (empty string, empty array or false) when offline or when the response
 * reports failure. getSkipList passes its ROJson response to getROSkips, which builds ROSkip
 * objects through parseSkipFromJSON.
 */
package org.pribeno.rodata;

import app.text.CommonHelpers;

import com.galdador.logger.Utils.Net;
import com.galdador.logger.Utils.Utils;
import com.galdador.util.ImplemetationHolder;

import org.pribeno.ROJson;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ROSkipManager {
	
	ImplemetationHolder implementationHolder;
	public ROSkipManager(ImplemetationHolder i) {
		implementationHolder = i;
	}
	
	/**
	 * Returns an empty array unless the response succeeded and carries "Skips". If reading that
	 * array throws, jsonArray stays the empty one created above, so the loop never runs and the
	 * result stays empty.
	 */
	private static ROSkip[] getROSkips(ROJson roJson){
		ROSkip[] skips = new ROSkip[0];
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		if(roJson.getSuccess()){
			if(roJson.checkData("Skips")){
				try {
					jsonArray = roJson.getData().getJSONArray("Skips");
					skips = new ROSkip[jsonArray.length()];
				} catch (JSONException e) {
					e.printStackTrace();
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					ROSkip skip = new ROSkip();
					try {
						jsonObject = jsonArray.getJSONObject(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					skips[i] = parseSkipFromJSON(jsonObject);
				}
				
			}
			
		}
			return skips;
	}
	
	/**
	 * Only UserID, Name and FacebookID are copied; any other field of the element is ignored.
	 */
	private static ROSkip parseSkipFromJSON(JSONObject jsonObject){
		ROSkip skip = new ROSkip();
		skip.setUserID(com.galdador.logger.Utils.ROJson.getStringData(jsonObject, "UserID"));
		skip.setName(com.galdador.logger.Utils.ROJson.getStringData(jsonObject, "Name"));
		skip.setFacebookID(com.galdador.logger.Utils.ROJson.getStringData(jsonObject, "FacebookID"));
		return skip;
	}
	
	
	/**
	 * Returns the new SkipID from the response data, or "" when offline, when the response fails,
	 * or when SkipID cannot be read.
	 */
	public String addSkip(String userID){
		String id = "";
		if(Utils.hasNetwork()){
			Net convertNet = Net.getInstance(implementationHolder);
			StringBuilder url = new StringBuilder();
			CommonHelpers.setHostUrl(implementationHolder, url, "Friends/AddSkip", convertNet);
			// UserID is set on the Net instance before getDataWithAuth, so it is sent with this
			// request.
			convertNet.setData("UserID", userID);
			ROJson roJson = new ROJson(convertNet.getDataWithAuth());
			if(roJson.getSuccess()){
				try {
					JSONObject jsonObject = roJson.getData();
					id = jsonObject.getString("SkipID");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return id;
	}
	
	public ROSkip[] getSkipList(){
		ROSkip[] skips = new ROSkip[0];
		if(Utils.hasNetwork()){
			Net convertNet = Net.getInstance(implementationHolder);
			convertNet.setUrl(implementationHolder.getROConfig().getHost() + "Friends/GetSkips");
			ROJson roJson = new ROJson(convertNet.getDataWithAuth());
			skips = getROSkips(roJson);
		}
		return skips;
	}
	
	/**
	 * True only when online and the server reports success; the skip is sent as the "ID"
	 * parameter.
	 */
	public boolean removeSkip(String skipID){
		boolean ret = false;
		if(Utils.hasNetwork()){
			Net convertNet = Net.getInstance(implementationHolder);
			StringBuilder url = new StringBuilder();
			CommonHelpers.setHostUrl(implementationHolder, url, "Friends/RemoveSkip", convertNet);
			convertNet.setData("ID", skipID);
			ROJson roJson = new ROJson(convertNet.getDataWithAuth());
			ret = roJson.getSuccess();
		}
		return ret;
	}

}
