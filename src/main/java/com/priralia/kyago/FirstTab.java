/*
 * Gives the start tab its view by inflating the home layout. It passes false for attachment
 * because the fragment manager adds the returned view to the container itself.
 */
package com.priralia.kyago;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * Start tab. Its buttons call HomeActivity's goToMeasure, goToResults and goToAbout through
 * android:onClick in the layout.
 */
public class FirstTab extends SherlockFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layout_home, container, false);
	}
}
