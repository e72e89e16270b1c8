/*
 * Builds app file paths from the root directory held in implementationHolder's variable store, and
 * supplies fixed file names, host values and timeouts. Both timeouts are 30000 and have no setter.
 * The protected constructor leaves implementationHolder null.
 */
package com.libs.utils;

import app.text.CommonHelpers;

public class ROConfig {

	private int timeoutConnection = 30000;
	private int timeoutSocket = 30000;

	public boolean debug = true;
	ImplemetationHolder implementationHolder;

	protected ROConfig() {

	}
	public ROConfig(ImplemetationHolder implementationHolder){
		this.implementationHolder = implementationHolder;
	}

	public String getContentDirectory(){
		return getRootDirectory() + "Contents/";
	}

	/**
	 * Returns the store's REST host URL, while getHost returns the store's domain.
	 */
	public String getDomain(){
		return implementationHolder.getVariableStore().getRestHostUrl();
	}
	public String getHost(){
		return implementationHolder.getVariableStore().getDomain();}
	public String getLogFileName(){ return "ROUserLog.txt";}
	public String getRootDirectory(){
		// Wraps the stored root in slashes, so a root of "app" gives "/app/" and
		// getContentDirectory gives "/app/Contents/".
		return CommonHelpers.newBuilderFromString("/").append(implementationHolder.getVariableStore().getRootDirectory()).append("/").toString();

	}
	public String getSectionDirectory(){ return getRootDirectory() + "Sections/";}
	public String getSectionOfflineDirectory(){return getRootDirectory() + "OfflineData/";}
	public String getSourceDirectory(){ return getRootDirectory() + "Sources/";}
	public int getTimeoutConnection() {
		return timeoutConnection;
	}
	public int getTimeoutSocket() {
		return timeoutSocket;
	}
	public String getTokenName(){ return "OAuthToken.txt";}

	/**
	 * Resolves to the same path as getSectionOfflineDirectory.
	 */
	public String getUserOfflineDirectory(){return getRootDirectory() + "OfflineData/";}
}
