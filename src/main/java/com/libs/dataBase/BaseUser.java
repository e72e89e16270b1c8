/*
 * Abstract user model whose fields are all marked with Gson's @Expose, so a Gson built to exclude
 * fields without that annotation still writes and reads every one. Without @SerializedName, Gson
 * uses field names as JSON keys. The keys therefore follow the fields, not the accessors: getId
 * maps to "usrID", getLevel to "accountLevel", getUsrNickName to "nickname", and getExternalId to
 * "ExternalID".
 */
package com.libs.dataBase;

import com.google.gson.annotations.Expose;

import java.util.Date;

public abstract class BaseUser {

	@Expose
	private String usrID;

	@Expose
	private String name;

	@Expose
	private String nickname;

	@Expose
	private String password;

	
	@Expose
	private String paymentChannel;

	
	@Expose
	private String ExternalID;

	
	@Expose
	private String email;

	
	@Expose
	private String accountLevel;


	@Expose
	private String logginStatus;

	/**
	 * Protected rather than private, so subclasses can read and update it directly without the
	 * accessors.
	 */
	@Expose
	protected Date lastLoginCheckDate;

	public BaseUser() {
	}

	public String getEmail() {
		return email;
	}

	public String getExternalId() {
		return ExternalID;
	}

	public String getId() {
		return usrID;
	}

	public Date getLastLoginCheckDate() {
		return lastLoginCheckDate;
	}

	public String getLevel() {
		return accountLevel;
	}

	public String getLogginStatus() {
		return logginStatus;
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

	public String getUsrNickName() {
		return this.nickname;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setExternalId(String externalId) {
		this.ExternalID = externalId;
	}

	public void setId(String usrId) {
		this.usrID = usrId;
	}

	public void setLastLoginCheckDate(Date lastLoginCheckDate) {
		this.lastLoginCheckDate = lastLoginCheckDate;
	}

	public void setLevel(String accountLevel) {
		this.accountLevel = accountLevel;
	}

	
	public void setLogginStatus(String logginStatus) {
		this.logginStatus = logginStatus;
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

	public void setUsrNickName(String usrNickName) {
		this.nickname = usrNickName;
	}

}
