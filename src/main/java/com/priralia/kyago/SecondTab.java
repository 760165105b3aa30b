/*
 * Hosts the measure tab: a ViewPager of child fragments from SecondTabViewPageAdapter, plus a
 * Questionnaire that the pages can reach through getQuestionnaire. HomeActivity uses getPager to
 * step back through the pages.
 */
package com.priralia.kyago;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;

public class SecondTab extends SherlockFragment {
	private ViewPager mPager;
	public Questionnaire questionnaire;


   /**
    * This runs after onCreateView, so a restored pager position is overridden with page 0, and the
    * answers are replaced by a fresh Questionnaire.
    */
   public void onViewStateRestored (Bundle savedInstanceState) {
     super.onViewStateRestored(savedInstanceState);
     mPager.setCurrentItem(0);
     questionnaire = new Questionnaire();
   }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.layout_measure, container, false);
        mPager = (ViewPager) mView.findViewById(R.id.viewpager);
        // The child fragment manager keeps the page fragments scoped to this fragment.
        FragmentManager fm = getChildFragmentManager();
        SecondTabViewPageAdapter viewpageradapter = new SecondTabViewPageAdapter(fm);
        mPager.setAdapter(viewpageradapter);
        mPager.setCurrentItem(0);
        questionnaire = new Questionnaire();
		return mView;
	}
	
	public Questionnaire getQuestionnaire() {
		return questionnaire;
	}
	
	public ViewPager getPager() {
		return mPager;
	}

	
}
