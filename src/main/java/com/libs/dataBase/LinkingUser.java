/*
 * BaseUser subclass with login outcome codes 1 to 3; getUser returns null here.
 */
package com.libs.dataBase;

public class LinkingUser extends BaseUser {

	public LinkingUser() {
	}

	public final static int LoginComplete = 1;
	public final static int LoginError = 2;
	public final static int LoginCancel = 3;
	
	public LinkingUser getUser(){
		
		return null;
	}
	
}
