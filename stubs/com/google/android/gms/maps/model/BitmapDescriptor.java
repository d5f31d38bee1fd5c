/* Stand-in for the Google Play services API (no registry serves it): only the members MapActivity calls. */
package com.google.android.gms.maps.model;

/** A marker image: a drawable resource, or the default marker in a hue (resourceId 0). */
public class BitmapDescriptor {

	public final int resourceId;
	public final float hue;

	BitmapDescriptor(int resourceId, float hue) {
		this.resourceId = resourceId;
		this.hue = hue;
	}
}
