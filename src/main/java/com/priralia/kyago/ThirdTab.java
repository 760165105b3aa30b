/*
 * Shows stored test results in a list that four buttons sort by date, download rate, upload rate
 * or technology. setSortMode turns a button's mode into a column name and a direction. setListView
 * then queries DBHelper, wraps the rows in a ResultAdapter and installs the adapter along with
 * click and long-click handlers. A tap opens the map for that result through HomeActivity; a long
 * press asks for confirmation, deletes the result and reloads the list with the current sort.
 */
package com.priralia.kyago;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.priralia.speedtest.DBHelper;
import com.priralia.speedtest.Result;

import java.util.List;

public class ThirdTab extends SherlockFragment implements View.OnClickListener{

    
	private View mView;
	private DBHelper dbHelper;
	private ResultAdapter adapter;
	private ListView listView;
	
	/**
	 * Sort column index 0..3, matched to column names both in setSortMode and in
	 * getSortModeAsString, which must stay in step.
	 */
	private int _sortMode = 0;
    
    /**
     * Direction flag 0 or 1, passed straight to getAllRes.
     */
    private int _sortDir = 0;
    
    
    
    
    
    public int getSortDir() {
		return _sortDir;
	}

	public void setSortDir(int _sortDir) {
		this._sortDir = _sortDir;
	}

	public int getSortMode() {
		return _sortMode;
	}

	/**
	 * Tapping the same column again flips the direction, and a new column starts at 0; e.g. date
	 * then date gives direction 1, then download resets it to 0. Values outside 0..3 are stored
	 * but reload nothing.
	 */
	public void setSortMode(int _sortMode) {
		
		
		
		if(this._sortMode == _sortMode) {
			setSortDir(getSortDir() == 0 ? 1 : 0);
		}
		else {
			setSortDir(0);
		}
		
		this._sortMode = _sortMode;
		
		switch(getSortMode()) {
			case 0: setListView("timestamp", getSortDir()); break;
			case 1: setListView("downloadrate_avg", getSortDir()); break;
			case 2: setListView("uploadrate_avg", getSortDir()); break;
			case 3: setListView("app_mode", getSortDir()); break;
		}
	}
	
	/**
	 * Returns "" for modes outside 0..3; used to reload the list with the current sort after a
	 * deletion.
	 */
	private String getSortModeAsString() {
		String val = "";
		
		switch(getSortMode()) {
			case 0: val = "timestamp"; break;
			case 1: val = "downloadrate_avg"; break;
			case 2: val = "uploadrate_avg"; break;
			case 3: val = "app_mode"; break;
		}
		return val;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		mView = inflater.inflate(R.layout.layout_result, container, false);
		
		mView.findViewById(R.id.sortDateButton).setOnClickListener(this);
		mView.findViewById(R.id.sortDownloadButton).setOnClickListener(this);
		mView.findViewById(R.id.sortUploadButton).setOnClickListener(this);
		mView.findViewById(R.id.sortTechnologyButton).setOnClickListener(this);
		((Button)mView.findViewById(R.id.sortDateButton)).setTextColor(getResources().getColor(R.color.kyago_tabbar_act));
		
		// Any fragment tagged "mapfrag" is removed both when this view is created and when it is
		// destroyed, unless the activity itself is being destroyed: the map goes with it then.
		this.removeMapFragment();
		
		// A new view starts on the date sort, so the sort state matches the highlighted date button.
		_sortMode = 0;
		_sortDir = 0;
		setListView("timestamp", 0);
		
        return mView ;
    }
	
	@Override
	public void onDestroyView() {
		this.removeMapFragment();
		super.onDestroyView();
	}


