/*
 * Carries one device's trip distance, fuel used and average consumption as doubles.
 * setTripKilometers, setTripFuelUsed and setAverageFuelConsumption fill the fields that
 * getMileage, getFuelConsumption and getAverageFuel return. The class computes nothing itself, so
 * the average is only ever what the caller sets.
 */
package com.cyrotor.model;

/**
 * The fuel figures of one trip
 */
public class FuelStats {
	private String gpsDatetime;
	private String deviceId;
	private double mileage;
	private double fuelConsumption;
	private double averageFuel;

	public void setGpsDatetime(String gpsDatetime) {
		this.gpsDatetime = gpsDatetime;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public double getMileage() {
		return mileage;
	}

	public void setTripKilometers(double mileage) {
		this.mileage = mileage;
	}

	public double getFuelConsumption() {
		return fuelConsumption;
	}

	public void setTripFuelUsed(double fuelConsumption) {
		this.fuelConsumption = fuelConsumption;
	}

	public double getAverageFuel() {
		return averageFuel;
	}

	public void setAverageFuelConsumption(double averageFuel) {
		this.averageFuel = averageFuel;
	}
}
