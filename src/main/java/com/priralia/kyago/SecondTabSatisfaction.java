/*
 * Runs the satisfaction step: a prompt row (id -1) followed by six answers with ids 1 to 6, plus a
 * legal text in which one phrase becomes a link. Row taps keep one row highlighted and remember it
 * in selectedItem. The button first calls WrapperKlasse setup methods. If a real answer is chosen
 * and WrapperKlasse.isDataConnection() returns true, it stores the answer in the parent
 * SecondTab's questionnaire and starts TestActivity with four questionnaire values as extras.
 * Otherwise it shows one of two error toasts.
 */
package com.priralia.kyago;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.priralia.speedtest.WrapperKlasse;

import java.util.regex.Pattern;

public class SecondTabSatisfaction extends SherlockFragment implements View.OnClickListener {

	Toast toast;
	StateListItem selectedItem;

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		
		// This runs after onCreateView on each view build, so the answer must be picked again
		// whenever the view is recreated.
		selectedItem = null;	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
				
		View view = inflater.inflate(R.layout.layout_measure_satisfaction, container, false);	
		
		view.findViewById(R.id.imageButtonSatisfaction).setOnClickListener(this);		
		
		TextView txtLegal = (TextView)view. findViewById(R.id.textViewLegal);
	    txtLegal.setLinkTextColor(this.getResources().getColor(R.color.kyago_tabbar_act));
	    
	    // Only this exact phrase in textViewLegal becomes a link. Linkify appends the matched text
	    // to the scheme string, so the link target is this URL followed by the phrase.
	    Pattern phraseMatcher = Pattern.compile("Bestimmungen zum Datenschutz");
	    String phraseURL = "com.priralia.kyago://showlegal/1/";

	    Linkify.addLinks(txtLegal, phraseMatcher, phraseURL);
		
		final StableArrayAdapter adapter = new StableArrayAdapter(getActivity().getApplicationContext(), R.layout.layout_measure_listitem);
		
		adapter.add(getResources().getString(R.string.tab_measure_select), -1);	
		adapter.add(getResources().getString(R.string.tab_measure_satisfaction_I_0), 1);
		adapter.add(getResources().getString(R.string.tab_measure_satisfaction_I_1), 2);
		adapter.add(getResources().getString(R.string.tab_measure_satisfaction_I_2), 3);
		adapter.add(getResources().getString(R.string.tab_measure_satisfaction_I_3), 4);
		adapter.add(getResources().getString(R.string.tab_measure_satisfaction_I_4), 5);
		adapter.add(getResources().getString(R.string.tab_measure_satisfaction_I_5), 6);
		
        final ListView lv = (ListView) view.findViewById(R.id.satisfactionListView);
        lv.setBackgroundResource(android.R.color.transparent);
        if (Build.VERSION.SDK_INT <= 8) { lv.setVerticalFadingEdgeEnabled(false); }
        lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		      @Override
		      public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

		    	  StateListItem item = (StateListItem) parent.getItemAtPosition(position);
		    	  
		    	  int counter = parent.getAdapter().getCount();
			        
			        // All flags are cleared before the tapped row is set, keeping a single
			        // highlighted row; notifyDataSetChanged lets StableArrayAdapter.getView
			        // recolour the rows.
			        for (int i = 0; i != counter; i++) {
			        	StateListItem mItem = (StateListItem) parent.getItemAtPosition(i);
			        	mItem.isItemSelected = false;
			        }
			       
			        item.isItemSelected = true;
			                
			        selectedItem = item;
			        
			        adapter.notifyDataSetChanged();   
		      }
		       
		 });
		
		// The prompt row starts highlighted while selectedItem stays null, so pressing the button
		// before any tap shows the satisfaction error.
		StateListItem currItem =  (StateListItem) lv.getItemAtPosition(0);
		currItem.isItemSelected = true;
		
		adapter.notifyDataSetChanged();  

		return view;
	}

	@Override
	public void onClick(View view) {
		
		// The context is set before the other WrapperKlasse calls. getService and getPosition run
		// on every press, before the connection check below.
		WrapperKlasse.setCtx(getActivity().getApplicationContext()); 
		WrapperKlasse.getService();
		WrapperKlasse.getPosition();
		
	    // The earlier toast is cancelled up front here, because both failure branches below create
	    // a new one.
	    if (toast != null) {
			toast.cancel();
			toast = null;
	    }
	
		if(selectedItem != null && (int)selectedItem.id >= 0) {			
			
			// With no data connection, nothing is stored in the questionnaire and TestActivity is
			// not started.
			if(WrapperKlasse.isDataConnection()) {


					Questionnaire questionaire = ((SecondTab) getParentFragment()).getQuestionnaire();
					// Satisfaction is written before the extras are read, so the intent carries
					// this choice. Location and speed come from the other tabs through the same
					// questionnaire object held by SecondTab.
					questionaire.setSatisfaction((int)selectedItem.id);
					
					Intent myIntent = new Intent(getActivity(), TestActivity.class);
					myIntent.putExtra("com.priralia.kyago.location", questionaire.getLocation());
					myIntent.putExtra("com.priralia.kyago.satisfaction", questionaire.getSatisfaction());
					myIntent.putExtra("com.priralia.kyago.speed", questionaire.getSpeed());
					// speed_other holds the number typed in SecondTabSpeed's dialog when speed is
					// 15; otherwise it is the 0.0 that SecondTabSpeed sets on each valid press.
					myIntent.putExtra("com.priralia.kyago.speed_other", questionaire.getSpeedOther());
					
					startActivity(myIntent);	
	    	
			} else {
				
				toast = Toast.makeText(getActivity().getApplicationContext(), R.string.tab_measure_network_error, Toast.LENGTH_SHORT);
				toast.show();
			}
		} else {
			
			toast = Toast.makeText(getActivity().getApplicationContext(), R.string.tab_measure_satisfaction_error, Toast.LENGTH_SHORT);
			toast.show();
		}
	
	}
}
