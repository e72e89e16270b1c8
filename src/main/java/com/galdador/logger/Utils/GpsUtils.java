/*
 * Helpers for GPS positions. isBetterLocation decides whether a candidate fix should replace the
 * current one, based on time gap, accuracy and provider. The bearing methods give compass bearings
 * in degrees from latitudes and longitudes in degrees. gps2meters gives great-circle distance on a
 * sphere. The Location and DaoLocationRecord overloads unpack coordinates and delegate to the
 * double versions.
 */
package com.galdador.logger.Utils;

import static java.lang.Math.PI;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.round;
import static java.lang.Math.sin;

import android.location.Location;

public class GpsUtils {
	private static final int TWO_MINUTES = 1000 * 60 * 2; 
	
	/**
	 * loc1 is the candidate and loc2 the current fix. A fix over two minutes newer always wins,
	 * and one over two minutes older always loses. Otherwise the candidate wins if it is more
	 * accurate, if it is newer and no less accurate, or if it is newer, same provider, and at most
	 * 200 m worse. Example: 30 s newer, accuracy 50 vs 20 gives delta 30, same provider, so true.
	 */
	public static boolean isBetterLocation(Location loc1, Location loc2) {
	    if (loc2 == null) return true;
	    long deltaTime = loc1.getTime() - loc2.getTime();
	    boolean gt = deltaTime > TWO_MINUTES;
	    boolean lt = deltaTime < -TWO_MINUTES;
	    boolean newer = deltaTime > 0;
	    if (gt) return true;
	    if (lt) return false;
	    
	    // The int cast truncates toward zero, so 10.7 vs 10.2 gives 0, counting as neither loss
	    // nor gain.
	    int deltaAccuracy = (int)(loc1.getAccuracy() - loc2.getAccuracy());
	    boolean loss = deltaAccuracy > 0;
	    boolean gain = deltaAccuracy < 0;
	    boolean lossKeep = deltaAccuracy > 200;  
	    String pro1 = loc1.getProvider();
	    String pro2 = loc2.getProvider();
	    boolean samePro = pro1 == null ? pro2 == null : pro1.equals(pro2);
	    if (gain)return true; 
	    if (newer && !loss)return true; 
	    if (newer && !lossKeep && samePro)return true;
	    return false;
	}
	/**
	 * Equatorial Earth radius in meters.
	 */
	private static final double EARTH_RADIUS = 6378137.0;
	private static double _bearing(double lat1,double lon1,double lat2, double lon2){
	    final double b1 = pio180*lat1,
	                 b2 = pio180*lat2,
	                 l = pio180*lon2 - pio180*lon1;
	    // atan2 yields -180 to 180 degrees, measured clockwise from north.
	    return atan2( sin(l)*cos(b2) , cos(b1)*sin(b2) - sin(b1)*cos(b2)*cos(l) ) * 180 / PI;
	}
	/**
	 * Converts degrees to radians; it is set at class initialization, before _bearing can run.
	 */
	private static final double pio180 = PI/180.0;
	public static double bearingDestination (double lat1,double lon1,double lat2, double lon2){
	    // The bearing on arrival at point 2 is the reverse initial bearing plus 180; for example,
	    // a reverse bearing of -90 gives 90.
	    return (_bearing(lat2,lon2,lat1,lon1)+180.0) % 360;
	}
	public static double bearingInitial (double lat1,double lon1,double lat2, double lon2){
	    // Adding 360 before the modulo maps negatives into range, for example -90 to 270.
	    return (_bearing(lat1,lon1,lat2,lon2)+360.0) % 360;
	}
	public static double gps2degrees(double lat1,double lon1,double lat2, double lon2){
		return bearingInitial(lat1, lon1, lat2, lon2);
	}
	/**
	 * The Double getters are unboxed here, so both records need latitude and longitude set.
	 */
	public static double gps2degrees(DaoLocationRecord lr1,DaoLocationRecord lr2){
		return gps2degrees(	lr1.getFd_latitude(),
				lr1.getFd_longitude(),
				lr2.getFd_latitude(),
				lr2.getFd_longitude());
	}
	// Haversine distance in meters, rounded to four decimals
	public static double gps2meters(double lat1,double lon1,double lat2, double lon2){
	    lat1 = lat1*Math.PI/180.0;
	    lon1 = lon1*Math.PI/180.0;
	    lat2 = lat2*Math.PI/180.0;
	    lon2 = lon2*Math.PI/180.0;
	    double x = Math.pow(Math.sin((lat1-lat2)/2),2) 
	            + Math.cos(lat1)*Math.cos(lat2)*Math.pow(Math.sin((lon1-lon2)/2),2);
	    // d is the central angle in radians; times the radius it gives the arc length.
	    double d = 2* Math.asin(Math.sqrt(x)) ;
	    double one = EARTH_RADIUS * d;
	    return round(one*10000)/10000.0;
	}
	public static double gps2meters(Location l1,Location l2){
		return gps2meters(l1.getLatitude(),l1.getLongitude(),l2.getLatitude(),l2.getLongitude());
	}
	public static double gps2meters(DaoLocationRecord lr1,DaoLocationRecord lr2){
		return gps2meters(lr1.getFd_latitude(),lr1.getFd_longitude(),lr2.getFd_latitude(),lr2.getFd_longitude());
	}
}
