package com.p4g.FiresLibrary;

public class FireLocation {

	private double latitude, longitude;
	
	public FireLocation (double lat, double lon) {
		latitude=lat;
		longitude=lon;
	}
	
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double lat) {
		this.latitude = lat;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double lon) {
		this.longitude = lon;
	}
	
	public double distanceFrom(FireLocation location) {
		return distanceFrom(location.latitude,location.longitude);
	}
	
	/**
	 * Spherical law of cosines. The central angle in degrees is multiplied by 60 nautical miles
	 * per degree, 1.1515 miles per nautical mile and 1.609344 km per mile. For example, one degree
	 * of latitude gives about 111.19 km.
	 */
	public double distanceFrom(double lat, double lon) {
		// great-circle distance in kilometres; rounding can push the cosine of a near-zero angle
		// just above 1, where acos has no value, so it is held at 1
		double theta = lon - longitude;
		double dis =  RadiansToDegrees(Math.acos(Math.min(1, Math.sin(DegreesToRadians(lat)) * Math.sin(DegreesToRadians(latitude)) + 
				Math.cos(DegreesToRadians(lat)) * Math.cos(DegreesToRadians(latitude)) * Math.cos(DegreesToRadians(theta))))) 
				* 60 * 1.1515 * 1.609344;
		
		return dis;
	}
	
	private double DegreesToRadians(double val) {
		return val * Math.PI / 180.;
	}
	
	private double RadiansToDegrees(double val) {
		return val * 180. / Math.PI;
	}
	
}
