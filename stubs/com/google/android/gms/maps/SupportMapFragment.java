// Plain stand-in for the Google Maps Android API (its renderer needs Google's services, which are
// not available here), written from the app's calls.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private GoogleMap map;

	/** The map of the current view; null before onCreateView, as in the real API. */
	public GoogleMap getMap() {
		return map;
	}

	/** Each view gets a fresh map, so a re-attached fragment starts empty again. */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A map is always made here, while the real getMap gives null when Google Play services
		// are missing.
		map = new GoogleMap(inflater.getContext());
		return map.getView();
	}
}
