/*
 * Maps the measure pager's three indexes to new questionnaire fragments: 0 location, 1 speed, 2
 * satisfaction. getCount fixes the page count at three.
 */
package com.priralia.kyago;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Questionnaire pages: 0 location, 1 speed, 2 satisfaction.
 */
public class SecondTabViewPageAdapter extends FragmentPagerAdapter {

	public SecondTabViewPageAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 0:
			return new SecondTabLocation();
		case 1:
			return new SecondTabSpeed();
		// Every index other than 0 or 1, including negative ones, yields the satisfaction page.
		default:
			return new SecondTabSatisfaction();
		}
	}

	@Override
	public int getCount() {
		return 3;
	}
}
