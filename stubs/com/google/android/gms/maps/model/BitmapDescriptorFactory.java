// Plain stand-in for the Google Maps Android API (its renderer needs Google's services, which are
// not available here), written from the app's calls.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		// Needs no Maps initialization here, unlike the real factory.
		return new BitmapDescriptor(resourceId);
	}
}
