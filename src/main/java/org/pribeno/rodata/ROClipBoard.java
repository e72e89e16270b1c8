/*
 * Holds a clipboard's owner, name and id, which setROClipBoard sets together. It also holds a JSON
 * string that only this package or subclasses can set. Every field starts empty rather than null.
 */
package org.pribeno.rodata;

public class ROClipBoard {
	private String owner="";
	private String name="";
	private String id="";
	private String jsonstring=""; 
	public ROClipBoard(){};
	public void setROClipBoard(String owner,String name,String id)
	{
		this.owner=owner;
		this.name=name;
		this.id=id;
	}
	protected void setJsonstring(String jsonstring) {
		this.jsonstring = jsonstring;
	}
	
	public String getID()
	{
		return this.id;
	}
	public String getName()
	{
		return this.name;
	}
	public String getOwner()
	{
		return this.owner;
	}
	public String getString()
	{
		return this.jsonstring;
	}
}
