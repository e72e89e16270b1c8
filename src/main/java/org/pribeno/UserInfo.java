package org.pribeno;

/**
 * There are no setters; the fields are package-private, so only org.pribeno code can fill them. They
 * default to "" and false.
 */
public class UserInfo {

	String name = "";
	String id = "";
	boolean loginGoogle = false;
	boolean loginFB = false;

	String gmail = "";
	String facebookID = "";
	String serverLocationCode = "";
	String locationCode = "";
	String languageCode = "";
	
	public String getFacebookID(){ return facebookID; }
	
	public String getGmail(){ return gmail; }
	
	public String getID(){ return id; }
	
	public String getLanguageCode(){ return languageCode; }
	
	public String getLocationCode(){ return locationCode; }
	
	public String getName(){ return name; }
	
	public String getServerLocationCode(){ return serverLocationCode; }	
	
	public boolean isloginFB(){ return loginFB; }
	
	public boolean isloginGoogle(){ return loginGoogle; }
	
	
}
