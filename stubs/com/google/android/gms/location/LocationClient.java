/* Stand-in for the Google Play services API (no registry serves it): only the members MapActivity calls. */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

/** Hands on to Android's LocationManager and its GPS provider. */
public class LocationClient {

	private final LocationManager manager;
	private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
	private android.location.LocationListener updates;
	private boolean connected;

	/**
	 * failedListener is ignored, so onConnectionFailed never fires, unlike Play services.
	 */
	public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
			GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
		this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.callbacks = callbacks;
	}

	public void connect() {
		connected = true;
		// onConnected runs at once, with a null hint, while Play services connects asynchronously
		// and calls back later.
		callbacks.onConnected(null);
	}

	public void disconnect() {
		removeUpdates();
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public Location getLastLocation() {
		return manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	}

	public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
		removeUpdates();
		updates = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}
		};
		manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0, updates, Looper.getMainLooper());
	}

	private void removeUpdates() {
		if (updates != null) {
			manager.removeUpdates(updates);
			updates = null;
		}
	}
}
