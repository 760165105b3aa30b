/*
 * Builds the speed-test result screen: it plots the download and upload samples of the hosting
 * TestActivity as small dots on a copy of a grid image, green for download and grey for upload.
 * The dot height uses a log scale whose top is 1 on EDGE or GPRS without wifi (per WrapperKlasse)
 * and 150 otherwise, and in that narrow case setLegend relabels the axis to match. The save button
 * opens a dialog prefilled with a measurement name. Confirming a non-empty name stores it and the
 * data through WrapperKlasse, then hands the name to the activity's finishTest.
 */
package com.priralia.kyago;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.priralia.speedtest.WrapperKlasse;

import java.text.DecimalFormat;
import java.util.List;

public class DetailTab extends SherlockFragment implements View.OnClickListener {

	/**
	 * Root view that setLegend searches; onCreateView sets it before any call to setLegend, which
	 * fails on a null view otherwise.
	 */
	private View _currentView;
	View view;

	public final View getCurrentView() {
		return _currentView;
	}

	public final void setCurrentView(View val) {
		_currentView = val;
	}

	static final DecimalFormat df = new DecimalFormat("0.00");

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.layout_test_detail, container, false);

		view.findViewById(R.id.btnSave).setOnClickListener(this);
		setCurrentView(view);

		ImageView grid = (ImageView) view.findViewById(R.id.imageViewGrid);

		TestActivity activity = (TestActivity) getActivity();
		List<Double> downloadHistory = activity.getDownloadHistory();
		List<Double> uploadHistory = activity.getUploadHistory();

		if (WrapperKlasse.getSimReady()) {
			if ((WrapperKlasse.getNetType().equals("EDGE") || WrapperKlasse.getNetType().equals("GPRS"))
					&& !WrapperKlasse.getWifiStatus()) {
				// The legend is rewritten to top out at 1 MBit/s, matching the log scale of 1 used
				// for this same network case in the loops below.
				setLegend(0.19, 0.22, 0.68, 1);
			}
		}

		// Drawing happens only when at least one list has samples; otherwise the image view keeps
		// the layout's drawable.
		if ((downloadHistory != null && downloadHistory.size() > 0) || (uploadHistory != null && uploadHistory.size() > 0)) {
			int width = 6;
			int height = 6;
			int x = 0, y = 0, distanceX;

			Bitmap gridBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_grid);
			int girdBitmapWidth = gridBitmap.getWidth();
			int gridBitmapHeight = gridBitmap.getHeight();
			// Canvas needs a mutable bitmap, so the decoded grid is copied onto a fresh ARGB_8888
			// bitmap of the same size, and dots are drawn over that copy.
			Bitmap tempBitmap = Bitmap.createBitmap(girdBitmapWidth, gridBitmapHeight, Bitmap.Config.ARGB_8888);

			Canvas tempCanvas = new Canvas(tempBitmap);

			tempCanvas.drawBitmap(gridBitmap, 0, 0, null);

			// One drawable serves every dot; its bounds and colour are reset before each draw.
			ShapeDrawable mDrawable = new ShapeDrawable(new OvalShape());

			// Zeichnen der Download Werte
			if ((downloadHistory != null) && (downloadHistory.size() > 0)) {
				// Integer division spreads the dots evenly. For example, a width of 300 with 4
				// samples gives steps of 75. With more samples than pixels the step is 0 and all
				// dots stack, ending at x 0.
				distanceX = girdBitmapWidth / downloadHistory.size();

				for (double val : downloadHistory) {
					// x is advanced before drawing and is the dot's right edge, so the first dot
					// ends one step in and the last one at the full width, still inside the image.
					x += distanceX;

					if (WrapperKlasse.getSimReady()) {
						if (WrapperKlasse.getNetType().equals("EDGE") || WrapperKlasse.getNetType().equals("GPRS")) {

							if (!WrapperKlasse.getWifiStatus()) {
								// Log scale topping at 1: with height 200 and val 0.5,
								// log10(1.5)/log10(2) ≈ 0.585, so 117 pixels up and y = 83. Values
								// above the top give a negative y.
								val = gridBitmapHeight - (int) (gridBitmapHeight * (Math.log10(1 + val) / Math.log10(1 + 1)));
							} else {
								val = gridBitmapHeight - (int) (gridBitmapHeight * (Math.log10(1 + val) / Math.log10(1 + 150)));
							}
						} else {
							val = gridBitmapHeight - (int) (gridBitmapHeight * (Math.log10(1 + val) / Math.log10(1 + 150)));
						}
					} else {
						// Log scale topping at 150: with height 200 and val 15,
						// log10(16)/log10(151) ≈ 0.553, so 110 pixels up and y = 90. A value of 0
						// gives y equal to the height.
						val = gridBitmapHeight - (int) (gridBitmapHeight * (Math.log10(1 + val) / Math.log10(1 + 150)));
					}

					y = (int) val;

					// The dot is 6 by 6 pixels, with its right edge at x and its top at y.
					mDrawable.setBounds(x - width, y, x, y + height);
					mDrawable.getPaint().setColor(0xffa6c66c);
					mDrawable.draw(tempCanvas);
				}
			}

			// The upload dots start again from the left edge. y is recomputed for every dot
			// anyway.
			x = 0;
			y = 0;

			// Zeichnen der Upload Werte
			if ((uploadHistory != null) && (uploadHistory.size() > 0)) {
				distanceX = girdBitmapWidth / uploadHistory.size();

				for (double val : uploadHistory) {
					x += distanceX;

					if (WrapperKlasse.getSimReady()) {
						if (WrapperKlasse.getNetType().equals("EDGE") || WrapperKlasse.getNetType().equals("GPRS")) {

							if (!WrapperKlasse.getWifiStatus()) {
								val = gridBitmapHeight - (int) (gridBitmapHeight * (Math.log10(1 + val) / Math.log10(1 + 1)));
							} else {
								val = gridBitmapHeight - (int) (gridBitmapHeight * (Math.log10(1 + val) / Math.log10(1 + 150)));
							}
						} else {
							val = gridBitmapHeight - (int) (gridBitmapHeight * (Math.log10(1 + val) / Math.log10(1 + 150)));
						}
					} else {
						val = gridBitmapHeight - (int) (gridBitmapHeight * (Math.log10(1 + val) / Math.log10(1 + 150)));
					}

					y = (int) val;

					mDrawable.setBounds(x - width, y, x, y + height);
					mDrawable.getPaint().setColor(0xffa8a8a8);
					mDrawable.draw(tempCanvas);
				}
			}

			BitmapDrawable resultImg = new BitmapDrawable(getResources(), tempBitmap);
			grid.setImageDrawable(resultImg);
		}

		return view;
	}

	/**
	 * Labels are filled low to high as textView3, textView2, textView4, textView. Only the top
	 * label gets the unit, so 1 becomes "1.00 MBit/s".
	 */
	public void setLegend(double lowValue, double midLowValue, double midHighValue, double highValue) {

		TextView first = (TextView) getCurrentView().findViewById(R.id.textView);
		TextView fourth = (TextView) getCurrentView().findViewById(R.id.textView4);
		TextView second = (TextView) getCurrentView().findViewById(R.id.textView2);
		TextView third = (TextView) getCurrentView().findViewById(R.id.textView3);

		third.setText(df.format(lowValue));
		second.setText(df.format(midLowValue));
		fourth.setText(df.format(midHighValue));
		first.setText(df.format(highValue) + " MBit/s");
	}

	public void onClick(final View view) {
		final EditText input = new EditText(view.getContext());

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(view.getContext());
		// The default name counts from 1 when no "meas" value is stored, giving "Messung 1".
		int meas = prefs.getInt("meas", 1);

		input.setText("Messung " + meas);

		new AlertDialog.Builder(view.getContext())
				.setTitle(getResources().getString(R.string.test_detail_save))
				.setIcon(R.drawable.ic_launcher)
				.setMessage(getResources().getString(R.string.test_detail_save_info))
				.setView(input)
				.setPositiveButton(getResources().getString(R.string.test_detail_button_save),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								Editable value = input.getText();

								// With an empty name nothing is stored and finishTest is not
								// called.
								if (value.toString().length() > 0) {
									dialog.dismiss();

									// The name is set before saveData so the save carries it.
									// finishTest runs last, after the data is written.
									WrapperKlasse.setMeasName(value.toString());
									WrapperKlasse.saveData();

									TestActivity activity = (TestActivity) getActivity();
									activity.finishTest(value.toString());
								}
							}
						}).show();
	}
}
