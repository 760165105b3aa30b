/*
 * Creates one fragment per action-bar tab, then reuses it for as long as the listener lives. The
 * first selection instantiates the class by name and adds it under the tag. Later selections
 * re-attach that same instance, and unselecting detaches it, which keeps its state.
 */
package com.priralia.kyago;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Shows the tab's fragment in android.R.id.content under its tag. The fragment is added on the
 * first selection and then attached and detached, so findFragmentByTag finds it by that tag.
 */
public class HomeActivityTabListener<T extends Fragment> implements ActionBar.TabListener {
	private final SherlockFragmentActivity mActivity;
	private final String mTag;
	private final Class<T> mClass;
	/**
	 * Stays null until the first selection, so an unselect that comes before any selection does
	 * nothing.
	 */
	private Fragment mFragment;

	public HomeActivityTabListener(SherlockFragmentActivity activity, String tag, Class<T> clz) {
		mActivity = activity;
		mTag = tag;
		mClass = clz;
	}

	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) {
		if (mFragment == null) {
			// Fragment.instantiate needs a public no-argument constructor on the class, because it
			// creates the fragment by class name.
			mFragment = Fragment.instantiate(mActivity, mClass.getName());
			ft.add(android.R.id.content, mFragment, mTag);
		} else {
			ft.attach(mFragment);
		}
	}

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ft) {
		if (mFragment != null) {
			ft.detach(mFragment);
		}
	}

	/**
	 * Reselecting has no effect because the fragment is already attached.
	 */
	@Override
	public void onTabReselected(Tab tab, FragmentTransaction ft) {
	}
}
