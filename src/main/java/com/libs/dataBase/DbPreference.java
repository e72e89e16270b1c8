/*
 * Key/value row stored in the "Preference" table. ColumnEnum maps the key and value to the "Key"
 * and "Value" columns, and getPKey names "Key" as the primary-key column. Both fields carry
 * @Expose so they survive Gson serialization.
 */
package com.libs.dataBase;

import app.text.CommonHelpers;

import com.galdador.logger.Utils.BaseDao;
import com.google.gson.annotations.Expose;

public class DbPreference extends BaseDao {

	private static final long serialVersionUID = -7126159668137048154L;

	public DbPreference() {
	}

	@Override
	public EColumnEnum[] getColumnEnums() {
		return ColumnEnum.values();
	}

	/**
	 * Must match the database column of ColumnEnum.KEY; renaming one without the other breaks the
	 * key lookup.
	 */
	@Override
	public String getPKey() {
		return "Key";
	}

	public enum ColumnEnum implements EColumnEnum {
		
		KEY("Key", "Key"),
		VALUE("Value","Value");
		
		private String fieldName;
		private String DBColName;
		private ColumnEnum (String fieldName, String DBColName){
			this.fieldName=fieldName;
			this.DBColName = DBColName;
		}
		public String GetFieldName(){
			return fieldName;
		}
		public String getDBColName() {
			return DBColName;
		}
	}
	@Expose
	private String key;
	@Expose
	private String value;
	
	
	
	
	public String getKey() {
		return key;
	}




	public String getValue() {
		return value;
	}




	public void setKey(String key) {
		this.key = key;
	}




	public void setValue(String value) {
		this.value = value;
	}




	@Override
	public String getTableName() {
		
		return "Preference";
	}
	/**
	 * Reads through the getters, so a subclass that overrides them changes this output too.
	 */
	@Override
	public String toString() {
		return CommonHelpers.newBuilderFromString("DbPreference [key=").append(getKey()).append(", vale=")
				.append(getValue()).append("]").toString();
	}

}
