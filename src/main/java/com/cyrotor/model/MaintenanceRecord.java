/*
 * Holds one maintenance entry for a device: its date, content, name, mileage and run time. The
 * setMaintenance* setters and setRuntime fill the date, content, name and runTime fields.
 */
package com.cyrotor.model;

public class MaintenanceRecord {
	private String date;
	private String content;
	private String name;
	private double mileage;
	private int runTime;
	private String deviceId;

	public String getDate() {
		return date;
	}

	/**
	 * Returns the same date field as getDate, because the class has no separate end-time field.
	 */
	public String getEndTime() {
		return date;
	}

	public void setMaintenanceDate(String date) {
		this.date = date;
	}

	public String getContent() {
		return content;
	}

	public void setMaintenanceContent(String content) {
		this.content = content;
	}

	public String getName() {
		return name;
	}

	public void setMaintenanceName(String name) {
		this.name = name;
	}

	public double getMileage() {
		return mileage;
	}

	public void setMileage(double mileage) {
		this.mileage = mileage;
	}

	public int getRunTime() {
		return runTime;
	}

	public void setRuntime(int runTime) {
		this.runTime = runTime;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
}
