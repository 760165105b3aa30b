/*
 * Sets up the download-test screen. It inflates the layout and, on Froyo or older, blanks the unit
 * label. It then hands the view to the TestFragment base and keeps the screen on while the test
 * runs. init fills the gauge fields from WrapperKlasse: the technology label, the product speed,
 * progress 33, and zeroed degrees and display value.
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

public class DownloadTab extends TestFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_test_download, container, false);

		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			TextView unit = (TextView) view.findViewById(R.id.textView);
			unit.setText(" ");
		}

		setCurrentView(view);
		init();

		view.setKeepScreenOn(true);
		return view;

	}

	public void init() {

		Tool tool = new Tool();
		tool.getNetType();

		// Wifi takes precedence, so the label is "WIFI " even when a cellular type is known.
		setTechnology((WrapperKlasse.getWifiStatus() ? "WIFI " : WrapperKlasse.getNetType()));
		// A positive getSpeedOther is scaled by a million, so 16 becomes 16,000,000. Otherwise
		// getSpeed is used as it is.
		setProduct(WrapperKlasse.getSpeedOther() > 0 ? WrapperKlasse.getSpeedOther() * 1000000 : WrapperKlasse.getSpeed());
		setProgress(33);
		setCurrentDegree(0);
		setTargetDegree(0);
		setTargetDisplayValue(0);
	}
}
