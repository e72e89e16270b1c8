package com.galdador.logger.Utils;

/** A product the store sells (Product/GetAll), keyed by its id; PlayPrice is the price the store shows. */
public class ROProduct extends BaseObject {
	private String ExtProductID;
	private String CreateTime;
	private String OnShelfTime;
	private String ProductName;
	private String Status;
	private String UpdateTime;
	private int RefPrice;
	private String RefDurationType;
	private int RefDurationValue;
	private String PlayPrice;

	public String getExtProductID() {
		return ExtProductID;
	}

	public void setExtProductID(String extProductID) {
		ExtProductID = extProductID;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public String getOnShelfTime() {
		return OnShelfTime;
	}

	public void setOnShelfTime(String onShelfTime) {
		OnShelfTime = onShelfTime;
	}

	public String getProductName() {
		return ProductName;
	}

	public void setProductName(String productName) {
		ProductName = productName;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public String getUpdateTime() {
		return UpdateTime;
	}

	public void setUpdateTime(String updateTime) {
		UpdateTime = updateTime;
	}

	public int getRefPrice() {
		return RefPrice;
	}

	public void setRefPrice(int refPrice) {
		RefPrice = refPrice;
	}

	public String getRefDurationType() {
		return RefDurationType;
	}

	public void setRefDurationType(String refDurationType) {
		RefDurationType = refDurationType;
	}

	public int getRefDurationValue() {
		return RefDurationValue;
	}

	public void setRefDurationValue(int refDurationValue) {
		RefDurationValue = refDurationValue;
	}

	public String getPlayPrice() {
		return PlayPrice;
	}

	public void setPlayPrice(String playPrice) {
		PlayPrice = playPrice;
	}
}
