/*
 * Sends post-it requests to the server and turns the replies into ROPostIt values. Each public
 * call first checks for a network, points Net at one PostIts endpoint through
 * CommonHelpers.setHostUrl, sets its fields and sends them with authentication. addPostIt and
 * removePostIt read the ROJson reply directly, while getPostItsByContentID fetches the raw text
 * and passes it through parseJsonString, getPostIts and parsePostItFromJSON. Without a network the
 * calls return "-1", "", an empty array or false.
 */
package org.pribeno.rodata;

import app.text.CommonHelpers;

import com.galdador.logger.Utils.Net;
import com.galdador.logger.Utils.ROJson;
import com.galdador.logger.Utils.Utils;
import com.galdador.util.ImplemetationHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ROPostItManager {
	ImplemetationHolder holder;

	public ROPostItManager(ImplemetationHolder holder) {
		this.holder = holder;
	}
	
	/**
	 * The array is sized from "PostIts" only on a successful reply; a failed reply or a missing
	 * array leaves length zero, so the loop does nothing. An item that cannot be read stays a
	 * default ROPostIt, which keeps the other items at their positions.
	 */
	private static ROPostIt[] getPostIts(String jsonStr) {
		ROPostIt[] returnvalue = new ROPostIt[0];
		org.pribeno.ROJson roReturnData = new org.pribeno.ROJson(jsonStr);
		JSONArray joArray = new JSONArray();
		if (roReturnData.getSuccess() == true) {
			try {
				joArray = roReturnData.getData().getJSONArray("PostIts");
				returnvalue = new ROPostIt[joArray.length()];
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		for (int i = 0; i < joArray.length(); i++) {
			ROPostIt obj = new ROPostIt();
			JSONObject jo = new JSONObject();
			try {
				jo = joArray.getJSONObject(i);
				obj = parsePostItFromJSON(jo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			returnvalue[i] = obj;
		}
		return returnvalue;
	}

	private static ROPostIt[] parseJsonString(String json) {
		ROPostIt[] returnvalue = new ROPostIt[0];
		// An empty string, as returned without a network, gives an empty array without any
		// parsing.
		if (json.length() > 0) {
			returnvalue = getPostIts(json);
		}
		return returnvalue;
	}

	private static ROPostIt parsePostItFromJSON(JSONObject jo) {
		ROPostIt result = new ROPostIt();
		
		result.setJsonString(jo.toString());
		// Parses in the device's default time zone; the single s accepts seconds of any digit
		// count.
		SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:s");
		
		Date date = new Date();
		// Objects without Note come back as the default post-it with only the JSON string set.
		if (jo.has("Note") == true) {
			try {
				try {
					// A DateTime of date, then T, then time becomes date and time joined by a
					// space to fit the pattern. If parsing fails the date stays the current time,
					// but a missing DateTime throws JSONException to the outer catch and skips
					// setPostIt entirely.
					date = dateFormatGmt.parse(jo.getString("DateTime").replace('T', ' '));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}

				result.setPostIt(Integer.parseInt(jo.getString("ID")), Integer.parseInt(jo.getString("ContentID")), jo.getString("Note"), date, jo.getString("UserID"), jo.getString("Name"));
			} catch (JSONException e) {
				// missing fields leave the default post-it
			} catch (NumberFormatException e) {
				// non-numeric IDs leave the default post-it
			}
		}
		
		return result;
	}
	
	public String addPostIt(String userID, String contentID, String note) {
		String result = "-1";
		if(Utils.hasNetwork()) {
			Net net = Net.getInstance(this.holder);

			StringBuilder strBuilder = new StringBuilder();
			CommonHelpers.setHostUrl(holder, strBuilder, "PostIts/Add", net);
			net.setData("ContentID", contentID);
			net.setData("Note", note);
			String jsonStr = net.getDataWithAuth();
			ROJson roReturnData = new org.pribeno.ROJson(jsonStr);
			if (roReturnData.getSuccess() == true) {
				if (!roReturnData.getData().isNull("ID")) {
					try {
						result = roReturnData.getData().getString("ID");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return result;
	}
	
	public String getPostItStringByContentID(String contentID) {
		String result = "";
		if(Utils.hasNetwork()) {
			Net net = Net.getInstance(this.holder);
			StringBuilder strBuilder = new StringBuilder();
			CommonHelpers.setHostUrl(holder, strBuilder, "PostIts/GetByContentID", net);
			net.setData("ContentID", contentID);
			result = net.getDataWithAuth();
		}
		
		return result;
	}
	
	public ROPostIt[] getPostItsByContentID(String contentID) {
		ROPostIt[] returnvalue = new ROPostIt[0];	
		if(Utils.hasNetwork()) {		
			String json = getPostItStringByContentID(contentID);
			returnvalue = parseJsonString(json);		
		}
		return returnvalue;
	}
	
	/**
	 * Returns the reply's success flag, or false when there is no network.
	 */
	public boolean removePostIt(String postItID) {
		boolean result = false;
		if(Utils.hasNetwork()) {
			Net net = Net.getInstance(this.holder);

			StringBuilder strBuilder = new StringBuilder();
			CommonHelpers.setHostUrl(holder, strBuilder, "PostIts/Remove", net);
			net.setData("ID", postItID);
			String jsonStr = net.getDataWithAuth();
			ROJson roReturnData = new org.pribeno.ROJson(jsonStr);
			result = roReturnData.getSuccess();
		}
		
		return result;
	}
}
