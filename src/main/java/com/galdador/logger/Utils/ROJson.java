/*
 * Turns a server reply of the form {success, errorMessage, data{errorCode}} into fields with
 * defaults: success false, message "", an empty data object and error code 0. Input rejected by
 * Validator gets a fixed network-error message instead. The static helpers read single fields and
 * return a default instead of throwing.
 */
package com.galdador.logger.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.libs.utils.Validator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ROJson {

	private boolean success = false;
	private String errorMessage = "";
	private JSONObject data;
	private String jsonstring = "";
	private int errorcode = 0;
	public boolean getSuccess() {
		return success;
	}

	public String getErrmsg() {
		return errorMessage;
	}

	public JSONObject getData() {
		return data;
	}

	public String getJsonString() {
		return jsonstring;
	}

	public int getErrorCode()
	{
		return errorcode;
	}

	public ROJson(String json) {

		data = new JSONObject();
		this.jsonstring = json;
		if(Validator.validate(json)){		
			JSONObject tmp = new JSONObject();
			try {
				// If parsing fails, tmp stays empty, so success stays false and errorMessage holds
				// the raw input.
				tmp =  new JSONObject(json);
			} catch (JSONException e) {
				errorMessage = json;
				e.printStackTrace();
			}
			if (tmp.has("success")) {
				try {
					// Parses the value's text, so "true" in any letter case gives true and any
					// other value gives false.
					success = Boolean.parseBoolean(tmp.getString("success"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (!success) {
					if (tmp.has("errorMessage")) {
						try {
							errorMessage = tmp.getString("errorMessage");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					

				}	
				// Skipped when "data" is missing or JSON null; if it is not an object,
				// getJSONObject throws and data stays empty.
				if(tmp.isNull("data") == false)
				{
					try {
						data = tmp.getJSONObject("data");
						if( data.has("errorCode"))
							errorcode = data.getInt("errorCode");
					} catch (JSONException e) {
						e.printStackTrace();
					}		
				}

			}
						

		}else{
			errorMessage = "網路連線中斷，請嘗試尋求穩定的訊號處再試一次";
		}
		
	}
	
	

	
	
	/**
	 * Collects every value of every object in the array, each object's values in its key order. On
	 * the first error it stops and returns what it has collected so far.
	 */
	public static List<String> getStringListData(JSONObject obj, String field) {
		List<String> list = new ArrayList<String>();
		JSONArray jsonArray = new JSONArray();
		try {
			jsonArray = obj.getJSONArray(field);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				Iterator it = jo.keys();
				
				while( it.hasNext() ){
					String key = (String) it.next();
					list.add(jsonArray.getJSONObject(i).getString(key));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		
		return list;
	}

	/**
	 * Returns 0 when the field is missing, null or not a number.
	 */
	public static int getIntData(JSONObject obj, String field) {
		int i = 0;
		if (checkData(obj, field)) {
			try {
				i = obj.getInt(field);
			} catch (JSONException e) {
				
			}
		}
		return i;
	}

	/**
	 * Returns "" when the field is missing or null, and null if getString throws.
	 */
	public static String getStringData(JSONObject obj, String field) {
		String s = "";
		if (checkData(obj, field)) {
			try {
				s = obj.getString(field);
			} catch (JSONException e) {
				return null;
			}
		}
		return s;
	}

	/**
	 * Returns null when the field is missing, null or not a number.
	 */
	public static Long getlongData(JSONObject obj, String field) {
		Long l = null;
		if (checkData(obj, field)) {
			try {
				l = obj.getLong(field);
			} catch (JSONException e) {

			}
		}
		return l;
	}

	public static boolean isFieldExist(JSONObject obj, String field) {
		return obj.has(field);
	}

	/**
	 * True when the field is present and not JSON null; the instance overload below applies the
	 * same test to the parsed data.
	 */
	public static boolean checkData(JSONObject obj, String field) {
		return obj.isNull(field) == false;
	}

	public boolean checkData(String field) {
		return data.has(field) && data.isNull(field) == false;
	}

}
