// Plain stand-in for the Clusterkraf library's InputPoint (the library is not served here),
// written from the app's calls: a map position with the object it stands for.
package com.twotoasters.clusterkraf;

import com.google.android.gms.maps.model.LatLng;

public class InputPoint {
	private final LatLng mapPosition;
	private final Object tag;

	public InputPoint(LatLng mapPosition, Object tag) {
		// Both values are only stored here, while the library's InputPoint also gives them back
		// through getters.
		this.mapPosition = mapPosition;
		this.tag = tag;
	}
}
