/*
 * Server calls for locations. changeLocation sends a code to User/ChangeLocation and returns the
 * response's success flag. getLocations fetches Locations/GetAll and turns each entry of the
 * Locations array into an ROLocation through parseLocationFromJSON. With no network they return
 * false or an empty array.
 */
package org.pribeno;

import app.text.CommonHelpers;

import com.galdador.logger.Utils.Net;
import com.galdador.logger.Utils.Utils;
import com.galdador.util.ImplemetationHolder;
import com.libs.utils.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ROLocationManager
{
	ImplemetationHolder implementationHolder;
	public ROLocationManager(ImplemetationHolder implementationHolder)
	{
		this.implementationHolder = implementationHolder;
	}
	
	public boolean changeLocation(String code)
	{
		boolean ret = false;
		if (Utils.hasNetwork())
		{
			ROJson rojson;
			Net n = Net.getInstance(implementationHolder);
			StringBuilder urlString = new StringBuilder();				
			CommonHelpers.setHostUrl(implementationHolder, urlString, "User/ChangeLocation", n);
			n.setData("Code", code);
			rojson = new ROJson(n.getDataWithAuth());
			// False means either that there was no network or that the server did not report
			// success.
			ret = rojson.getSuccess();
		}		
		return ret;
	}
	
	public ROLocation[] getLocations()
	{
		ROLocation[] data = new ROLocation[0];
		if(Utils.hasNetwork())
		{
			Net n = Net.getInstance(implementationHolder);			
			n.setUrl(implementationHolder.getROConfig().getHost() + "Locations/GetAll/");
			String json = n.postDataWithAuth();			
			ROJson rojson = new ROJson(json);
			if (rojson.getSuccess() && rojson.checkData("Locations"))
			{
				JSONArray a = new JSONArray();
				JSONObject j = new JSONObject();
				try 
				{
					// Locations is read as a string and parsed as an array. If that fails, "a"
					// stays empty and data keeps zero length, so the loop does not run.
					a = new JSONArray(rojson.getData().getString("Locations"));
					data = new ROLocation[a.length()];
				}
				catch(JSONException e) 
				{				
					DebugLog.Log("getInvitation", CommonHelpers.newBuilderFromString("json:").append(rojson.toString()).append(" errmsg:").append(e.toString()).toString());
					e.printStackTrace();
				}
				for(int i =0; i<a.length(); i++)
				{
					// If getJSONObject fails, j still holds the previous element, or the first
					// empty object, and that is parsed in its place.
					data[i] = new ROLocation();
					try	{
						j = a.getJSONObject(i);
					}catch(JSONException e)	{
						e.printStackTrace();
					}
					data[i] = parseLocationFromJSON(j);
				}
			}
		}
		return data;
	}
	
    /**
     * Copies ID, Name and Code when present, and missing keys keep the ROLocation defaults. The ID
     * is read as a string and passed to Integer.parseInt, so "12" gives 12.
     */
    private static ROLocation parseLocationFromJSON(JSONObject jclipboard) 
    {
    	ROLocation data = new ROLocation();
    	if(jclipboard.has("ID"))
    	{
    		try{data.setId(Integer.parseInt(jclipboard.getString("ID")));} catch (JSONException e) {DebugLog.Log("jclipboard.has(ID)", CommonHelpers.newBuilderFromString("json:").append(jclipboard.toString()).append(" errmsg:").append(e.toString()).toString());e.printStackTrace();}
    	}
    	if(jclipboard.has("Name"))
    	{
    		try{data.setName(jclipboard.getString("Name"));} catch (JSONException e) {DebugLog.Log("jclipboard.has(Name)", CommonHelpers.newBuilderFromString("json:").append(jclipboard.toString()).append(" errmsg:").append(e.toString()).toString());e.printStackTrace();}
    	}
    	if(jclipboard.has("Code"))
    	{
    		try{data.setCode(jclipboard.getString("Code"));} catch (JSONException e) {DebugLog.Log("jclipboard.has(Code)", CommonHelpers.newBuilderFromString("json:").append(jclipboard.toString()).append(" errmsg:").append(e.toString()).toString());e.printStackTrace();}            	
    	}
        return data;
    }
    
	
}
