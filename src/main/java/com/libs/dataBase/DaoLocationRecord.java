/*
 * Database record for one device location fix. The Location constructor copies each reading into
 * boxed fields, leaving the address empty until its setter is called. ColumnEnum lists the nine
 * persisted columns. The table is named after the class, and the id is the fix time as text. The
 * public status field is not among the listed columns.
 */
package com.libs.dataBase;

import app.text.CommonHelpers;

import android.location.Location;

import com.galdador.logger.Utils.BaseDao;

public class DaoLocationRecord extends BaseDao {

	private static final long serialVersionUID = 3922828864638437492L;

	/**
	 * Each field name equals its column name. getColumnEnums returns the constants in the declared
	 * order.
	 */
	public enum ColumnEnum implements EColumnEnum {
		FD_ADRESS("fd_adress", "fd_adress"),
		FD_LONGITUDE("fd_longitude", "fd_longitude"),
		FD_LATITUDE("fd_latitude", "fd_latitude"),
		FD_ALTITUDE("fd_altitude", "fd_altitude"),
		FD_PROVIDER("fd_provider", "fd_provider"),
		FD_SPEED("fd_speed", "fd_speed"),
		FD_BEARING("fd_bearing", "fd_bearing"),
		FD_TIME("fd_time", "fd_time"),
		FD_ACCURACY("fd_accuracy", "fd_accuracy");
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
	@Override
	public EColumnEnum[] getColumnEnums() {
		return ColumnEnum.values();
	}
	/**
	 * fd_time must be set first: a record built with the no-arg constructor and no setFd_time call
	 * throws NullPointerException here. A time of 1234 gives id "1234". Two fixes with the same
	 * time share an id, so parseDaoMap keeps only the first of them.
	 */
	@Override
	public String getId() 
	{
		return this.getFd_time().toString();
	}
	@Override
	public String getPKey() {
		return "";
	}
	@Override
	public String getTableName() {
		// The table name comes from the class's simple name, so renaming the class also changes
		// the table it maps to.
		return DaoLocationRecord.class.getSimpleName();
	}
	
	private String fd_adress;
	private Double fd_longitude;
	private Double fd_latitude;
	private Double fd_altitude;
	private String fd_provider;
	private Float fd_speed;
	private Float fd_bearing;
	private Long fd_time;
	private Float fd_accuracy;
	
	public int status;
	public DaoLocationRecord() {
	}
	
	/**
	 * l must not be null. Location's getters return primitives, which are autoboxed into the
	 * fields; fd_adress is left null.
	 */
	public DaoLocationRecord(Location l) {
		
		this.fd_accuracy = l.getAccuracy();
		this.fd_altitude = l.getAltitude();
		this.fd_bearing = l.getBearing();
		this.fd_latitude = l.getLatitude();
		this.fd_longitude = l.getLongitude();
		this.fd_provider = l.getProvider();
		this.fd_speed = l.getSpeed();
		this.fd_time = l.getTime();
	}
	
	
	public Float getFd_accuracy() {
		return fd_accuracy;
	}
	public String getFd_adress() {
		return fd_adress;
	}
	public Double getFd_altitude() {
		return fd_altitude;
	}
	public Float getFd_bearing() {
		return fd_bearing;
	}
	public Double getFd_latitude() {
		return fd_latitude;
	}
	public Double getFd_longitude() {
		return fd_longitude;
	}
	public String getFd_provider() {
		return fd_provider;
	}
	
	public Float getFd_speed() {
		return fd_speed;
	}
	public Long getFd_time() {
		return fd_time;
	}
	public void setFd_accuracy(Float fd_accuracy) {
		this.fd_accuracy = fd_accuracy;
	}
	public void setFd_adress(String fd_adress) {
		this.fd_adress = fd_adress;
	}
	public void setFd_altitude(Double fd_altitude) {
		this.fd_altitude = fd_altitude;
	}
	public void setFd_bearing(Float fd_bearing) {
		this.fd_bearing = fd_bearing;
	}
	public void setFd_latitude(Double fd_latitude) {
		this.fd_latitude = fd_latitude;
	}
	public void setFd_longitude(Double fd_longitude) {
		this.fd_longitude = fd_longitude;
	}
	public void setFd_provider(String fd_provider) {
		this.fd_provider = fd_provider;
	}
	
	public void setFd_speed(Float fd_speed) {
		this.fd_speed = fd_speed;
	}
	public void setFd_time(Long fd_time) {
		this.fd_time = fd_time;
	}
	
	
	/**
	 * Leaves out fd_adress and status.
	 */
	@Override
	public String toString() {
		return CommonHelpers.newBuilderFromString("DaoLocationRecord [longitude=")
				.append(fd_longitude).append(", latitude=").append(fd_latitude).append(", altitude=")
				.append(fd_altitude).append(", provider=").append(fd_provider).append(", speed=").append(fd_speed)
				.append(", bearing=").append(fd_bearing).append(", time=").append(fd_time).append(", accuracy=")
				.append(fd_accuracy).append("]").toString();
	}
	
	
	
	
}
