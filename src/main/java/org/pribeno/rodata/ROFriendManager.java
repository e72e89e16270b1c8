/*
 * Fetches a friend list with an authenticated request to Friends/GetAll and turns each JSON entry
 * into an ROSkip holding Facebook ID, name and user ID.
 */
package org.pribeno.rodata;

import com.galdador.logger.Utils.Net;
import com.galdador.logger.Utils.ROJson;
import com.galdador.logger.Utils.Utils;
import com.galdador.util.ImplemetationHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ROFriendManager {
	ImplemetationHolder holder;
	
	public ROFriendManager(ImplemetationHolder holder){
		this.holder = holder;
	}
	
	/**
	 * Returns an empty array when offline, when the reply is not a success, lacks "Friends", or
	 * its value does not start with "["; otherwise the array has one slot per JSON element.
	 */
	public ROSkip [] getFriends(){
		String res = "";
		ROJson json;
		JSONArray friends = new JSONArray();
		JSONObject friend = new JSONObject();
		ROSkip [] f = new ROSkip [0];
		
		if(Utils.hasNetwork()){
			Net net = Net.getInstance(holder);
			net.setUrl(holder.getROConfig().getHost()+"Friends/GetAll");

			res = net.getDataWithAuth();
			
			json = new org.pribeno.ROJson(res);
			if( json.getSuccess() ) {
				if(json.checkData("Friends")){
					String key = "";
					try {
						key = json.getData().getString("Friends");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (key.indexOf("[")==0) {
						try {
							friends = new JSONArray( key );
							f = new ROSkip[friends.length()];
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					for (int i = 0; i < friends.length(); i++) {
						ROSkip fr = new ROSkip();
						// If an element is not an object, the previous element's JSON, or an empty
						// object for the first, is parsed again in its place.
						try {
							friend = friends.getJSONObject(i);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						f[i] = parseFriend(friend);
					}
				}
			}
			
		} else {
			// no internet
		}
		return f;
	}
	
	/**
	 * Copies only the keys that are present; a missing or unreadable key leaves that ROSkip field
	 * unset.
	 */
	protected static ROSkip parseFriend( JSONObject json ) {
		ROSkip friend = new ROSkip();

			if(json.has("FacebookID")){
				try {
					friend.setFacebookID( json.getString("FacebookID") );
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			if(json.has("Name")){
				try {
					friend.setName( json.getString("Name") );
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			if(json.has("UserID")){
				try {
					friend.setUserID( json.getString("UserID") );
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		return friend;
	}
}
