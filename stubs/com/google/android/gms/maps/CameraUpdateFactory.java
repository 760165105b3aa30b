// Plain stand-in for the Google Maps Android API (its renderer needs Google's services, which are
// not available here), written from the app's calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		// Here this needs no map and no initialization, unlike the real factory, which throws
		// until the Maps API is initialized.
		return new CameraUpdate(latLng, zoom);
	}
}
