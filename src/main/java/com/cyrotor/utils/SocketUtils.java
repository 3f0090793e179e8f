/*
 * Keeps one shared TCP connection to the server and hands each received line to
 * SocketResult.notify. getConnection connects lazily, to the server_address and server_port
 * preferences or to the constants as defaults, and starts a ReadThread that polls read every 300
 * ms. write connects first when there is no socket. read, write, connect and close are
 * synchronized on the instance, so reader polls and writes never overlap. A login-elsewhere line
 * while runBack is set raises a notification instead.
 */
package com.cyrotor.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.cyrotor.MyApp;
import com.cyrotor.R;
import com.cyrotor.ui.LoginActivity;
import com.cyrotor.ui.MainActivity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class SocketUtils {
	
	public static final String ADDRESS = "203.0.113.10";
	
	public static final int PORT = 6718;
	
	public static final int TIME_OUT = 20000;
	
	private Socket socket;
	
	private ReadThread thread;
	
	private static SocketUtils instance;
	
	public static SocketUtils getInstance(){
		if (instance == null){
			instance = new SocketUtils();
		}
		
		return instance;
	}

	public synchronized Socket getConnection() throws IOException{
		
        // closeConnection sets socket to null, so this branch also reconnects after a close. The
        // port preference is stored as text, so a non-numeric value makes Integer.parseInt throw
        // NumberFormatException before any connect.
        if (socket == null || !socket.isConnected()){
        	
            socket = new Socket();
            SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(MyApp.getInstance());
            SocketAddress socAddress = new InetSocketAddress(helper.getString("server_address", ADDRESS),
                    Integer.parseInt(helper.getString("server_port", String.valueOf(PORT))));
            socket.connect(socAddress, TIME_OUT);
            
            Log.d(MyApp.DEBUG_TAG, "setup new socket");
           
            // Every new socket gets its own reader; the field keeps only the latest one, so
            // closeConnection can interrupt it.
            thread = new ReadThread();
            thread.start();
        }
        
        return socket;
    }
	
	public synchronized void closeConnection() throws IOException{
		if (socket != null){
			socket.close();
			socket = null;
			
			Log.d(MyApp.DEBUG_TAG, "socket close");
		}
		
		// Interrupting makes the reader's next sleep throw InterruptedException, which ends its
		// run loop.
		if (thread != null && thread.isAlive()){
			thread.interrupt();
		}
	}
  
    public synchronized void write(String content) throws IOException{
        
    	if (socket != null && socket.isConnected()){

            try {
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                out.write(content.getBytes());

                out.flush();
            } catch (IOException e) {
                // the connection is lost: close it, so that the next write connects again
                closeConnection();
                throw e;
            }
            
        } else {
        	// After getConnection the socket is connected, so the recursive call takes the first
        	// branch and recurses only once.
        	getConnection();
        	write(content);
        }

    }

    public synchronized String read() throws IOException{
    	String s = null;
    	if (socket != null && socket.isConnected()){

            DataInputStream in = new DataInputStream(socket.getInputStream());
            // This is a non-blocking poll: with no bytes waiting, or with no connected socket,
            // null is returned and the reader simply sleeps again.
            if (in.available() > 0){
            	
            	byte[] buffer = new byte[in.available()];
            	in.read(buffer);
            	s = new String(buffer);
				Log.d(MyApp.SOCKET_TAG, s);
            }
        } 

    	return s;
    }

    
    class ReadThread extends Thread{

		@Override
		public void run() {
			while(true){
				try {
					Thread.sleep(300);
				
					String result = read();
					
					if (!TextUtils.isEmpty(result)){
						
						if (result.contains("&&")){
							
							// Messages are CRLF-separated, so a poll that caught two, such as
							// "A\r\nB", yields two entries, each handled on its own.
							String[] str = result.split("\r\n");
							
							for (int i = 0; i < str.length; i++){
								
									if (str[i].contains(SocketResult.LOGIN_ORTHER)){
										
										// Waits half a second before checking runBack, which
										// notification sets to true.
										Thread.sleep(500);
										
										if (MyApp.cache.containsKey("runBack") 
												&& (Boolean) MyApp.cache.get("runBack")){
											notification("Your account sign elsewhere!");
										} else{
											SocketResult.notify(str[i]);
										}
										
									}else{
										SocketResult.notify(str[i]);
									}
							}
						} else {
							Log.d(MyApp.DEBUG_TAG, "Receive data packet:" + result);
							
							String[] rptArray = result.split("\r\n");
							for (int i = 0; i < rptArray.length; i++) {
								SocketResult.notify(rptArray[i]);
							}
						}
					}
					

				} catch (IOException e) {
					e.printStackTrace();
					// When this thread is the current reader, closeConnection interrupts it, so
					// the next sleep throws InterruptedException and the loop returns. A later
					// getConnection starts a fresh reader.
					try {
						closeConnection(); // the connection is lost: the next write connects again
					} catch (IOException e1) {
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					// interrupted by closeConnection: stop reading
					return;
				}
			}
		}
    	
		
    }
    
    /**
     * Sends the user to the home screen, then posts a notification whose tap opens LoginActivity;
     * id 0 means a later call replaces it. This needs MainActivity.instance to be set. Setting
     * runBack to true makes later login-elsewhere lines come here again rather than go to
     * SocketResult.
     */
    public void notification(String content){
		NotificationManager nm = (NotificationManager) MainActivity.instance.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addCategory(Intent.CATEGORY_HOME);
		
		MainActivity.instance.startActivity(i);
		
		Intent jumpIntent = new Intent(MainActivity.instance, LoginActivity.class);
		jumpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(MainActivity.instance, 0, jumpIntent, 0);
		
		notification.icon = R.drawable.icon;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.tickerText = content;
		notification.setLatestEventInfo(MainActivity.instance, MainActivity.instance.getString(R.string.app_name) , "", pendingIntent);
		
		nm.notify(0, notification);
		MyApp.cache.put("runBack",true);
    }
    
    
}
