/*
 * Holds one timestamped position with its heading, status, speed, event and vehicle alias, each
 * set field by field. Latitude and longitude are doubles and heading is a float. Speed, status and
 * event numbers are kept as text, so their values are stored exactly as given.
 */
package com.cyrotor.model;

/**
 * A point of a vehicle's track
 */
public class HistoryRecord {
	private String gpsDatetime;
	private double latitude;
	private double longitude;
	private float direction;
	private String statusNo;
	/**
	 * Kept as a String, so a caller that compares or sums speeds must parse the value first.
	 */
	private String speed;
	private String eventNo;
	private String vehicleAlias;
	private String eventEnglish;

	public String getGpsDatetime() {
		return gpsDatetime;
	}

	public void setGpsDatetime(String gpsDatetime) {
		this.gpsDatetime = gpsDatetime;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setDirection(float direction) {
		this.direction = direction;
	}

	public void setStatusNo(String statusNo) {
		this.statusNo = statusNo;
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public void setEventNo(String eventNo) {
		this.eventNo = eventNo;
	}

	public String getVehicleAlias() {
		return vehicleAlias;
	}

	public void setVehicleAlias(String vehicleAlias) {
		this.vehicleAlias = vehicleAlias;
	}

	public String getEventEnglish() {
		return eventEnglish;
	}

	public void setEventEnglish(String eventEnglish) {
		this.eventEnglish = eventEnglish;
	}
}
