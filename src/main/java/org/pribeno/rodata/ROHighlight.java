/*
 * Holds one highlight: its ID, clipboard ID, content ID, data text, time and a JSON string,
 * defaulting to zeros, empty strings and the creation time.
 */
package org.pribeno.rodata;

import java.util.Date;

public class ROHighlight {
	private int clipboardid;
    private int id;
    private int contentid;
    private String data;
    private Date datetime;
    private String jsonstring;
    
    public ROHighlight(){
    	jsonstring = "";
    	clipboardid = 0;
    	contentid = 0;
    	id = 0;
    	data = "";
    	datetime = new Date();

    }
    
    /**
     * Sets every field except the JSON string, which only setJsonString, visible to the package
     * and subclasses, changes.
     */
    public void setHighlight(int idn,
    						int clipboardidn,
    						int contentidn,
    						String datan,
    						Date datetimen){
    	
        id = idn;
    	clipboardid = clipboardidn;
    	contentid = contentidn;
    	data = datan;
    	datetime = datetimen;

    }
   
    protected void setJsonString( String str ){
        jsonstring = str;
    }
    
    public int getClipBoardID(){
    	return clipboardid;
    }
    
    public int getContentID(){
    	return contentid;
    }
    
    public String getData(){
    	return data;
    }

    public Date getDateTime(){
    	return datetime;
    }

    public int getID(){
    	return id;
    }
    
    public String getJsonString(){
    	return jsonstring;
    }

}
