/*
 * Adds no behaviour of its own. It passes activity, tag and class straight to
 * HomeActivityTabListener, so TestActivity's tabs add, attach and detach exactly like the home
 * tabs.
 */
package com.priralia.kyago;

import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Tab listener of TestActivity; its fragments are found by the tags tabping to tabdetail.
 */
public class TestActivityTabListener<T extends Fragment> extends HomeActivityTabListener<T> {

	public TestActivityTabListener(SherlockFragmentActivity activity, String tag, Class<T> clz) {
		super(activity, tag, clz);
	}
}
