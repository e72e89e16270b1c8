/*
 * A location's id, name and code, which default to -1 and empty strings. The setters are
 * protected, so only code in this package and subclasses can change them.
 */
package org.pribeno;

public class ROLocation
{	
	private int id = -1;
	private String name = "";
	private String code = "";
	
	protected void setId(int id)
	{
		this.id = id;
	}
	protected void setCode(String code)
	{
		this.code = code;
	}
	protected void setName(String name)
	{
		this.name = name;
	}
	public String getCode()	{return code;	}

	public int getID()	{ return id;	}

	public String getName()	{ return name;	}

}
