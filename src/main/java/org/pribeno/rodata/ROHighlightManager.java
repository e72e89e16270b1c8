/*
 * Calls the Highlights endpoints with authenticated requests to add, remove and fetch highlights
 * by ID, clipboard, content or user. Each fetch has two layers: a getHightlightString method
 * returning the raw reply, or an empty string offline, and a getHightlights method feeding that
 * reply through parseJsonString into getHightlights and parseHightlightFromJSON to build
 * ROHighlight objects. Every network method checks connectivity first and returns a default (empty
 * string, empty array, "-1" or false) when there is none.
 */
package org.pribeno.rodata;

import app.text.CommonHelpers;

import com.galdador.logger.Utils.Net;
import com.galdador.logger.Utils.Utils;
import com.galdador.util.ImplemetationHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.pribeno.ROJson;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ROHighlightManager {
	ImplemetationHolder holder;
	
	public ROHighlightManager(ImplemetationHolder holder){
		this.holder = holder;
	}

	/**
	 * Returns an empty array unless the reply is a success whose "Highlights" value is a string
	 * starting with "["; an element that is not an object leaves a default ROHighlight in its
	 * slot.
	 */
	private static ROHighlight[] getHightlights(ROJson json){
	    String key = "";
		JSONArray highArry = new JSONArray();
		JSONObject highJson = new JSONObject();
		ROHighlight[] final_result = new ROHighlight[0];
		
		if(json.getSuccess()){
			if( json.checkData("Highlights") )
			{
				try {
					key = json.getData().getString("Highlights");
				} catch (JSONException e) {
					e.printStackTrace();
				}
					
				if(key.indexOf("[")==0){
					try {
						highArry = new JSONArray(key);
						final_result = new ROHighlight[ highArry.length() ];
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
					
				for(int i=0; i< highArry.length(); i++){
					ROHighlight result = new ROHighlight();
					highJson = new JSONObject();
					try {
						highJson = highArry.getJSONObject(i);
						result = parseHightlightFromJSON( highJson );								
					} catch (JSONException e) {
						e.printStackTrace();
					}
						
					final_result[i] = result;

				}
			}
		}
		return final_result;
	}
	
	/**
	 * Fills a highlight only when the JSON has "Data", otherwise defaults come back. "Time" gets
	 * its "T" replaced by a space and is parsed in the default time zone, ignoring trailing text
	 * such as fractional seconds; an unparseable time keeps the current time. A missing Time, ID,
	 * ClipBoardID or ContentID throws JSONException, caught below, giving the default highlight;
	 * the three IDs must be numeric, as Integer.parseInt's NumberFormatException is caught neither
	 * here nor in getHightlights. The JSON string receives the same Data text.
	 */
	private static ROHighlight parseHightlightFromJSON( JSONObject json ){
		ROHighlight v_result = new ROHighlight();
		Date v_date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		try {
			
			if(json.has("Data")){
				try {
					String dateInString = json.getString("Time").replace('T', ' ');
					v_date = sdf.parse(dateInString);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}

				v_result.setHighlight( Integer.parseInt( json.getString("ID") ),
									   Integer.parseInt( json.getString("ClipBoardID") ),
									   Integer.parseInt( json.getString("ContentID") ),
									   json.getString("Data"),
									   v_date);
				v_result.setJsonString( json.getString("Data") );
			}
		
		} catch (JSONException e) {
		}
		
		return v_result;
	}
	
	private static ROHighlight[] parseJsonString( String json_string ){
        return getHightlights( new ROJson(json_string) );
	}
	
	/**
	 * Returns the new highlight's ID from the reply, or "-1" when offline or when the reply has no
	 * non-null ID.
	 */
	public String addHighlight(String clipboardid, String contentid, String data){
		String id = "-1";
		    
	    if(Utils.hasNetwork()){
	        Net net = Net.getInstance(holder);
	        StringBuilder url = new StringBuilder();
	        
	        // The endpoint path and the Net instance are handed to CommonHelpers.setHostUrl; the
	        // StringBuilder is not read again here.
	        CommonHelpers.setHostUrl(holder, url, "Highlights/Set", net);

	        net.setData("ClipBoardID", clipboardid );
	        net.setData("ContentID", contentid );
	        net.setData("Data", data );

	        ROJson json = new ROJson( net.getDataWithAuth() );
	        
	        if( !json.getData().isNull("ID") ){
				try {
					id = json.getData().getString("ID");
				} catch (JSONException e) {
					e.printStackTrace();
				}
	        }
	    }
	    
		return id;
	}
	
	public String getHightlightString(String ID){
		String json_string = "";
		
		
	    if(Utils.hasNetwork()){
	        Net net = Net.getInstance(holder);
	        StringBuilder url = new StringBuilder();
	        
	        CommonHelpers.setHostUrl(holder, url, "Highlights/GetByID", net);

	        net.setData("ID", ID );

	        json_string = net.getDataWithAuth();
	    }

		return json_string;
	}
	
	public String getHightlightStringByClipBoardID(String clipboardid){
		String json_string = "";
		
		
	    if(Utils.hasNetwork()){
	        Net net = Net.getInstance(holder);
	        StringBuilder url = new StringBuilder();
	        
	        CommonHelpers.setHostUrl(holder, url, "Highlights/GetByClipBoardID", net);

	        net.setData("ClipBoardID", clipboardid );

	        json_string = net.getDataWithAuth();
	    }

		return json_string;
	}
	
	public String getHightlightStringByContentID(String contentid){
		String json_string = "";
		
		
	    if(Utils.hasNetwork()){
	        Net net = Net.getInstance(holder);
	        StringBuilder url = new StringBuilder();
	        
	        CommonHelpers.setHostUrl(holder, url, "Highlights/GetByContentID", net);

	        net.setData("ContentID", contentid );

	        json_string = net.getDataWithAuth();
	    }

		return json_string;
	}
	
	public String getHightlightStringByUserID(String userid){
		String json_string = "";
		
		
	    if(Utils.hasNetwork()){
	        Net net = Net.getInstance(holder);
	        StringBuilder url = new StringBuilder();
	        
	        CommonHelpers.setHostUrl(holder, url, "Highlights/GetByUserID", net);

	        net.setData("UserID", userid );

	        json_string = net.getDataWithAuth();
	    }

		return json_string;
	}
	
	public ROHighlight[] getHightlightsByClipBoardID(String clipboardid){
        ROHighlight [] highlight = new ROHighlight[0];
        
        // Offline this returns the empty array without a request; each of the four list getters
        // follows the same shape.
        if(Utils.hasNetwork())
            highlight = parseJsonString( getHightlightStringByClipBoardID(clipboardid) );
        
        return highlight;
	}
	
	public ROHighlight[] getHightlightsByContentID(String contentid){
        ROHighlight [] highlight = new ROHighlight[0];
        
        if(Utils.hasNetwork())
            highlight = parseJsonString( getHightlightStringByContentID(contentid) );
        
        return highlight;
	}
	
	public ROHighlight[] getHightlightsByID(String id){
        ROHighlight [] highlight = new ROHighlight[0];
        
        if(Utils.hasNetwork())
            highlight = parseJsonString( getHightlightString(id) );
        
        return highlight;
	}
	
	public ROHighlight[] getHightlightsByUserID(String userid){
        ROHighlight [] highlight = new ROHighlight[0];
        
        if(Utils.hasNetwork())
            highlight = parseJsonString( getHightlightStringByUserID(userid) );
        
        return highlight;
	}
	
	/**
	 * True only when the reply's success flag is set; offline returns false without a request.
	 */
	public boolean removeHighlight(String id){
		boolean result = false;

		if(Utils.hasNetwork()){
	        Net net = Net.getInstance(holder);
	        StringBuilder url = new StringBuilder();
	        
	        CommonHelpers.setHostUrl(holder, url, "Highlights/Remove",net);

	        net.setData("ID", id );

	        ROJson json = new ROJson( net.getDataWithAuth() );

	        if(json.getSuccess()){
	        	result = true;
	        }
		}

		return result;
	}
}
