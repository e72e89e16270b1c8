/*
 * Holds one advertisement record as strings: ad type, image address, link address, issued id and
 * member id, plus a raw JSON string. The setters store values as given with no checks, so each
 * field is null until its setter runs.
 */
package org.pribeno.rodata;

import com.galdador.logger.Utils.BaseObject;

public class ADBlock extends BaseObject{
	private String adType;
	private String imageUrl;
	private String issuedId;
	private String jsonstring;
	public String getAdType() {
		return adType;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public String getIssuedId() {
		return issuedId;
	}
	public String getJsonstring() {
		return jsonstring;
	}
	public String getLinkUrl() {
		return linkUrl;
	}
	public String getMemberID() {
		return memberID;
	}
	public void setAdType(String adType) {
		this.adType = adType;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public void setIssuedId(String issuedId) {
		this.issuedId = issuedId;
	}
	public void setJsonstring(String jsonstring) {
		this.jsonstring = jsonstring;
	}
	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}
	public void setMemberID(String memberID) {
		this.memberID = memberID;
	}
	/**
	 * These two fields are declared after the accessors that use them; field order in Java does
	 * not affect this.
	 */
	private String linkUrl;
	private String memberID;


}