	/**
	 * Looks the fragment up in the activity's manager, so getActivity must be non-null here; the
	 * transaction is skipped once the manager is destroyed.
	 */
	private void removeMapFragment() {
		FragmentManager manager = getActivity().getSupportFragmentManager();
		GoogleMapFragment mapFragment = (GoogleMapFragment)manager.findFragmentByTag("mapfrag");
		if (mapFragment != null && !manager.isDestroyed()) {
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.remove(mapFragment);
			transaction.commit();
		}
	}


	/**
	 * Builds a new adapter from a fresh query on each call; the list's saved scroll state is
	 * carried across the adapter swap, so a re-sort or deletion keeps the position.
	 */
	public void setListView (String sortBy, int ascDesc) {
	
		// A new DBHelper is made for each query and kept in the field, which the delete dialog
		// also overwrites.
		dbHelper = new DBHelper(mView.getContext());
		List<Result> resultsDB = dbHelper.getAllRes(sortBy, ascDesc);
		
		Result[] results_data = new Result[resultsDB.size()];
		results_data = resultsDB.toArray(results_data);
		adapter = new ResultAdapter(
                mView.getContext(),
                R.layout.layout_results_listitem,
                R.layout.layout_results_listitem_even,
                results_data
                );
		
		this.listView = (ListView)mView.findViewById(R.id.listViewResults);
		Parcelable state = this.listView.onSaveInstanceState();
		this.listView.setAdapter(adapter);
		this.listView.onRestoreInstanceState(state);
		
		// The handlers are set again on every reload, and each one replaces the previous one.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // The item is captured as final so the dialog's button can delete it by id after
                // the list has changed.
                final Result item = (Result) adapterView.getItemAtPosition(i);

                builder.setMessage(getString(R.string.dialog_deleted_info))
                        .setTitle(getString(R.string.dialog_deleted_title))
                        .setPositiveButton(getString(R.string.dialog_deleted_save), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dbHelper = new DBHelper(mView.getContext());
                                dbHelper.deleteResultByIDLocal(item.id);

                                // Reloading with the stored mode and direction keeps the sort the
                                // user chose.
                                setListView(getSortModeAsString(), getSortDir());

                                dialog.cancel();
                            }
                        })
                        .setNegativeButton(getString(R.string.dialog_deleted_abort), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog dialog = builder.create();
                dialog.show();
                // Consumed, so the press does not also count as a tap that opens the map.
                return true;
            }
        });
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	Result item = (Result)parent.getItemAtPosition(position);
		    	// The host activity is cast to HomeActivity, which shows the map for this result's
		    	// id.
		    	HomeActivity activity = (HomeActivity)getActivity();
				activity.showMap(item.id);
		    }
		});
	}
	
	
	/**
	 * Greys all four sort buttons, highlights the one tapped, then sorts by its column; v must be
	 * a Button.
	 */
	@Override
	public void onClick(View v) {
		Button sortDateButton = (Button)mView.findViewById(R.id.sortDateButton);
		Button sortUploadButton = (Button)mView.findViewById(R.id.sortUploadButton);
		Button sortDownloadButton = (Button)mView.findViewById(R.id.sortDownloadButton);
		Button sortTechnologyButton = (Button)mView.findViewById(R.id.sortTechnologyButton);
		
		sortDateButton.setTextColor(getResources().getColor(R.color.kyago_tabbar_no));
		sortUploadButton.setTextColor(getResources().getColor(R.color.kyago_tabbar_no));
		sortDownloadButton.setTextColor(getResources().getColor(R.color.kyago_tabbar_no));
		sortTechnologyButton.setTextColor(getResources().getColor(R.color.kyago_tabbar_no));
		((Button)v).setTextColor(getResources().getColor(R.color.kyago_tabbar_act));
		
		switch(v.getId()) {
			case R.id.sortDateButton: 		{ setSortMode(0); break; }
			case R.id.sortDownloadButton: 	{ setSortMode(1); break; }
			case R.id.sortUploadButton: 	{ setSortMode(2); break; }
			case R.id.sortTechnologyButton: { setSortMode(3); break; }
		}
	}
	
	
}
