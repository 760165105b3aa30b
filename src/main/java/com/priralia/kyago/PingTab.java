/*
 * Drives the ping screen of the speed test, whose view holds a gauge with its legend, progress and
 * displayed value kept as TestFragment state. Each resume creates a new WrapperKlasse for the
 * hosting TestActivity and starts the test. When the gauge animation ends, the displayed value is
 * stored as the ping, and a control message with arg1 set to 2 is sent to WrapperKlasse's handler.
 */
package com.priralia.kyago;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.internal.nineoldandroids.animation.Animator;
import com.priralia.speedtest.Tool;
import com.priralia.speedtest.WrapperKlasse;

public class PingTab extends TestFragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
		View view = inflater.inflate(R.layout.layout_test_ping, container, false);
		
		// blank the "measurement running" label on old Android versions
		if(Build.VERSION.SDK_INT <= 8)
		{
			TextView textViewStats = (TextView) view.findViewById(R.id.textViewMeasureRunning);
			textViewStats.setText(" ");
		}
		// The view is stored before init, and setLegend looks up its labels through
		// getCurrentView, so neither works before this call.
		setCurrentView(view);
		init();
		view.setKeepScreenOn(true);
		return view;
	}

	public void setLegend(int quarter, int half, int threeQuarter, int full) {
		TextView txtQuarter = (TextView) getCurrentView().findViewById(R.id.textViewUnitQuarter);
		TextView txtHalf = (TextView) getCurrentView().findViewById(R.id.textViewUnitHalf);
		TextView txtThreeQuarter = (TextView) getCurrentView().findViewById(R.id.textViewUnitThreeQuarter);
		TextView txtFull = (TextView) getCurrentView().findViewById(R.id.textViewUnitFull);
		
		txtQuarter.setText(String.valueOf(quarter));
		txtHalf.setText(String.valueOf(half));
		txtThreeQuarter.setText(String.valueOf(threeQuarter));
		txtFull.setText(String.valueOf(full));
	}

	public void init() {

		Tool tools = new Tool();
		tools.getNetType();
		// On WIFI the label is WIFI followed by a space; otherwise it shows the network type from
		// WrapperKlasse.
		setTechnology((WrapperKlasse.getWifiStatus() ? "WIFI " : WrapperKlasse.getNetType()));
		// Gauge progress, both angles and the displayed value all start at zero.
		setProgress(0);
		setCurrentDegree(0);
		setTargetDegree(0);
		setTargetDisplayValue(0.0f);
	}

	public void onResume() {
		super.onResume();
		TestActivity activity = (TestActivity) getActivity();
		activity.setTestSuite(new WrapperKlasse(activity));
		activity.getTestSuite();
		WrapperKlasse.startTest();
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		TestActivity activity = (TestActivity) getActivity();
		
		// Any exception while reading or storing the value records a ping of 0.0 instead.
		try{
			activity.setPing(getTargetDisplayValue());
		}catch(Exception e){
			activity.setPing(0.0);
		}
	    Message ctrlMsg2 = Message.obtain(WrapperKlasse.getControllHandler()); 
	    ctrlMsg2 .arg1 = 2;
	    ctrlMsg2 .sendToTarget();
	}
}
