/*
 * Plain holder for a user's name, id, social login flags and location and language codes. Strings
 * start as "" and the flags as false, so the getters return null only after a setter is given
 * null.
 */
package com.libs.utils;

public class UserInfo {
	 String name = "";
	 String id = "";
	 boolean loginGoogle=false;
	 boolean loginFB=false;

	 String gmail="";
	 String facebookID="";
	
	 String serverLocationCode="";	
	 String locationCode="";
	 String languageCode="";


	public String getFacebookID() {
		return facebookID;
	}
	public String getGmail() {
		return gmail;
	}
	public String getID() {
		return id;
	}
	public String getLanguageCode() {
		return languageCode;
	}
	public String getLocationCode() {
		return locationCode;
	}
	public String getName() {
		return name;
	}

	public String getServerLocationCode() {
		return serverLocationCode;
	}
	/**
	 * Together with isloginGoogle, reports only what the matching setisloginFB and
	 * setisloginGoogle calls stored; nothing here updates it automatically.
	 */
	public boolean isloginFB() {
		return loginFB;
	}

	public boolean isloginGoogle() {
		return loginGoogle;
	}

	public void setFacebookID(String facebookID) {
		this.facebookID = facebookID;
	}

	public void setGmail(String gmail) {
		this.gmail = gmail;
	}

	public void setID(String id) {
		this.id = id;
	}

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	public void setLocationCode(String locationCode) {
		this.locationCode = locationCode;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setServerLocationCode(String serverLocationCode) {
		this.serverLocationCode = serverLocationCode;
	}

	public void setisloginFB(boolean loginFB) {
		this.loginFB = loginFB;
	}

	public void setisloginGoogle(boolean loginGoogle) {
		this.loginGoogle = loginGoogle;
	}

	
	
}
