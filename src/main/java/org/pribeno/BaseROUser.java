/*
 * Mutable holder for a user's name, email, level, ids, password, last check date and payment
 * channel, with a getter and setter for each field and a clone method.
 */
package org.pribeno;

import java.util.Date;

public class BaseROUser implements Cloneable{
	protected String name;
	protected String email;
	protected String level;
	protected String id;
	protected String externalId;
	protected String password;
	protected Date lastCheckDate;
	protected String paymentChannel;
	
	/**
	 * Object.clone makes a shallow copy, so the copy and the original share one lastCheckDate Date
	 * object; a change to that Date through either one shows in both.
	 */
	public BaseROUser clone()throws CloneNotSupportedException{
        return (BaseROUser)super.clone();
	}
	
	public String getEmail() {
		return email;
	}
	
	public String getExternalId() {
		return externalId;
	}
	
	public String getId() {
		return id;
	}
	
	public Date getLastCheckDate() {
		return lastCheckDate;
	}
	
	public String getLevel() {
		return level;
	}
	
	public String getName() {
		return name;
	}
	
	public String getPassword() {
		return password;
	}
	
	public String getPaymentChannel() {
		return paymentChannel;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}
	
	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setLastCheckDate(Date lastCheckDate) {
		this.lastCheckDate = lastCheckDate;
	}
	
	public void setLevel(String level) {
		this.level = level;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	public void setPaymentChannel(String paymentChannel) {
		this.paymentChannel = paymentChannel;
	}
}
