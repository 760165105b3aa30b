/*
 * Hosts four action bar tabs (start, measure, results, about), each handled by a
 * HomeActivityTabListener that manages one fragment class under the tags tab1 to tab4. onResume
 * routes the user by the launching intent. A data Uri selects the about tab, with an index from
 * its first path segment. A fromTest extra of 1 selects the results tab. Otherwise,
 * StartupActivity is started while WrapperKlasse.startup is false. Back presses step back through
 * pager pages and tabs instead of finishing the activity. showMap and showResults swap a map
 * fragment tagged mapfrag over the content area.
 */
package com.priralia.kyago;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.android.gms.maps.SupportMapFragment;
import com.priralia.speedtest.WrapperKlasse;

import java.util.List;

public class HomeActivity extends SherlockFragmentActivity {
	
	/**
	 * Set from a deep link's first path segment in onResume; it stays 0 until such a link arrives.
	 */
	private int mAboutIndex = 0;

	public int getAboutIndex() {
		return mAboutIndex;
	}

	public void setAboutIndex(int mAboutIndex) {
		this.mAboutIndex = mAboutIndex;
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is applied after super.onCreate but before setContentView, so the inflated
		// layout picks it up.
		setTheme(R.style.Theme_Kyago);
		setContentView(R.layout.main);
		final ActionBar actionbar = getSupportActionBar();
		actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionbar.setDisplayShowTitleEnabled(false);
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayUseLogoEnabled(false);

		// Each tab uses its own TextView as its custom view, with the tab icon drawn above the
		// label and text colors from a state list.
		TextView TextViewStart = new TextView(this);
		TextViewStart.setTextSize(12);
		TextViewStart.setTypeface(null, Typeface.BOLD);
		TextViewStart.setCompoundDrawablePadding(0);
		TextViewStart.setTextColor(
			getResources().getColorStateList(R.color.tab_text)
		);
		TextViewStart.setText(R.string.tab_start_title);
		TextViewStart.setGravity(Gravity.RIGHT);
		TextViewStart.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_home, 0, 0);
		
