package com.cyrotor.listener;

/**
 * Called after a login attempt: true on success, false on failure.
 */
public interface LoginListener {
	/**
	 * 登錄成功或失敗時會调用此方法
	 * @param loginSuccess
	 */
	public void login(boolean loginSuccess);
}
