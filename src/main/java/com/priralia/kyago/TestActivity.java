/*
 * Drives the screen that shows a running speed test as four action bar tabs: ping, download,
 * upload and detail, each titled by a custom TextView. A Handler receives HandlerMessage objects,
 * switches on their type code, reads results from static WrapperKlasse calls and pushes them into
 * the tab fragments and tab titles. The progress bar runs in thirds: ping 0→33, download 33→66,
 * upload 66→100. onResume copies the questionnaire extras from the launching Intent into
 * WrapperKlasse and registers the network receiver. onPause and onDestroy release that receiver,
 * and the back key only works after the handler sees message type 25.
 */
package com.priralia.kyago;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.priralia.speedtest.HandlerMessage;
import com.priralia.speedtest.WrapperKlasse;
import com.priralia.speedtest.WrapperKlasseActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TestActivity extends SherlockFragmentActivity implements WrapperKlasseActivity, OnClickListener
{
	private AlertDialog dialog;
	private PingTab pingFrag;
	private DownloadTab downloadFrag;
	private UploadTab uploadFrag;
	private WrapperKlasse _TestSuite;
	private Questionnaire questionaire;

	private TextView TextViewPing;
	private TextView TextViewDownload;
	private TextView TextViewUpload;
	/**
	 * Values below 1 get two decimals and all others one, so 0.456 shows as "0.46" and 12.34 as
	 * "12.3"; the tab setters below choose between the two formats.
	 */
	private static final DecimalFormat df = new DecimalFormat("0.00");
	private static final DecimalFormat dfTab = new DecimalFormat("0.0");

	public static final int OPENING_ANGLE = 6;
	public static final int ANIMATION_FAST_DURATION = 2000;
	public static final int ANIMATION_DURATION = 2000;
	
	/**
	 * Reset to false on each onResume and set to true only by message type 25, so back presses are
	 * ignored until the results have been posted.
	 */
	private boolean activate_back_button;

	/**
	 * Each list is replaced by a new empty list on message 19 (download) or 22 (upload), and
	 * samples are appended on 21 or 24. Adding before that replacement calls add on a null list
	 * and throws.
	 */
	private List<Double> _downloadHistory;
	private List<Double> _uploadHistory;

	public List<Double> getDownloadHistory() {
		return _downloadHistory;
	}

	public void setDownloadHistory(List<Double> val) {
		this._downloadHistory = val;
	}
	
	public void addToDownloadHistory(double val) {
		getDownloadHistory().add(val);
	}
	
	public List<Double> getUploadHistory() {
		return _uploadHistory;
	}

	public void setUploadHistory(List<Double> val) {
		this._uploadHistory = val;
	}
	
	public void addToUploadHistory(double val) {
		getUploadHistory().add(val);
	}
		
	public WrapperKlasse getTestSuite()
	{
	    return this._TestSuite;
	}

	public void setTestSuite(WrapperKlasse val) {
	    this._TestSuite = val;
	}
	
	/**
	 * A positive value fills the titled resource string, for example 0.5 gives "0.50" and 23.46
	 * gives "23.5". Zero or a negative value restores the plain label, which is how onCreate sets
	 * the initial titles.
	 */
	public void setPing(double val) {
		if (val > 0) {
			TextViewPing.setText(getResources().getString(R.string.tab_ping_title, val < 1 ? df.format(val) : dfTab.format(val)));
		} else {
			TextViewPing.setText("Laufzeit");
		}
	}

	public void setDownload(double val) {
		if (val > 0) {
			TextViewDownload.setText(getResources().getString(R.string.tab_download_title, val < 1 ? df.format(val) : dfTab.format(val)));
		} else {
			TextViewDownload.setText("Download");
		}
	}
		
	public void setUpload(double val) {
		if (val > 0) {
			TextViewUpload.setText(getResources().getString(R.string.tab_upload_title, val < 1 ? df.format(val) : dfTab.format(val)));
		} else {
			TextViewUpload.setText("Upload");
		}
	}
		
	// Handler for the test progress messages of the speed test
	private Handler mainHandler = new Handler() {

	    @Override
	    public void handleMessage(Message msg)
	    {
        	HandlerMessage hm = (HandlerMessage) msg.obj;
        	
        	ActionBar actionBar = getSupportActionBar();
	    	
            // Fragments are looked up lazily by the tags the tab listeners register in onCreate. A
            // tab that was never shown has no fragment yet, so every case below checks for null
            // before using one.
            if (downloadFrag == null) {
            	downloadFrag = (DownloadTab) getSupportFragmentManager().findFragmentByTag("tabdownload");
            }
            if (uploadFrag == null) {
            	uploadFrag = (UploadTab) getSupportFragmentManager().findFragmentByTag("tabupload");
            }
            if (pingFrag == null) {
            	pingFrag = (PingTab) getSupportFragmentManager().findFragmentByTag("tabping");
            }
            
	    	double val;
	        switch (hm.type) {
	        // Ping result: the fragment shows the average round-trip time and fills the first
	        // third of the progress bar.
	        case 7:
	            if (pingFrag != null) {
	            	val = WrapperKlasse.getAvgTimeRtt();
	            	pingFrag.setLegend(4, 22, 105, 500);
		            pingFrag.setTargetDegreeByLogValue(val, 500);
	            	pingFrag.setCurrentDisplayValue((float)val);
	            	pingFrag.setTargetDisplayValue((float)val);
	            	pingFrag.animateProgressFromTo(0, 33);
	            }
	    		break;
	        case 8:
	    		// Averages are divided by 1E6 before formatting, so 12 340 000 becomes 12.34 and
	    		// the title shows "12.3".
	    		setDownload(WrapperKlasse.getAvgDown() / 1E6);
	    		break;
	        case 9:
	            // Index 3 is the fourth tab added in onCreate, the detail tab, so the view moves
	            // there once the upload average is known.
	            actionBar.setSelectedNavigationItem(3);	        	
	    		setUpload(WrapperKlasse.getAvgUp() / 1E6);
	    		break;
	        case 17:
	            if (pingFrag != null) {
	            	pingFrag.setTechnology(WrapperKlasse.getWifiStatus() ? "WIFI " : WrapperKlasse.getNetType());
	            }
	    		break;
	        case 19:
	    		// Starts a fresh download history and selects tab index 1, the download tab,
	    		// before any samples arrive.
	    		setDownloadHistory(new ArrayList<Double>());
	            actionBar.setSelectedNavigationItem(1);
	    		break;
	        case 20:
	            if (downloadFrag != null) {
	            	// A positive speedOther is preferred over speed. Both paths end on the same
	            	// scale: speedOther 16 gives product 16E6 and pointer 16, and speed 16E6 gives
	            	// the same pair.
	            	downloadFrag.setProduct(WrapperKlasse.getSpeedOther() > 0 ? WrapperKlasse.getSpeedOther() * 1E6 : WrapperKlasse.getSpeed());
	                downloadFrag.setPointerDegreeByLogValue(WrapperKlasse.getSpeedOther() > 0 ? WrapperKlasse.getSpeedOther() : WrapperKlasse.getSpeed() / 1E6, 150);
	                downloadFrag.animateProgressFromTo(33, 66, WrapperKlasse.getTime());
	            }
	    		break;
	        case 21:	
		    	if (downloadFrag != null) {
		        	// Each download sample is scaled by 1E6, stored in the history, and then
		        	// becomes the pointer target on a log scale that tops out at 150.
		        	val = hm.doubVal / 1E6;
		        	addToDownloadHistory(val);
		            downloadFrag.setTargetDegreeByLogValue(val, 150);
		            downloadFrag.setTargetDisplayValue((float) val);
		    	}
	    		break;
	        case 22:
		    	// Starts a fresh upload history and selects tab index 2, the upload tab.
		    	setUploadHistory(new ArrayList<Double>());
	            actionBar.setSelectedNavigationItem(2);
	    		break;
	        case 23:
	            if (uploadFrag != null) {
	            	uploadFrag.animateProgressFromTo(66, 100, WrapperKlasse.getTime());
	            }
	    		break;
	        case 24:
		    	if (uploadFrag != null) {
		        	val = hm.doubVal / 1E6;
		        	addToUploadHistory(val);
		            uploadFrag.setTargetDegreeByLogValue(val,  150);
		            uploadFrag.setTargetDisplayValue((float)val);
		    	}
	    		break;
	        case 25:
            	// After the data is posted the back key is enabled, so the user cannot leave
            	// through back before this point.
            	WrapperKlasse.postData();
            	activate_back_button = true;
	            break;			
	        case 99:
	            // error: abort the test and show a dialog that closes the activity
	        	if (dialog == null) {
	            	WrapperKlasse.cancelListener();
	            	WrapperKlasse.cancelTest();
	            	AlertDialog.Builder builder = new AlertDialog.Builder(TestActivity.this);
	            	String errorMsg = getResources().getString(R.string.test_error, hm.message);
	            	builder.setMessage(errorMsg)
	            	.setTitle("kyago - Fehler")
	            	.setIcon(R.drawable.ic_launcher)
	            	.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	            		public void onClick(DialogInterface dialog, int id) {
	            			dialog.cancel();
	            			finish();
	            		}
	            	});
	            	dialog = builder.create();
	            	dialog.show(); 
	            }
	            break;
	        }
	        
	    	
	    }
	};
	
	public Handler getMainHandler() {
		return this.mainHandler;
	}

	public void setMainHandler(Handler val) {
		this.mainHandler = val;
	}

	@Override
    public void onBackPressed() {
    	// When back is enabled this only starts HomeActivity; super.onBackPressed is never called,
    	// so this activity is not finished here.
    	if (this.activate_back_button) {
	        Intent myIntent = new Intent(this, HomeActivity.class);
	        startActivity(myIntent);
    	}
    }

	
		
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_test);
	
		ActionBar actionbar = getSupportActionBar();
		actionbar.setNavigationMode(android.app.ActionBar.NAVIGATION_MODE_TABS);
		actionbar.setDisplayShowTitleEnabled(false);
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayUseLogoEnabled(false);
		
		// The first three titles are set by setPing, setDownload and setUpload below, while the
		// detail tab gets a fixed string resource.
		TextViewPing = getTabView();
		TextViewPing.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_ping, 0, 0);
			
		TextViewDownload = getTabView();
		TextViewDownload.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_download, 0, 0);

		TextViewUpload = getTabView();
		TextViewUpload.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_upload, 0, 0);

		TextView TextViewDetail = getTabView();
		TextViewDetail.setText(R.string.tab_detail_title);
		TextViewDetail.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_detail, 0, 0);

		Tab tab1 = actionbar.newTab().setCustomView(TextViewPing);
		Tab tab2 = actionbar.newTab().setCustomView(TextViewDownload);
		Tab tab3 = actionbar.newTab().setCustomView(TextViewUpload);
		Tab tab4 = actionbar.newTab().setCustomView(TextViewDetail);

		tab1.getCustomView().setOnClickListener(this);
		tab2.getCustomView().setOnClickListener(this);
		tab3.getCustomView().setOnClickListener(this);
		tab4.getCustomView().setOnClickListener(this);

		setPing(0);
		setDownload(0);
		setUpload(0);

		// These tags are the ones mainHandler uses in findFragmentByTag, so the two must stay in
		// step.
		tab1.setTabListener(new TestActivityTabListener<PingTab>(this, "tabping", PingTab.class));
		tab2.setTabListener(new TestActivityTabListener<DownloadTab>(this, "tabdownload", DownloadTab.class));
		tab3.setTabListener(new TestActivityTabListener<UploadTab>(this, "tabupload", UploadTab.class));
		tab4.setTabListener(new TestActivityTabListener<DetailTab>(this, "tabdetail", DetailTab.class));
		
		// Passing true selects the ping tab as the tabs are added; the handler later switches tabs
		// by index, so the order of these adds matters.
		actionbar.addTab(tab1, true);
		actionbar.addTab(tab2);
		actionbar.addTab(tab3);
		actionbar.addTab(tab4);
	}

	@Override
	public void onClick(View view)
	{
		
	}
	
	@Override
	protected void onDestroy()
	{
		// onPause leaves the receiver registered while a test runs; the finished activity
		// releases it here. One that onPause already unregistered is not registered any more.
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; catching it lets the destroy go on.
			unregisterReceiver(WrapperKlasse.getNl());
		} catch (IllegalArgumentException e) {
		}
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		// The receiver is only unregistered here when no test is running, otherwise in onDestroy;
		// the activity is finished on every pause either way.
		if (!WrapperKlasse.getRunning()) {
	        WrapperKlasse.cancelListener();

	        // The receiver is only unregistered when WrapperKlasse has one, since
	        // unregisterReceiver cannot take a receiver that was never created.
	        if( WrapperKlasse.getNl() != null) {
	        	unregisterReceiver(WrapperKlasse.getNl());
	        }
	        
	        WrapperKlasse.setListenersCancelled(true);
        }
        // The paused flag is set on every pause and cleared again at the end of onResume.
        WrapperKlasse.setMaPaused(true);
        finish();
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		this.activate_back_button = false;
	    Intent myIntent = getIntent();
        if (myIntent != null) {
        	this.questionaire = new Questionnaire();
        	// Each missing extra falls back to 0.
        	this.questionaire.setSatisfaction(myIntent.getIntExtra("com.priralia.kyago.satisfaction", 0));
        	this.questionaire.setLocation(myIntent.getIntExtra("com.priralia.kyago.location", 0));
        	this.questionaire.setSpeed(myIntent.getIntExtra("com.priralia.kyago.speed", 0));
        	this.questionaire.setSpeedOther(myIntent.getDoubleExtra("com.priralia.kyago.speed_other", 0));
        	WrapperKlasse.setSatisfaction(questionaire.getSatisfaction());
        	WrapperKlasse.setInOut(String.valueOf(questionaire.getLocation())); 
        	// Speed choice 15 means a free value: speed is set to 0 and the typed double goes to
        	// speedOther. Any other choice n reads the string resource named
        	// "tab.measure.speed.I.(n-1)" and parses it as an int, so 3 reads
        	// "tab.measure.speed.I.2". A missing resource gives id 0 and getString throws, and
        	// text that is not a number throws NumberFormatException.
        	if (this.questionaire.getSpeed() == 15) {
        		WrapperKlasse.setSpeed(0);
        		WrapperKlasse.setSpeedOther(this.questionaire.getSpeedOther()); 		
        	} else {
        		int resId = this.getResources().getIdentifier("tab.measure.speed.I." + (this.questionaire.getSpeed() - 1), "string", this.getPackageName());
        		WrapperKlasse.setSpeed(Integer.parseInt(this.getString(resId)));
        		WrapperKlasse.setSpeedOther(0);
        	}
        	
        }

        // The listener restarts when it was cancelled or no test is running. Any exception from
        // registerReceiver is ignored, and the cancelled flag is then cleared either way.
        if (WrapperKlasse.isListenersCancelled() || !WrapperKlasse.getRunning() ) {
        	WrapperKlasse.statListen();
        	try {
        		registerReceiver(WrapperKlasse.getNl(), WrapperKlasse.getInfi());
        	} catch (Exception e) {
        	}
        	
        	WrapperKlasse.setListenersCancelled(false);
        }
        WrapperKlasse.getPosition();
        WrapperKlasse.setMaPaused(false);        

		super.onResume();
	}
	
	/**
	 * Builds one tab title view: bold, centred, 12-unit text filling the tab, with its colours
	 * taken from the tab_text colour state list.
	 */
	private TextView getTabView() {
		TextView txtView = new TextView(this);
		txtView.setTextSize(12);
		txtView.setLayoutParams(new ActionBar.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT) );
		txtView.setPadding(8, 4, 8, 0);
		txtView.setGravity(Gravity.CENTER);
		txtView.setTypeface(null, Typeface.BOLD);
		txtView.setCompoundDrawablePadding(0);
		txtView.setTextColor(getResources().getColorStateList(R.color.tab_text));

		return txtView;
	}

	/**
	 * Returns to HomeActivity with the fromTest extra set to 1 and finishes this activity, so back
	 * does not lead to the finished test.
	 */
	public void finishTest(String name) {
	    Intent myIntent = new Intent(this, HomeActivity.class);
	    myIntent.putExtra("com.priralia.kyago.fromTest", 1);
		startActivity(myIntent);
		finish();
	}
	
}
