/*
 * Maps the about pager's three page indexes to newly built fragments: 0 imprint, 1 data privacy, 2
 * terms. getCount fixes the page count at three.
 */
package com.priralia.kyago;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * About pages: 0 imprint, 1 data privacy, 2 terms.
 */
public class AboutViewPageAdapter extends FragmentPagerAdapter {

	public AboutViewPageAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 0:
			return new FourthTabImprint();
		case 1:
			return new FourthTabDataprivacy();
		// Every index other than 0 or 1 lands here, so a negative index also yields the terms
		// page.
		default:
			return new FourthTabGtc();
		}
	}

	@Override
	public int getCount() {
		return 3;
	}
}
