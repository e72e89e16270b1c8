/*
 * Plain user record with string fields and accessors. clone returns a shallow copy through
 * Object.clone, which works only because the class implements Cloneable. The copy shares the same
 * String references, which is harmless since Strings are immutable, so setters on the copy leave
 * the original unchanged.
 */
package com.libs.dataBase;

public class BaseROUser implements Cloneable {
	
	protected String id;
	protected String externalId;			
	protected String name;
	protected String paymentChannel;
	protected String level;
	protected String email;

	public BaseROUser() {
	}
	
	@Override
	public BaseROUser clone() throws CloneNotSupportedException{
		return (BaseROUser) super.clone();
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

	public String getLevel() {
		return level;
	}

	public String getName() {
		return name;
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

	public void setLevel(String level) {
		this.level = level;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPaymentChannel(String paymentChannel) {
		this.paymentChannel = paymentChannel;
	}

	
	
	

}
