/*
 * Fetches named text values from the server's Others/Get endpoint. getTermOfUse, getAboutUs,
 * getSlogan and getLogoUrl each pass a name to getData. getData sends the name with authentication
 * and returns the "Value" string from the response data.
 */
package org.pribeno;

import app.text.CommonHelpers;

import com.galdador.logger.Utils.Net;
import com.galdador.logger.Utils.Utils;
import com.galdador.util.ImplemetationHolder;

import org.json.JSONException;

public class MISC 
{
	ImplemetationHolder implementationHolder;
	public MISC(ImplemetationHolder implementationHolder)
	{
		this.implementationHolder = implementationHolder;
	}
	
	public String getTermOfUse()
	{
		return getData("TermOfUse");
	}
	
	/**
	 * Returns "" when there is no network, when the response is not successful, or when Value
	 * cannot be read. Callers cannot tell these cases apart from a value that really is empty.
	 */
	private String getData(String name)
	{
		if (Utils.hasNetwork())
		{
			ROJson rojson;
			String json;
			Net n = Net.getInstance(implementationHolder);
			StringBuilder urlString = new StringBuilder();				
			CommonHelpers.setHostUrl(implementationHolder, urlString, "Others/Get", n);
			n.setData("Name", name);
			json = n.getDataWithAuth();
			rojson = new ROJson(json);
			if (rojson.getSuccess()) 
			{
				try {
					return rojson.getData().getString("Value");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return "";
	}
	public String getAboutUs()
	{
		return getData("AboutUs");
	}
	public String getSlogan()
	{
		return getData("Slogan");
	}
	public String getLogoUrl()
	{
		return getData("Logo");
	}
	
	
}
