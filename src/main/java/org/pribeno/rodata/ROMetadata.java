/*
 * Holds like, dislike, share and click counts, two like flags, a like status, keywords, related
 * contents and the source JSON. The constructor zeroes the numbers, clears the flags and sets
 * empty arrays and an empty string. Setters are protected, so only this package or subclasses fill
 * it.
 */
package org.pribeno.rodata;

public class ROMetadata {

	private boolean islike;
	private boolean canlike;
	private int likestatus;
	private int like;
	private int dislike;
	private int share;
	private int click;
	private String[] keywords;
	private RORelatedContent[] relatedcontents;
	private String jsonstring;

	public ROMetadata() {
		islike = false;
		canlike = false;
		likestatus = 0;
		like = 0;
		dislike = 0;
		share = 0;
		click = 0;
		// Empty arrays rather than null let callers loop over keywords and related contents
		// without a null check.
		keywords = new String[0];
		relatedcontents = new RORelatedContent[0];
		jsonstring = "";
	}

	protected void setClick(int n) {
		click = n;
	}

	protected void setJsonString(String str) {
		jsonstring = str;
	}

	protected void setCanlike(boolean b) {
		canlike = b;
	}

	protected void setKeywords(String[] objStrArray) {
		keywords = objStrArray;
	}

	protected void setRelatedcontents(RORelatedContent[] objContentArray) {
		relatedcontents = objContentArray;
	}

	protected void setDisLike(int n) {
		dislike = n;
	}

	protected void setIslike(boolean b) {
		islike = b;
	}

	protected void setLike(int n) {
		like = n;
	}

	protected void setLikeStatus(int n) {
		likestatus = n;
	}

	protected void setShare(int n) {
		share = n;
	}

	public boolean getCanlike() {
		return canlike;
	}

	public int getClick() {
		return click;
	}

	public int getDisLike() {
		return dislike;
	}

	public boolean getIslike() {
		return islike;
	}

	public String getJsonString() {
		return jsonstring;
	}

	/**
	 * Returns the stored array itself, so changes made by the caller alter this object.
	 */
	public String[] getKeywords() {
		return keywords;
	}

	public int getLike() {
		return like;
	}

	public int getLikeStatus() {
		return likestatus;
	}

	public RORelatedContent[] getRelatedcontents() {
		return relatedcontents;
	}

	public int getShare() {
		return share;
	}

}
