/* Stand-in for Google Play services maps (not served here): keeps what the app hands it so a run can read it back. */
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
