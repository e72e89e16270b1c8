/*
 * Holds one clipboard member's name, numeric user ID and Facebook ID, set all together by
 * setClipBoardMember and read through its getters.
 */
package org.pribeno.rodata;

public class ROClipBoardMember
{
	public String	name="";
	public int id=0;
	private String facebookID = "";
	
	public String getName()
	{
		return this.name;
	}
	
	public int getUserID()
	{
		return this.id;
	}
	
	public String getaFacebookID()
	{
		return this.facebookID;
	}
	
	public void setClipBoardMember(String aName, int aUserID, String aFacebookID)
	{
		this.name	= aName;
		this.id	= aUserID;
		this.facebookID = aFacebookID;
	}
}
