/*
 * Serializable value object describing a source by id, name, parent id, type, image and an int
 * pro, with plain accessors; every String field starts empty and pro starts at zero, so an unset
 * field reads as "" rather than null.
 */
package com.libs.dataBase;

import java.io.Serializable;

public class ROSource implements Serializable{
	private String sourceID = "";
	private String sourceName = "";
	private String parentID = "";
	private String type = "";
	private String img = "";
	private int pro = 0;

	public String getSourceID(){
		return sourceID;
	}
	public void setSourceID(String sourceID){
		this.sourceID = sourceID;
	}
	public String getSourceName(){
		return sourceName;
	}
	public void setSourceName(String sourceName){
		this.sourceName = sourceName;
	}
	
	public String getParentID(){
		return parentID;
	}
	public void setParentID(String parentID){
		this.parentID = parentID;
	}
	public String getType(){
		return type;
	}
	public void setType(String type){
		this.type = type;
	}
	public String getImg(){
		return img;
	}
	public void setImg(String img){
		this.img = img;
	}
	public int getPro() {
		return pro;
	}
	public void setPro(int pro) {
		this.pro = pro;
	}
}
