/*
 * Holds a user's ID, name and Facebook ID, all starting empty; only the package and subclasses can
 * set them, while anyone can read them.
 */
package org.pribeno.rodata;

public class ROSkip {
	private String userid = "";
	private String name = "";
	private String facebookid = "";

	protected void setUserID(String id) {
		this.userid = id;
	}

	protected void setName(String name) {
		this.name = name;
	}

	protected void setFacebookID(String id) {
		this.facebookid = id;
	}

	public String getUserID() {
		return this.userid;
	}

	public String getName() {
		return this.name;
	}

	public String getFacebookID() {
		return this.facebookid;
	}
}