		TextView TextViewMeasure = new TextView(this);
		TextViewMeasure.setText(R.string.tab_measure_title);
		TextViewMeasure.setTextSize(12);
		TextViewMeasure.setTextColor(
			getResources().getColorStateList(R.color.tab_text)
		);
		TextViewMeasure.setTypeface(null, Typeface.BOLD);
		TextViewMeasure.setGravity(Gravity.RIGHT);
		TextViewMeasure.setCompoundDrawablePadding(2);
		TextViewMeasure.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_measure, 0, 0);
		
		TextView TextViewResults = new TextView(this);
		TextViewResults.setText(R.string.tab_results_title);
		TextViewResults.setTextSize(12);
		TextViewResults.setTextColor(
			getResources().getColorStateList(R.color.tab_text)
		);
		TextViewResults.setTypeface(null, Typeface.BOLD);
		TextViewResults.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_results, 0, 0);
		
		TextView TextViewAbout = new TextView(this);
		TextViewAbout.setText(R.string.tab_about_title);
		TextViewAbout.setTextSize(12);
		TextViewAbout.setGravity(Gravity.RIGHT);
		TextViewAbout.setTextColor(
			getResources().getColorStateList(R.color.tab_text)
		);
		TextViewAbout.setTypeface(null, Typeface.BOLD);
		TextViewAbout.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_about, 0, 0);
		
		// The order in which tabs are added fixes the indices used elsewhere: 0 start, 1 measure,
		// 2 results, 3 about.
		Tab tab1 = actionbar.newTab().setText(R.string.tab_start_title).setCustomView(TextViewStart).setIcon(R.drawable.icon_home_no);
		Tab tab2 = actionbar.newTab().setText(R.string.tab_measure_title).setCustomView(TextViewMeasure).setIcon(R.drawable.icon_measure_no);
		Tab tab3 = actionbar.newTab().setText(R.string.tab_results_title).setCustomView(TextViewResults).setIcon(R.drawable.icon_results_no);
		Tab tab4 = actionbar.newTab().setText(R.string.tab_about_title).setCustomView(TextViewAbout).setIcon(R.drawable.icon_about_no);
		tab1.setTabListener(new HomeActivityTabListener<FirstTab>(this, "tab1", FirstTab.class));
		tab2.setTabListener(new HomeActivityTabListener<SecondTab>(this, "tab2", SecondTab.class));
		tab3.setTabListener(new HomeActivityTabListener<ThirdTab>(this, "tab3", ThirdTab.class));
		tab4.setTabListener(new HomeActivityTabListener<FourthTab>(this, "tab4", FourthTab.class));
		actionbar.addTab(tab1);
		actionbar.addTab(tab2);
		actionbar.addTab(tab3);
		actionbar.addTab(tab4);
	}

	
	
	protected void onResume() {
	   Intent myIntent = getIntent();
	   if(myIntent != null){
		   	int fromTest = myIntent.getIntExtra("com.priralia.kyago.fromTest",0);
			Uri data = getIntent().getData();
			
			if (data != null) {
				List<String> path = data.getPathSegments();
				// The first path segment must be an integer; for example, a Uri path of /2 sets
				// the about index to 2.
				setAboutIndex(Integer.parseInt(path.get(0)));
				getSupportActionBar().setSelectedNavigationItem(3);
				// Cleared on the held intent so a later resume does not jump to about again.
				myIntent.setData(null);

			} else if(fromTest == 1){
		    	getSupportActionBar().setSelectedNavigationItem(2);
		    	// Resetting the extra keeps later resumes of the same intent from jumping to
		    	// results again.
		    	myIntent.putExtra("com.priralia.kyago.fromTest", 0);
		    } else if(!WrapperKlasse.startup){
		        // onPause clears WrapperKlasse.startup. So a resume that follows a pause and
		        // matches neither case above starts StartupActivity, unless the flag has been set
		        // again in between.
		        Intent mIntent = new Intent(this, StartupActivity.class);
		        startActivity(mIntent);
		    }
		}
	    super.onResume();
	}
	
	
	protected void onPause() {
		WrapperKlasse.startup = false;
		super.onPause();
	}
	
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * super.onBackPressed is never called, so Back never finishes this activity; on the start tab
	 * it moves the task to the background instead.
	 */
	public void onBackPressed() {
		ActionBar actionBar = getSupportActionBar();
		FragmentManager fragMgr = getSupportFragmentManager();

		if(actionBar.getSelectedNavigationIndex() == 1) {
			SecondTab currentFrag=(SecondTab)fragMgr.findFragmentByTag("tab2");
			// On the measure tab, Back moves SecondTab's pager one page back, and only from page 0
			// returns to the start tab.
			if(currentFrag.getPager().getCurrentItem() > 0)
				currentFrag.getPager().setCurrentItem(currentFrag.getPager().getCurrentItem() - 1);
			else
				actionBar.setSelectedNavigationItem(0);
		} else if(actionBar.getSelectedNavigationIndex() == 2) {
			SupportMapFragment mapFrag = (SupportMapFragment) fragMgr.findFragmentByTag("mapfrag");
			// An attached map fragment is detached and then removed by showResults; without one,
			// Back leaves the results tab for the start tab.
			if (mapFrag != null && !mapFrag.isDetached()) {
				FragmentTransaction ft = fragMgr.beginTransaction();
				ft.detach(mapFrag);
				ft.commit();
			    showResults();
			} else {
				actionBar.setSelectedNavigationItem(0);
			}
		} else if(actionBar.getSelectedNavigationIndex() == 3){
			actionBar.setSelectedNavigationItem(0);
		} else if(actionBar.getSelectedNavigationIndex() == 0){
			// cancelListener runs before the task is sent to the background.
			WrapperKlasse.cancelListener();
        	moveTaskToBack(true);
		} 
	}
	
	/**
	 * The View parameter fits Android's onClick handler signature; these goTo methods switch tabs
	 * by index.
	 */
	public void goToMeasure(View view){
		getSupportActionBar().setSelectedNavigationItem(1);
	}
	
	public void goToMeasureSpeed(View view){
        ViewPager pager = (ViewPager) view.findViewById(R.id.viewpager);

	}
	
	public void showMap(int id) {
		// Adds the map over the whole content area, tagged mapfrag so that onBackPressed and
		// showResults can find it; id selects the result to focus.
		SupportMapFragment googleMapFragment = GoogleMapFragment.newInstance(id);
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.add(android.R.id.content, googleMapFragment, "mapfrag");
		transaction.commit();

	}
	
	/**
	 * In one transaction, removes the map fragment if one exists and shows the results tab
	 * fragment, which must already exist under the tag tab3.
	 */
	public void showResults() {
		FragmentManager manager = getSupportFragmentManager();
		ThirdTab mFragment = (ThirdTab) manager.findFragmentByTag("tab3");
		FragmentTransaction transaction = manager.beginTransaction();
		GoogleMapFragment mapFragment = (GoogleMapFragment) (manager.findFragmentByTag("mapfrag"));
		if(mapFragment != null){
			transaction.remove(mapFragment);
		}
		transaction.show(mFragment);
		transaction.commit();
	}
	
	public void goToResults(View view){
		getSupportActionBar().setSelectedNavigationItem(2);
	}
	
	public void goToAbout(View view){
		getSupportActionBar().setSelectedNavigationItem(3);
	}
	

	
}
