/*
 * Shows each stored measurement that has a nonzero latitude and longitude as a map marker, and
 * draws a custom info window for it. When the view is created, the map gets an info window
 * adapter; then initMap loads the results from the database, adds one marker per usable result and
 * records each marker-to-result pair in eventMarkerMap, which the adapter reads later. The result
 * whose id equals the id given to newInstance gets the camera centered on it and its info window
 * opened. Tapping an info window hands control to HomeActivity.showResults.
 */
package com.priralia.kyago;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.twotoasters.clusterkraf.InputPoint;
import com.priralia.speedtest.DBHelper;
import com.priralia.speedtest.Result;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class GoogleMapFragment extends SherlockMapFragment {
	public Bundle _savedInstanceState;
	private GoogleMap mMap;
	/**
	 * Formats to one decimal place, so a ping of 23.46 prints as 23.5.
	 */
	final DecimalFormat df = new DecimalFormat("0.0"); 
	private int _currentID;
	public int getCurrentID() {
		return _currentID;
	}

	public void setCurrentID(int _currentID) {
		this._currentID = _currentID;
	}
	/**
	 * Filled by initMap and read by the info window adapter to find the Result behind a tapped
	 * marker; initMap builds a new map each time it runs.
	 */
	private HashMap<Marker, Result> eventMarkerMap;


	/**
	 * initMap compares the stored id with each result's id to pick the marker to focus.
	 */
	public static GoogleMapFragment newInstance(int currentID){
		GoogleMapFragment frag = new GoogleMapFragment();
		frag.setCurrentID(currentID);
		return frag;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View root = super.onCreateView(inflater,container,savedInstanceState);
		mMap = getMap();

		// The adapter is installed before initMap, so the info window opened for the focused
		// marker during initMap already uses this layout.
		mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

		    @Override
		    public android.view.View getInfoWindow(Marker marker) {
				LayoutInflater mMarkerLayoutInflater = getLayoutInflater(_savedInstanceState);
				
		        // Because getInfoWindow returns a complete view, the map uses it as the whole
		        // window and does not call getInfoContents.
		        View markerView = mMarkerLayoutInflater.inflate(R.layout.layout_map_marker, null);
		        Result result =  eventMarkerMap.get(marker);
		        TextView tvTitle = (TextView) markerView.findViewById(R.id.txtMeasureTitle);
		        TextView tvDate = (TextView) markerView.findViewById(R.id.txtMeasureDate);
		        TextView tvTechnology = (TextView) markerView.findViewById(R.id.txtMeasureTechnology);
		        TextView tvPing = (TextView) markerView.findViewById(R.id.txtMeasurePing);
		        TextView tvDownload = (TextView) markerView.findViewById(R.id.txtMeasureDownload);
		        TextView tvUpload = (TextView) markerView.findViewById(R.id.txtMeasureUpload);
		        TextView tvCarrier = (TextView) markerView.findViewById(R.id.txtMeasureCarrier);
		        TextView tvProduct = (TextView) markerView.findViewById(R.id.txtMeasureProduct);
		      
	
            	// The stored timestamp is in seconds; multiplying by 1000L gives the milliseconds
            	// Date expects and keeps the product in long arithmetic.
            	Date time = new Date(result.timestamp * 1000L);
                SimpleDateFormat dateformat = new SimpleDateFormat("dd.MM.y H:mm");
		        tvTitle.setText(marker.getTitle());
		        tvPing.setText(getString(R.string.marker_result_ping, df.format(result.ping_avg)));
		        // Rates are divided by 1E06, so a download rate of 12,345,678 is shown as 12.3.
		        tvDownload.setText(getString(R.string.marker_result_download, df.format((result.downloadrate_avg / 1E06))));
		        tvUpload.setText(getString(R.string.marker_result_upload, df.format((result.uploadrate_avg / 1E06))));
		        // A WIFI measurement shows WIFI; any other mode shows the recorded access type.
		        tvTechnology.setText(getString(R.string.marker_result_technology,  (result.app_mode.contentEquals("WIFI") ? "WIFI" : result.app_access)));
		        tvDate.setText(dateformat.format(time) + " Uhr");
		        // The operator name is shown only for non-WIFI results with a non-empty name;
		        // otherwise NA.
		        tvCarrier.setText(getString(R.string.marker_result_carrier, (!"".equals(result.app_operator_net) && !result.app_mode.contentEquals("WIFI") ? result.app_operator_net : "NA")));
		        // web_speed_other is used when it is positive; otherwise web_speed is used, and
		        // both are scaled like the rates.
		        tvProduct.setText(getString(R.string.marker_result_product, (result.web_speed_other > 0 ? df.format((result.web_speed_other / 1E06)) : df.format((result.web_speed / 1E06)))));

		        return markerView;
		    }
			@Override
			public android.view.View getInfoContents(Marker marker) {
				return null;
			}
		});
		
		initMap();
		return root;
	}


	ArrayList<InputPoint> inputPoints;
	InputPoint activePoint;

	
	 /**
	  * Maps a numeric code to one of several dot icons, with several codes sharing an icon; any
	  * unlisted code, including the 0 that initMap passes when no usable code exists, gets the
	  * plain dot.
	  */
	 public final BitmapDescriptor getMarkerByCarrierCode(int carrierCode){
		BitmapDescriptor ret;
		switch(carrierCode){
		case 1:
		case 6:
			ret = BitmapDescriptorFactory.fromResource(R.drawable.icon_dot_tonline);
			break;
		case 4:
		case 2:
		case 9:
		case 43:
			ret = BitmapDescriptorFactory.fromResource(R.drawable.icon_dot_vodafone);
			break;
		case 3:
		case 5:
		case 12:
		case 15:
		case 16:
		case 20:
		case 77:
			ret = BitmapDescriptorFactory.fromResource(R.drawable.icon_dot_eplus);
			break;
		case 7:
		case 8:
		case 11:
			ret = BitmapDescriptorFactory.fromResource(R.drawable.icon_dot_otwo);
			break;
		default:
			ret = BitmapDescriptorFactory.fromResource(R.drawable.icon_dot);
		}
		return ret;
	}
	
	private void initMap(){
		DBHelper db = new DBHelper(getActivity().getApplicationContext());
		List<Result> resultsDB = db.getAllRes("timestamp", 0);
		eventMarkerMap = new HashMap<Marker,Result>();

		
		// With no stored results, nothing is drawn and no click listener is set.
		if(resultsDB.size() > 0){
			mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
	
				@Override
				public void onInfoWindowClick(Marker marker) {
					// The cast requires the hosting activity to be a HomeActivity.
					HomeActivity activity = (HomeActivity) getActivity();
					activity.showResults(); 
				}
			});
			// Initialize a list of InputPoints
		inputPoints = new ArrayList<InputPoint>(resultsDB.size());
	    
	    for(Iterator<Result> i = resultsDB.iterator(); i.hasNext(); ) {
	        Result result = i.next();
	        // Coordinates are stored as strings and must parse as doubles; a result with either
	        // value exactly 0.0 is skipped and gets no marker.
	        LatLng latlon = new LatLng(Double.parseDouble(result.app_latitude),Double.parseDouble(result.app_longitude));
	
	        if((latlon.latitude != 0.0) && (latlon.longitude != 0.0)) {
	        	InputPoint iPoint = new InputPoint(latlon, result);
	        	inputPoints.add(iPoint);
		        // The icon code comes from app_operator_sim only when that value is non-null,
		        // exactly two characters long and the mode is not WIFI. So "07" gives code 7,
		        // while a WIFI result or a null value gives 0 and the default dot.
		        Marker currentMarker = mMap.addMarker(new MarkerOptions()
		        .position(latlon)
		        .title(result.app_meas_name)
		        .icon(
		        		getMarkerByCarrierCode(Integer.parseInt(((result.app_operator_sim != null && result.app_operator_sim.length() == 2 && !result.app_mode.equals("WIFI") ? result.app_operator_sim : "0")))))
		        );
		        // This is stored before showInfoWindow below, because opening the window calls the
		        // adapter, which looks this marker up.
		        eventMarkerMap.put(currentMarker, result);

				// If several results share the current id, the last one in list order ends up with
				// the camera at zoom 13 on it.
				if(getCurrentID() == result.id) {
					activePoint = iPoint;
					mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlon, 13));
					currentMarker.showInfoWindow();
				}

	        }
	    }
	}
	}
}
