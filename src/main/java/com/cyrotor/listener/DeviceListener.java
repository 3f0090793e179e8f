package com.cyrotor.listener;

/**
 * Receives the device number returned to the caller, as a string.
 */
public interface DeviceListener {
	/**
	 * 設備號返回給調用者
	 * @param tcpDevice
	 */
	public void getDevice(String tcpDevice);
}
