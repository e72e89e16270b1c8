/*
 * Pairs a title with a content id, both empty until the protected setters fill them.
 */
package org.pribeno.rodata;

public class RORelatedContent {

	private String title;
	private String contentid;
	
	public RORelatedContent() {
		title = "";
		contentid = "";
	}

	protected void setContentID(String str) {
		contentid = str;
	}

	protected void setTitle(String str) {
		title = str;
	}
	
	public String getContentID() {
		return contentid;
	}
	
	public String getTitle() {
		return title;
	}
	
}
