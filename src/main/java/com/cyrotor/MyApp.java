/*
 * Holds process-wide state: the Application instance, fixed values used to check device frames,
 * feature flags, and static lists and a map through which screens share query results. onCreate
 * stores the instance and caches the clock format, so getInstance, IsNetworkAvailable and is24hour
 * give usable results only after the framework has created the Application. The static collections
 * are ordinary ArrayList and HashMap objects reachable by any caller in the process.
 */
package com.cyrotor;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.cyrotor.model.DrivingBehaviorRecord;
import com.cyrotor.model.FuelStats;
import com.cyrotor.model.HistoryRecord;
import com.cyrotor.model.MaintenanceRecord;
import com.cyrotor.model.StartStopRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyApp extends Application{
	public static final int MY_ADDRESS = 0x01;
	public static final int GT3101MG_ADDRESS = 0x02;
	public static final int ALARM_ADDRESS = 0x03;
	
	/**
	 * Values expected at fixed frame positions: HistoryDetailAdapter.check requires cmd[0] to
	 * equal CMD_SOF, cmd[1] to equal CMD_DES_ADDRESS, cmd[2] to equal CMD_SRC_ADDRESS and cmd[9]
	 * to equal CMD_EOF before it decodes cmd[3].
	 */
	public static final int CMD_SRC_ADDRESS = 2;
	public static final int CMD_DES_ADDRESS = 3;
	public static final int CMD_SOF = 12;
	public static final int CMD_EOF = 13;
	public static final int CMD_NO_PARAMETER = 0;
	
	public static boolean immobilise = false;
	public static boolean remoteFunc = false;

	public static String USER_NAME = "";

	private static MyApp mInstance = null;
	
	public static String DEBUG_TAG = "Navtrack";
	public static String SOCKET_TAG = "Socket Read";
	/**
	 * Assigned from is24hour() in onCreate; as a public static it keeps that value until some code
	 * assigns it again.
	 */
	public static boolean hour24Format = true;
	public static Map<String, Object> cache = new HashMap<String, Object>();
	// the driving records of the last query (QueryActivity)
	public static List<StartStopRecord> startRecords = new ArrayList<StartStopRecord>();
	public static List<StartStopRecord> stopRecords = new ArrayList<StartStopRecord>();
	public static List<FuelStats> fuelStats = new ArrayList<FuelStats>();
	public static DrivingBehaviorRecord drivingTotal = new DrivingBehaviorRecord();
	public static List<MaintenanceRecord> maintenanceRecords = new ArrayList<MaintenanceRecord>();
	public static List<HistoryRecord> historyRecords = new ArrayList<HistoryRecord>();
	
	public void onCreate(){
		super.onCreate();
		// Must come before is24hour(), which reads the instance back through getInstance().
		mInstance = this;
		hour24Format = is24hour();
	}
	/**
	 * Returns null until onCreate has run.
	 */
	public static MyApp getInstance(){
		return mInstance;
	}
	public String getImei(){
		TelephonyManager mTelephonyMgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE); 
		return mTelephonyMgr.getDeviceId(); 
	}
	/**
	 * Reports true only when there is an active network and it says it is available; a null
	 * ConnectivityManager or no active network gives false. Depends on getInstance() already being
	 * set.
	 */
	public static boolean IsNetworkAvailable() {
        boolean isNetworkAvailable = false;
        ConnectivityManager cm = (ConnectivityManager)  MyApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable()) {
            isNetworkAvailable = true;
        }
 
        return isNetworkAvailable;        
    }
	/**
	 * Is 24 hour format
	 */
	public static boolean is24hour() {
		final MyApp app = MyApp.getInstance();

		// Reads the user's TIME_12_24 system setting; a stored "24" means 24-hour, and any other
		// stored value, such as "12", means 12-hour.
		String hour = android.provider.Settings.System.getString(
				app.getContentResolver(),
				android.provider.Settings.System.TIME_12_24);
		// unset: the locale's default
		if (hour == null ? android.text.format.DateFormat.is24HourFormat(app) : "24".equals(hour)) {
			Log.d(DEBUG_TAG, "24 hour format");

			return true;

		} else {
			Log.d(DEBUG_TAG, "12 hour format");

			return false;
		}

	}

}
