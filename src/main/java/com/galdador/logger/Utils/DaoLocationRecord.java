/*
 * Holds one location fix as a record for the BaseDao persistence layer. The Location constructor
 * copies the fix's readings into boxed fields but leaves the address empty, so it must be set
 * separately with setFd_adress. getId keys the record by its fix time, and getTableName gives the
 * table name. ColumnEnum lists the stored columns, each pairing a field name with a column name.
 */
package com.galdador.logger.Utils;

import android.location.Location;

public class DaoLocationRecord extends BaseDao {

	public int status;
	private String fd_adress;
	private Double fd_longitude;
	private Double fd_latitude; 
	private Double fd_altitude; 
	private String fd_provider; 
	private Float fd_speed;  
	private Float fd_bearing; 
	private Long fd_time;  
	private Float fd_accuracy; 

	private static final long serialVersionUID = 3922828864638437492L;

	public DaoLocationRecord() {
		
	}
	/**
	 * 快速由Location建立LocationRecord, 但不填地址
	 */
	public DaoLocationRecord(Location location) {
		// Location getters return primitives that are autoboxed here, so every numeric field of a
		// record built this way is non-null; the provider string is copied as returned.
		fd_accuracy  = location.getAccuracy(); 
		fd_altitude  = location.getAltitude();
		fd_bearing   = location.getBearing();
		fd_latitude  = location.getLatitude();
		fd_longitude = location.getLongitude();
		fd_provider  = location.getProvider();
		fd_speed     = location.getSpeed();
		fd_time      = location.getTime(); 
	}
	
	@Override
	public String getId() {
		// The fix time in epoch milliseconds, as decimal text, is the record id. A record made by
		// the no-argument constructor needs setFd_time before this call, or getFd_time() is null
		// and toString() throws.
		return getFd_time().toString();
	}
	
	@Override
	public String getTableName() {
		// The table name is the class's simple name, "DaoLocationRecord", so renaming the class
		// changes the table it maps to.
		return DaoLocationRecord.class.getSimpleName();
	}
	
	@Override
	public EColumnEnum[] getColumnEnums() {
		
		// values() returns a fresh array in declaration order on each call, so the column order
		// follows the constant order below.
		return ColumnEnum.values();
	}
	
	@Override
	public String getPKey() {
		return "";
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
	 * Each constant pairs a Java field name with a database column name. Here the two strings are
	 * identical and match the private field names exactly, spelling of fd_adress included, so
	 * reordering or renaming must keep both sides in step.
	 */
	public enum ColumnEnum implements EColumnEnum {
		FD_ADRESS
		("fd_adress", "fd_adress"),
		FD_LONGITUDE
		("fd_longitude", "fd_longitude"),
		FD_LATITUDE
		("fd_latitude", "fd_latitude"),
		FD_ALTITUDE
		("fd_altitude", "fd_altitude"),
		FD_PROVIDER
		("fd_provider", "fd_provider"),
		FD_SPEED
		("fd_speed", "fd_speed"),
		FD_BEARING
		("fd_bearing", "fd_bearing"),
		FD_TIME
		("fd_time", "fd_time"),
		FD_ACCURACY
		("fd_accuracy", "fd_accuracy"),
		;
		private String fieldName, DBColName;

		private ColumnEnum(String fieldName, String dBColName) {
			this.fieldName = fieldName;
			DBColName = dBColName;
		}

		@Override
		public String GetFieldName() {
			return this.fieldName;
		}

		@Override
		public String getDBColName() {
			return DBColName;
		};
	}

	@Override
	public String toString() {
		// Builds the text from the coordinate and motion fields only; the address and status are
		// not part of it.
		return "DaoLocationRecord [longitude=" + fd_longitude
				+ ", latitude=" + fd_latitude + ", altitude=" + fd_altitude
				+ ", provider=" + fd_provider + ", speed=" + fd_speed
				+ ", bearing=" + fd_bearing + ", time=" + fd_time
				+ ", accuracy=" + fd_accuracy + "]";
	}
	 
	
}
