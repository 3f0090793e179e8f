/*
 * Routes text received from the server socket to registered callbacks. notify splits the input
 * into CRLF-separated packets and classifies each one by substring. Packets with && go to the
 * login, heartbeat, other-login or acknowledgement handlers, Server: packets go to the server
 * listener, %% packets build up a vehicle list, and the rest go to every receive listener as
 * reports. All listener references and the list buffer are static, so the instance setters change
 * state shared by every caller, and one device list can span several notify calls.
 */
package com.cyrotor.utils;

import android.text.TextUtils;
import android.util.Log;

import com.cyrotor.MyApp;
import com.cyrotor.listener.DeviceListener;
import com.cyrotor.listener.HeartBeatListener;
import com.cyrotor.listener.LoginListener;
import com.cyrotor.listener.LoginOrtherListener;
import com.cyrotor.listener.ReceiveListener;
import com.cyrotor.listener.ServerListener;

import java.util.ArrayList;
import java.util.List;

public class SocketResult {

    /**
     * Packet separator; split treats it as a regex, which here matches the literal CR LF pair.
     */
    public static final String PACKAGE_TOKEN = "\r\n";
    public static final String FIELD_TOKEN = ";";
    public static final String HEARTBEAT = "&&1,513";
    public static final String LOGIN_SUCCESS = "&&1,501";
    public static final String LOGIN_FAILED = "&&0,501";
    public static final String LOGIN_ORTHER = ";;514;;";
    public static final String SERVER = "Server:";
    public static final String DEVICE_HEAD = "%%";
    public static final String NO_DEVICE_LIST = "%%1,503";
    public static final String DEVICE_NUM = "503";

    /**
     * Acknowledgements and reports both go to every listener here in insertion order; a listener
     * added twice is called twice.
     */
    private static List<ReceiveListener> receives = new ArrayList<ReceiveListener>();

    private static LoginListener loginListener;

    private static HeartBeatListener heartBeatListener;

    private static LoginOrtherListener loginOrtherListener;

    private static ServerListener serverListener;

    private static DeviceListener deviceListener;

    /**
     * Device-list packets gathered so far and their number; they persist across notify calls until
     * the expected total arrives or an empty-list packet resets them.
     */
    private static StringBuffer sb = new StringBuffer();
    static public int count = 0;

    public static void notify(String result) {

        // Dispatch results from Server sent to device //
        if (!TextUtils.isEmpty(result)) {
            // Separated by each segment string server received
            String[] strs = result.split(PACKAGE_TOKEN);
            // Packets are handled in arrival order, and empty pieces between separators are
            // skipped.
            for (int i = 0; i < strs.length; i++) {
                if (!TextUtils.isEmpty(strs[i])) {
                    // str:Received string. 
                    if (strs[i].contains("&&")) { // Login, heartbeat and acks
                        // The first matching marker wins, and the other-login marker is tested
                        // only for packets that also contain &&.
                        if (strs[i].contains(LOGIN_SUCCESS)) { // Successful login
                            //&&1,501
                            if (loginListener != null) {
                                Log.d(MyApp.DEBUG_TAG, "Set loginlistener true");
                                loginListener.login(true);
                            }
                        } else if (strs[i].contains(LOGIN_FAILED)) { // Login failed
                            //&&0,501
                            if (loginListener != null) {
                                loginListener.login(false);
                            }
                        } else if (strs[i].contains(HEARTBEAT)) { // Heartbeat
                            //&&1,513
                            if (heartBeatListener != null) {
                                heartBeatListener.checkHeart();
                            }
                        } else if (strs[i].contains(LOGIN_ORTHER)) { // Have Login Another
                            //;;514;;
                            if (loginOrtherListener != null) {
                                loginOrtherListener.loginOrther();
                            }
                        } else {
                            // Command acknowledgement
                            for (ReceiveListener listener : receives) {
                                // Any other && packet is treated as an acknowledgement.
                                Log.d(MyApp.DEBUG_TAG, "Set ack listener");
                                listener.receive(strs[i]);
                            }
                        }
                    } else if (strs[i].contains(SERVER)) { // Server information
                        if (serverListener != null) {
                            Log.d(MyApp.DEBUG_TAG, "set server info in serverlistener");
                            serverListener.server(strs[i]);
                        }
                    } else if (strs[i].contains(DEVICE_HEAD)) { // Vehicle list
                        // An empty-list packet delivers an empty string and discards any partial
                        // list.
                        if (strs[i].contains(NO_DEVICE_LIST)) {
                            // The vehicle list is empty
                            Log.d(MyApp.DEBUG_TAG, "Vehicle list is empty in devicelistener");
                            if (deviceListener != null) {
                                deviceListener.getDevice("");
                            }
                            // Empty data from receive list
                            count = 0;
                            sb.setLength(0);
                            continue;
                        }
                        // Field 8 holds the total number of list packets expected. Fewer than nine
                        // fields or a non-numeric value throws out of notify after this packet has
                        // already been counted and buffered.
                        String[] s = strs[i].split(FIELD_TOKEN);
                        // Download device list
                        count++;
                        sb.append(strs[i]).append(PACKAGE_TOKEN);
                        // With a total of 3, the first two packets only accumulate. The third
                        // makes count 3, all three lines joined by CRLF go out together, and both
                        // buffers reset; with no listener set, the list is simply dropped at
                        // reset.
                        if (Integer.parseInt(s[8]) == count) {
                            if (deviceListener != null) {
                                Log.d(MyApp.DEBUG_TAG, "Set device list in devicelistener");
                                deviceListener.getDevice(sb.toString());
                            }
                            // Empty data from receive list
                            count = 0;
                            sb.setLength(0);
                        }
                    } else {// Report

                        // Anything without a known marker is passed unchanged to every receive
                        // listener.
                        for (ReceiveListener listener : receives) {
                            Log.d(MyApp.DEBUG_TAG, "Set report listener");
                            listener.receive(strs[i]);
                        }
                    }

                }
            }
        }
    }

    public LoginListener getLoginListener() {
        return loginListener;
    }

    /**
     * Writes the static field, so the listener serves notify calls from anywhere until a later set
     * replaces it.
     */
    public void setLoginListener(LoginListener loginListener) {
        SocketResult.loginListener = loginListener;
    }

    /**
     * Listeners stay registered until removeReceiveListener is called with the same object.
     */
    public static void addReceiveListener(ReceiveListener listener) {
        receives.add(listener);
    }

    /**
     * Removes only the first occurrence when a listener was added more than once.
     */
    public static void removeReceiveListener(ReceiveListener listener) {
        if (receives.contains(listener)) {
            receives.remove(listener);
        }
    }

    public HeartBeatListener getHeartBeatListener() {
        return heartBeatListener;
    }

    public void setHeartBeatListener(HeartBeatListener listener) {
        heartBeatListener = listener;
    }

    public void setLoginOrtherListener(LoginOrtherListener listener) {
        loginOrtherListener = listener;
    }


    public void setServerListener(ServerListener listener) {
        serverListener = listener;
    }

    public void setDeviceListener(DeviceListener listener) {
        deviceListener = listener;
    }
}
