// Plain stand-in for the Google Maps Android API (its renderer needs Google's services, which are
// not available here), written from the app's calls.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

/** A marker added by GoogleMap.addMarker; showInfoWindow asks that map to open its window. */
public final class Marker {
	private final String title;
	private final Consumer<Marker> infoWindowShower;

	public Marker(MarkerOptions options, Consumer<Marker> infoWindowShower) {
		// Only the title is kept; the position and the icon in the options are dropped.
		this.title = options.getTitle();
		this.infoWindowShower = infoWindowShower;
	}

	public String getTitle() {
		return title;
	}

	public void showInfoWindow() {
		infoWindowShower.accept(this);
	}
}
