package org.pribeno.rodata;

import com.galdador.logger.Utils.BaseObject;

/** An image record of Others/GetImages, kept in the MaterialImages table. */
public class ROImage extends BaseObject {
	private String Author;
	private String DateTime;
	private String URL;
	private String Type;
	private String Status;
	private String UpateTime;
	private String ExpirationDate;
	private String Group;

	public String getAuthor() {
		return Author;
	}

	public void setAuthor(String author) {
		Author = author;
	}

	public String getDateTime() {
		return DateTime;
	}

	public void setDateTime(String dateTime) {
		DateTime = dateTime;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String url) {
		URL = url;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public String getUpateTime() {
		return UpateTime;
	}

	public void setUpateTime(String upateTime) {
		UpateTime = upateTime;
	}

	public String getExpirationDate() {
		return ExpirationDate;
	}

	public void setExpirationDate(String expirationDate) {
		ExpirationDate = expirationDate;
	}

	public String getGroup() {
		return Group;
	}

	public void setGroup(String group) {
		Group = group;
	}
}
