/*
 * Holds one post-it note with its id, content id, text, time, user id, user name and source JSON.
 * New instances have zero ids, empty strings and their creation time; setPostIt replaces all six
 * data fields at once.
 */
package org.pribeno.rodata;

import java.util.Date;

public class ROPostIt {

	private int contentid;
	private int id;
	private String note;
	private Date datetime;
	private String userid;
	private String jsonstring;
	private String name;
	
	public ROPostIt() {
		contentid = 0;
		id = 0;
		note = "";
		userid = "";
		datetime = new Date();
		jsonstring = "";
		name = "";
	}

	protected void setJsonString(String str) {
		jsonstring = str;
	}

	public int getContentID() {
		return contentid;
	}

	public Date getDateTime() {
		return datetime;
	}

	public int getID() {
		return id;
	}

	public String getJsonString() {
		return jsonstring;
	}

	public String getName() {
		return name;
	}

	public String getNote() {
		return note;
	}

	public String getUserID() {
		return userid;
	}

	/**
	 * Leaves jsonstring unchanged; that is set separately.
	 */
	public void setPostIt(int id, int contentid, String note, Date dt, String userid, String name) {
		this.id = id;
		this.contentid = contentid;
		this.note = note;
		datetime = dt;
		this.userid = userid;
		this.name = name;
	}
}
