package com.cyrotor.listener;

/**
 * Receives a returned command as the raw string from the connection.
 */
public interface ReceiveListener {
	
	/**
	 * 接收返回的指令
	 * @param tcpReceive
	 */
	public void receive(String tcpReceive);
}
