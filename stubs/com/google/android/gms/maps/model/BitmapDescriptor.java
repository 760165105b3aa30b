// Plain stand-in for the Google Maps Android API (its renderer needs Google's services, which are
// not available here), written from the app's calls.
package com.google.android.gms.maps.model;

/** An image for a marker; here it only keeps the drawable resource id. */
public final class BitmapDescriptor {
	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getResourceId() {
		return resourceId;
	}
}
