/* Stand-in for the Google Play services API (no registry serves it): only the members MapActivity calls. */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
