/*
 * Callback with one no-argument method signalling a login from elsewhere.
 */
package com.cyrotor.listener;

public interface LoginOrtherListener {
	/**
	 * 當在其他地方登録的時候会调用此方法
	 */
	public void loginOrther();
}
