/*
 * Pairs a start time with a stop time, both kept as strings exactly as given, with no parsing or
 * ordering check.
 */
package com.cyrotor.model;

public class StartStopItem {
	private String startTime;
	private String stopTime;

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getStopTime() {
		return stopTime;
	}

	public void setStopTime(String stopTime) {
		this.stopTime = stopTime;
	}
}
