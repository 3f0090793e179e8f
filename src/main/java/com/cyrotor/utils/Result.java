/*
 * Fixed pair of a success flag and a message, set only through the constructor and never changed
 * afterwards.
 */
package com.cyrotor.utils;

public class Result {
	private boolean success;
	private String message;

	public Result(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}
}
