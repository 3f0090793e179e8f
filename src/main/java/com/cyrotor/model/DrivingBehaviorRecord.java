/*
 * Holds one device's driving counters and totals as plain fields that are filled through setters
 * and read through getters. Several setters carry names other than the field they fill:
 * setSuddenAccel fills increaseSpeed, setRpm fills rpmSeconds, setIdleTime fills idleMinutes and
 * setRunTime fills runMinutes. Callers must use those setter names to set the values that
 * getIncreaseSpeed, getRpmSeconds, getIdleMinutes and getRunMinutes return.
 */
package com.cyrotor.model;

/**
 * The driving totals of a vehicle over the time asked
 */
public class DrivingBehaviorRecord {
	/**
	 * Starts as an empty string, so getDeviceId returns "" rather than null before setDeviceId is
	 * called. The data field has no initial value, so getData returns null until it is set.
	 */
	private String deviceId = "";
	private int overSpeed;
	private int increaseSpeed;
	private int hashTurn;
	private int rpmSeconds;
	private int fatigueTimes;
	private int fatigueTime;
	/**
	 * The only fractional figure here; every other counter is an int, and the int ones start at 0.
	 */
	private double fuelConsumption;
	private int hashBrake;
	private int fuelPedal;
	private int crash;
	private int idleMinutes;
	private int mileage;
	private int runMinutes;
	private String data;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public int getOverSpeed() {
		return overSpeed;
	}

	public void setOverSpeed(int overSpeed) {
		this.overSpeed = overSpeed;
	}

	public int getIncreaseSpeed() {
		return increaseSpeed;
	}

	/**
	 * Fills increaseSpeed, which getIncreaseSpeed returns.
	 */
	public void setSuddenAccel(int increaseSpeed) {
		this.increaseSpeed = increaseSpeed;
	}

	public int getHashTurn() {
		return hashTurn;
	}

	public void setHashTurn(int hashTurn) {
		this.hashTurn = hashTurn;
	}

	public int getRpmSeconds() {
		return rpmSeconds;
	}

	/**
	 * Fills rpmSeconds, which getRpmSeconds returns.
	 */
	public void setRpm(int rpmSeconds) {
		this.rpmSeconds = rpmSeconds;
	}

	public void setFatigueTimes(int fatigueTimes) {
		this.fatigueTimes = fatigueTimes;
	}

	public void setFatigueTime(int fatigueTime) {
		this.fatigueTime = fatigueTime;
	}

	public void setFuelConsumption(double fuelConsumption) {
		this.fuelConsumption = fuelConsumption;
	}

	public int getHashBrake() {
		return hashBrake;
	}

	public void setHashBrake(int hashBrake) {
		this.hashBrake = hashBrake;
	}

	public void setFuelPedal(int fuelPedal) {
		this.fuelPedal = fuelPedal;
	}

	public void setCrash(int crash) {
		this.crash = crash;
	}

	public int getIdleMinutes() {
		return idleMinutes;
	}

	/**
	 * Fills idleMinutes, which getIdleMinutes returns.
	 */
	public void setIdleTime(int idleMinutes) {
		this.idleMinutes = idleMinutes;
	}

	public void setMileage(int mileage) {
		this.mileage = mileage;
	}

	public int getRunMinutes() {
		return runMinutes;
	}

	/**
	 * Fills runMinutes, which getRunMinutes returns.
	 */
	public void setRunTime(int runMinutes) {
		this.runMinutes = runMinutes;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
