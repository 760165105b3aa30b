/*
 * Runs the location step of the questionnaire: a list with a prompt row (id -1) followed by two
 * choices with ids 1 and 2. Tapping a row highlights only that row and stores it in selectedItem.
 * The image button then writes that id to the parent SecondTab's questionnaire and moves the
 * parent's pager to page 1; if no real choice was made, it shows an error toast instead. The
 * parent fragment must be a SecondTab, because onClick casts to it.
 */
package com.priralia.kyago;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

public class SecondTabLocation extends SherlockFragment implements View.OnClickListener {

	Toast toast;
	StateListItem selectedItem;


	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		
		// This runs after onCreateView each time the view is built, so a new view always starts
		// with no choice, even if one was made before.
		selectedItem = null;	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.layout_measure_location, container, false);		

		view.findViewById(R.id.imageButtonLocation).setOnClickListener(this);
		
		
		final StableArrayAdapter adapter = new StableArrayAdapter(getActivity().getApplicationContext(), R.layout.layout_measure_listitem);
		
		// Row 0 is the prompt, and its id of -1 is the value onClick rejects.
		adapter.add(getResources().getString(R.string.tab_measure_select), -1);	
		adapter.add(getResources().getString(R.string.tab_measure_location_I_0), 1);
		adapter.add(getResources().getString(R.string.tab_measure_location_I_1), 2);

        final ListView lv = (ListView) view.findViewById(R.id.locationListView);
        lv.setBackgroundResource(android.R.color.transparent);
        
		lv.setAdapter(adapter);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		      @Override
		      public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

		    	  StateListItem item = (StateListItem) parent.getItemAtPosition(position);
		    	  
		    	  int counter = parent.getAdapter().getCount();
			        
			        // Every row is cleared first, so at most one row has isItemSelected set.
			        // notifyDataSetChanged then redraws the row colours through
			        // StableArrayAdapter.getView.
			        for (int i = 0; i != counter; i++) {
			        	StateListItem mItem = (StateListItem) parent.getItemAtPosition(i);
			        	mItem.isItemSelected = false;
			        }
			       
			        item.isItemSelected = true;
			                
			        selectedItem = item;
			        
			        adapter.notifyDataSetChanged();   
		      }
		       
		 });
		
		// The prompt row is highlighted at start, so the list shows a marked row even though
		// selectedItem is still null.
		StateListItem currItem =  (StateListItem) lv.getItemAtPosition(0);
		currItem.isItemSelected = true;
		
		adapter.notifyDataSetChanged();  

		return view;
	}

	@Override
	public void onClick(View view) {
				
		// A null selectedItem (nothing tapped) and the prompt's id -1 both fall through to the
		// error toast.
		if(selectedItem != null && (int)selectedItem.id >= 0) {
			
			((SecondTab) getParentFragment()).getQuestionnaire().setLocation((int)selectedItem.id);
			
			((SecondTab) getParentFragment()).getPager().setCurrentItem(1);
			
		} else {
			
			// Any toast still showing from an earlier press is cancelled, so repeated taps do not
			// queue up messages.
			if (toast != null) {
				toast.cancel();
				toast = null;
			}
    		
    		toast = Toast.makeText(getActivity().getApplicationContext(), R.string.tab_measure_location_error, Toast.LENGTH_SHORT);
    		toast.show();			
			
		}
		
	}

}
