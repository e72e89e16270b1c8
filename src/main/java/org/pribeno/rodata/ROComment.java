/*
 * Holds one comment's ID, sender ID, sender name, message text and source JSON, all as strings
 * that start empty. The setters are protected, so only classes in this package or subclasses can
 * fill it, while every getter is public.
 */
package org.pribeno.rodata;

public class ROComment {

	
	private String id = "";
	private String fromId = "";
	private String fromName = "";
	private String message = "";
	private String jsonstring = "";
	
	protected void setFromID(String aFromId)
	{
		fromId	= aFromId;
	}
	
	protected void setFromName(String aFromName)
	{
		fromName	= aFromName;
	}
	
	protected void setID(String aId)
	{
		id	= aId;
	}
	
	protected void setJSONString(String aJsonstring)
	{
		jsonstring	= aJsonstring;
	}
	
	protected void setMessage(String aMessage)
	{
		message		= aMessage;
	}
	
	public String getFromID()
	{
		return fromId;
	}
	
	public String getFromName()
	{
		return fromName;
	}
	
	public String getID()
	{
		return id;
	}
	
	public String getJSONString()
	{
		return jsonstring;
	}
	
	public String getMessage()
	{
		return message;
	}
	
}
