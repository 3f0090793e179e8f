/* Stand-in for Google Play services maps (not served here): keeps what the app hands it so a run can read it back. */
package com.google.android.gms.maps;

import android.content.Context;

public class MapsInitializer {
	public static int initialize(Context context) {
		// Always 0 here; Play services can return an error code.
		return 0;
	}
}
