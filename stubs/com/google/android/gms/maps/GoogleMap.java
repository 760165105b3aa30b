// Plain stand-in for the Google Maps Android API (its renderer needs Google's services, which are
// not available here), written from the app's calls.
// Instead of map tiles its view lists the camera position and the markers (icon and title), and
// shows the open info window on top; a click on that window calls the info-window listener.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {
	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final FrameLayout view;
	private final LinearLayout markerList;
	private final TextView cameraText;
	private InfoWindowAdapter infoWindowAdapter;
	private OnInfoWindowClickListener infoWindowClickListener;
	private View infoWindow;

	GoogleMap(Context context) {
		view = new FrameLayout(context);
		view.setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
		view.setClickable(true); // touches stop here, as on a real map, not on the views below
		markerList = new LinearLayout(context);
		markerList.setOrientation(LinearLayout.VERTICAL);
		markerList.setPadding(16, 16, 16, 16);
		cameraText = new TextView(context);
		cameraText.setTextColor(Color.DKGRAY);
		markerList.addView(cameraText);
		view.addView(markerList);
	}

	View getView() {
		return view;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	/**
	 * The position in the options is ignored: the marker only becomes a text row, unlike the real
	 * map, which places it at its position.
	 */
	public Marker addMarker(MarkerOptions options) {
		Context context = view.getContext();
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER_VERTICAL);
		ImageView icon = new ImageView(context);
		if (options.getIcon() != null)
			icon.setImageResource(options.getIcon().getResourceId());
		row.addView(icon);
		TextView title = new TextView(context);
		title.setText(options.getTitle());
		title.setTextColor(Color.BLACK);
		row.addView(title);
		markerList.addView(row);
		return new Marker(options, this::showInfoWindow);
	}

	public void moveCamera(CameraUpdate update) {
		// Only shows the camera target and zoom as text, since nothing here is drawn at a
		// position.
		cameraText.setText(update.target.latitude + ", " + update.target.longitude + ", " + update.zoom);
	}

	/** Shows the adapter's window (or its contents, or else the title) over the map; one at a time. */
	private void showInfoWindow(final Marker marker) {
		if (infoWindow != null)
			view.removeView(infoWindow);
		View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
		if (window == null && infoWindowAdapter != null)
			window = infoWindowAdapter.getInfoContents(marker);
		if (window == null) {
			TextView title = new TextView(view.getContext());
			title.setText(marker.getTitle());
			title.setTextColor(Color.BLACK);
			window = title;
		}
		if (window.getBackground() == null)
			window.setBackgroundColor(Color.WHITE);
		window.setOnClickListener(v -> {
			if (infoWindowClickListener != null)
				infoWindowClickListener.onInfoWindowClick(marker);
		});
		// The window is added as a live view, so clicks on its child views work, unlike the real
		// map, which draws the window as a static image and reports only clicks on the whole
		// window.
		view.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		infoWindow = window;
	}
}
