/*
 * Derives server addresses, storage directory paths, fixed timeouts and file names from the
 * variable store of the holder it is given. getDomain returns the REST host URL and getHost
 * returns the store's domain.
 */
package com.galdador.logger.Utils;

import app.text.CommonHelpers;

public class ROConfig {
	
	/**
	 * Leaves holder null, so every method that reads holder throws NullPointerException unless
	 * holder is set elsewhere.
	 */
	protected ROConfig() {
		
	}
	
	public boolean debug = true;
	ImplemetationHolder holder;
	public ROConfig(ImplemetationHolder holder) {
		this.holder = holder;
	}
	public String getDomain(){
		
		return holder.getVariableStore().getRestHostUrl();
	}
	public String getHost(){
		return holder.getVariableStore().getDomain();
	}
	
	public String getRootDirectory() {
		// Example: a root directory of "app" gives "/app/", and getSourceDirectory then gives
		// "/app/Sources/".
		return CommonHelpers.newBuilderFromString("/").append(holder.getVariableStore().getRootDirectory()).append("/").toString();
		
		
	}
	
	public String getSourceDirectory() {
		return getRootDirectory() + "Sources/";
	}
	public String getSectionDirectory() {
		return getRootDirectory() + "Sections/";
	}
	public String getContentDirectory() {
		return getRootDirectory() + "Contents/";
	}
	
	public String getUserOfflineDirectory() {
		return getRootDirectory() + "OfflineData/";
	}
	/**
	 * Returns the same path as getUserOfflineDirectory.
	 */
	public String getSectionOfflineDirectory() {
		return getRootDirectory() + "OfflineData/";
	}
	/**
	 * Default Config
	 */
	private int timeoutConnection = 30000;
	
	private int timeoutSocket = 30000;

	public int getTimeoutConnection() {
		return timeoutConnection;
	}

	public int getTimeoutSocket() {
		return timeoutSocket;
	}

	
	

	public String getTokenName() {
		return "OAuthToken.txt";
	}

	public String getLogFileName() {
		return "ROUserLog.txt";

	}
}
