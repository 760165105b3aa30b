package com.priralia.kyago;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * About screen: a ViewPager with three buttons mapped to pages 0, 1 and 2. The button of the
 * selected page is highlighted.
 */
public class FourthTab extends SherlockFragment implements View.OnClickListener {

	@Override
	public void onStart() {
		// mPager is set in onCreateView, which runs before onStart. Each start reapplies the page
		// index stored in HomeActivity.
		mPager.setCurrentItem(((HomeActivity) getActivity()).getAboutIndex());
		super.onStart();
	}

	private View mView;
	private ViewPager mPager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.layout_about, container, false); // Inflating the layout for this fragment
		mPager = (ViewPager) mView.findViewById(R.id.viewpager);

		// The pages are fragments nested in this one, so they need the child manager, not the
		// activity's.
		FragmentManager fm = getChildFragmentManager(); // Getting the child Fragment Manager

		AboutViewPageAdapter viewpageradapter = new AboutViewPageAdapter(fm);
		mPager.setAdapter(viewpageradapter);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {


			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


			}


			@Override
			public void onPageSelected(int position) {
				// Highlight the button of the selected page, reset the others
				Button imprint = (Button) mView.findViewById(R.id.imprintButton);
				Button data = (Button) mView.findViewById(R.id.dataButton);
				Button gtc = (Button) mView.findViewById(R.id.gtcButton);

				// All three buttons are reset before one is highlighted. A position outside 0 to 2
				// leaves none highlighted.
				imprint.setTextColor(getResources().getColor(R.color.kyago_tabbar_no));
				data.setTextColor(getResources().getColor(R.color.kyago_tabbar_no));
				gtc.setTextColor(getResources().getColor(R.color.kyago_tabbar_no));

				switch (position) {
				case 0:
					imprint.setTextColor(getResources().getColor(R.color.kyago_tabbar_act));
					break;
				case 1:
					data.setTextColor(getResources().getColor(R.color.kyago_tabbar_act));
					break;
				case 2:
					gtc.setTextColor(getResources().getColor(R.color.kyago_tabbar_act));
					break;
				}

			}


			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// Click listeners attached for all the buttons
		mView.findViewById(R.id.imprintButton).setOnClickListener(this);
		mView.findViewById(R.id.gtcButton).setOnClickListener(this);
		mView.findViewById(R.id.dataButton).setOnClickListener(this);

		// Highlight the first button by default
		Button imprint = (Button) mView.findViewById(R.id.imprintButton);
		// Imprint is highlighted first. onPageSelected recolours the buttons when another page
		// gets selected.
		imprint.setTextColor(getResources().getColor(R.color.kyago_tabbar_act));

		// Show the page at the stored about index
		getPager().setCurrentItem(((HomeActivity) getActivity()).getAboutIndex());

		return mView;
	}

	// Method to return the viewPager
	public ViewPager getPager() {
		return mPager;
	}

	// On Click method implementation of the click Listeners attached to buttons
	@Override
	public void onClick(View v) {
		// Each button stores its index in HomeActivity so that onStart and onCreateView restore
		// the same page later.
		switch (v.getId()) {
		// First Button -> Position =0
		case R.id.imprintButton:
			((HomeActivity) getActivity()).setAboutIndex(0);
			getPager().setCurrentItem(0);
			break;
		// Second button->position =1
		case R.id.dataButton:
			((HomeActivity) getActivity()).setAboutIndex(1);
			getPager().setCurrentItem(1);
			break;
		// Third button->position =2
		case R.id.gtcButton:
			((HomeActivity) getActivity()).setAboutIndex(2);
			getPager().setCurrentItem(2);
			break;
		}
	}

}
