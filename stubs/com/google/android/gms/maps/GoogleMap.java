/*
 * Stand-in for the Google Play services map (no registry serves it, and a map renderer is not
 * rebuilt): it draws nothing and keeps what it is given, so a run can read what the app drew.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;

	private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	private final List<CircleOptions> circles = new ArrayList<CircleOptions>();
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;
	private CameraUpdate camera;

	public void addMarker(MarkerOptions options) {
		markers.add(options);
	}

	public void addCircle(CircleOptions options) {
		circles.add(options);
	}

	public void clear() {
		markers.clear();
		circles.clear();
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update;
	}

	public List<MarkerOptions> getMarkers() {
		return markers;
	}

	public List<CircleOptions> getCircles() {
		return circles;
	}

	public int getMapType() {
		return mapType;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}
}
