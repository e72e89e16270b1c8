/*
 * Holds one clipboard item: title, author, texts, image and link addresses, several ids and a raw
 * JSON string. Protected setters fill it and public getters read it. Most setters act as guards: a
 * null or empty string, or an id of zero or less, is ignored, so the field keeps its default or
 * its earlier value.
 */
package org.pribeno.rodata;

public class ROClipBoardContent {
	/**
	 * Unlike the other text fields, this one has no initial value, so getDateTime returns null
	 * until setDateTime receives a non-null string.
	 */
	private String dateTime;

	public ROClipBoardContent(){};

	protected void   setClipBoardID(int clipboardID){

		// For example, after setClipBoardID(7), a call to setClipBoardID(0) or setClipBoardID(-3)
		// leaves the id at 7.
		if(clipboardID>0) this.clipboardID=clipboardID;
	}
	protected void   setSummary(String summary){
		
		// An empty or null summary cannot clear an earlier one; only a non-empty string replaces
		// it.
		if(summary!=null&&!summary.equals(""))
			this.summary=summary;
	}
	protected void   setHeight(int img_height){
		
		
			// There is no check here, so zero or negative sizes are stored as given.
			this.img_height=img_height;
	}
	
	protected void   setAuther(String contentAuther){
		
		if(contentAuther!=null&&!contentAuther.equals(""))
			this.contentAuther=contentAuther;
	}
	
	
	protected void   setID(int contentID){
		
		if(contentID>0)
			this.contentID=contentID;
	}
	
	protected void   setDateTime(String dateTime){
		
		// Only null is ignored; an empty string is stored.
		if(dateTime!=null)
			this.dateTime=dateTime;
	}
	protected void   setMemberID(int memberid){
		
		
			this.memberid=memberid;
	}
	
	protected void   setFulltext(String fulltext){
		
		if(fulltext!=null&&!fulltext.equals(""))
			this.fulltext=fulltext;
	}

	protected void   setOwnerID(int ownerID){
		
		if(ownerID>0)this.ownerID=ownerID;
	}
	
	protected void   setHighlight(String highlight){
		
			// Unlike the guarded text setters, this stores null or empty as given, so getHighlight
			// can return null.
			this.highlight=highlight;
	}
	
	protected void   setWidth(int img_width){
		
			this.img_width=img_width;
	}
	protected void   setImgURL(String imgURL){
		
		if(imgURL!=null&&!imgURL.equals(""))
			this.imgURL=imgURL;
	}
	protected void   setTitle(String contentTitle){
		
		if(contentTitle!=null&&!contentTitle.equals(""))
			this.contentTitle=contentTitle;
	}
	
	protected void   setURL(String URL){
		
		if(URL!=null&&!URL.equals(""))
			this.URL=URL;
	}
	
	protected void   setJsonstring(String jsonstring){
		
		this.jsonstring=jsonstring;
	}
	
	
	
	/**
	 * Returns the text stored by setSummary.
	 */
	public String getAbstract(){
		return this.summary;
	}

	public String getAuther(){
		return this.contentAuther;}

	public int getClipBoardID(){return this.clipboardID;}

	public String getDateTime(){return this.dateTime;}

	public String getFulltext(){return this.fulltext;}

	public int getHeight(){return this.img_height;}

	public String getHighlight(){
		return this.highlight;
	}

	public int getID(){
		return this.contentID;
	}

	public String getImgURL(){
		return this.imgURL;
	}
	public int getMemberID(){
		return this.memberid;
	}
	public int getOwnerID(){
		return this.ownerID;
	}
	public String getString(){
		return this.jsonstring;
	}
	public String getTitle(){
		return this.contentTitle;
		}
	public String getURL(){
		return this.URL;
	}
	public int getWidth(){
		return this.img_width;
	}
	

	
	private String contentTitle = "";
	private String imgURL= "";
	private String URL= "";

	private String contentAuther = "";

	private int clipboardID=0;
	private int contentID=0;

	private int ownerID=0;

	private String jsonstring="";
	private String fulltext="";
	private int memberid = 0;
	private String summary = "";
	private String highlight = "";
	private int img_height=0;
	private int img_width=0;
	

	


	
	
}
