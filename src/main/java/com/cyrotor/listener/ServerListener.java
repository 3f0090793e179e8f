package com.cyrotor.listener;

/**
 * Receives a command sent back by the server, as a string.
 */
public interface ServerListener {
	/**
	 * 接收服務器返回的命令
	 * @param tcpServer
	 */
	public void server(String tcpServer);
}
