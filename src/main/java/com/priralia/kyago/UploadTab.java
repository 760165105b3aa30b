/*
 * Upload screen of the gauge: inflates its layout, hands it to TestFragment and resets the dial,
 * the readout and the progress bar for a new run.
 */
package com.priralia.kyago;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priralia.speedtest.Tool;
import com.priralia.speedtest.WrapperKlasse;

public class UploadTab extends TestFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View mView = inflater.inflate(R.layout.layout_test_upload, container, false);
		
		if (Build.VERSION.SDK_INT <= 8)
		{
			TextView txtView = (TextView)mView.findViewById(R.id.textView);
			txtView.setText(" ");
		}
		
		setCurrentView(mView);
		
		// setCurrentView must come before init, because init's setters look up child views of the
		// current view.
		init();
		mView.setKeepScreenOn(true);

		return mView;
	}
	
	
	public void init () {
		
		Tool tools = new Tool();
		tools.getNetType();
		setTechnology(WrapperKlasse.getWifiStatus() ? "WIFI " : WrapperKlasse.getNetType());
		setProgress(66);
		
		// The current degree is set before the target, so the target equals the current degree and
		// no animation starts.
		setCurrentDegree(0);
		setTargetDegree(0);
		
		setTargetDisplayValue(0);
	}
	
	
}
