/*
 * Holds one clipboard invite: the invite id, the invited user's id and name, and the clipboard's
 * id and name, all as strings. Protected setters store values as given, even null, so only this
 * package or subclasses fill it. Public getters read it, and unset fields return empty strings.
 */
package org.pribeno.rodata;

public class ROClipBoardInvite {
	
	private String userID = "";
	private String clipBoardID = "";
	private String userName = "";
	private String id = "";
	private String clipBoardName="";
	
	public ROClipBoardInvite(){};
	
	protected void setClipBoardID(String clipBoardID)
	{
		this.clipBoardID=clipBoardID;
	}
	protected void setClipBoardName(String clipBoardName)
	{
		this.clipBoardName=clipBoardName;
	}
	
	
	protected void setID(String id)
	{
		this.id=id;
	}
	
	protected void setUserID(String userID)
	{
		this.userID = userID;
	}
	
	protected void setUserName(String userName)
	{
		this.userName = userName;
	}
	
	public String getClipBoardID()
	{
		return this.clipBoardID;
	}
	
	public String getClipBoardName()
	{
		return this.clipBoardName;
	}
	
	public String getID()
	{
		return this.id;
	}
	
	public String getUserID()
	{
		return this.userID;
	}
	
	public String getUserName()
	{
		return this.userName;
	}
	
}
