/*
 * Holds one engine event for a device with its time, address and event number. setGpsDatetime
 * fills the time field that getTime returns.
 */
package com.cyrotor.model;

/**
 * An engine start (event 253) or stop (event 254)
 */
public class StartStopRecord {
	private String time;
	private String deviceId;
	private String address;
	private int eventNo;

	public String getTime() {
		return time;
	}

	public void setGpsDatetime(String time) {
		this.time = time;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getEventNo() {
		return eventNo;
	}

	public void setEventNo(int eventNo) {
		this.eventNo = eventNo;
	}
}
