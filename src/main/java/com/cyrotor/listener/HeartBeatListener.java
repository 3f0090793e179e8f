/*
 * Callback with a single no-argument method signalling a heartbeat response.
 */
package com.cyrotor.listener;

public interface HeartBeatListener {
	/**
	 * 心跳回應時會调用此方法
	 */
	public void checkHeart();
}
