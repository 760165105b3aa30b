/*
 * Runs the speed step: a prompt row (id -1), rows 1 to 14 built from string resources converted to
 * Mbit/s text, and row 15, which is a free-entry option. Row taps keep one row highlighted and
 * store it in selectedItem. The button resets speed_other to 0.0 and writes the id to the parent
 * SecondTab's questionnaire. For id 15 it opens a dialog for a decimal number, which is saved as
 * speed_other before the pager moves to page 2. Any other valid id moves the pager at once, and no
 * choice gives an error toast.
 */
package com.priralia.kyago;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import java.text.DecimalFormat;

public class SecondTabSpeed extends SherlockFragment implements View.OnClickListener {

	Toast toast;
	StateListItem selectedItem;

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		
		selectedItem = null;	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
				
		View view = inflater.inflate(R.layout.layout_measure_speed, container, false);
		
		view.findViewById(R.id.imageButtonSpeed).setOnClickListener(this);
		
		final StableArrayAdapter adapter = new StableArrayAdapter(getActivity().getApplicationContext(), R.layout.layout_measure_listitem);
		
		adapter.add(getResources().getString(R.string.tab_measure_select), -1);	
		
		// Each of these strings must parse as a double number of bit/s. Otherwise
		// Double.parseDouble throws NumberFormatException while the view is being built.
		adapter.add(formatMbitFromString(getResources().getString(R.string.tab_measure_speed_I_0)), 1);
		adapter.add(formatMbitFromString(getResources().getString(R.string.tab_measure_speed_I_1)), 2);
		adapter.add(formatMbitFromString(getResources().getString(R.string.tab_measure_speed_I_2)), 3);
		adapter.add(formatMbitFromString(getResources().getString(R.string.tab_measure_speed_I_3)), 4);
		adapter.add(formatMbitFromString(getResources().getString(R.string.tab_measure_speed_I_4)), 5);
		adapter.add(formatMbitFromString(getResources().getString(R.string.tab_measure_speed_I_5)), 6);
		adapter.add(formatMbitFromString(getResources().getString(R.string.tab_measure_speed_I_6)), 7);
		adapter.add(formatMbitFromString(getResources().getString(R.string.tab_measure_speed_I_7)), 8);
		adapter.add(formatMbitFromString(getResources().getString(R.string.tab_measure_speed_I_8)), 9);
		adapter.add(formatMbitFromString(getResources().getString(R.string.tab_measure_speed_I_9)), 10);
		adapter.add(formatMbitFromString(getResources().getString(R.string.tab_measure_speed_I_10)),11);
		adapter.add(formatMbitFromString(getResources().getString(R.string.tab_measure_speed_I_11)),12);
		adapter.add(formatMbitFromString(getResources().getString(R.string.tab_measure_speed_I_12)),13);
		adapter.add(formatMbitFromString(getResources().getString(R.string.tab_measure_speed_I_13)),14);
		// Row 15 is shown as its raw string, not converted; onClick treats id 15 as the free-entry
		// choice.
		adapter.add(getResources().getString(R.string.tab_measure_speed_I_14), 15);

		
        final ListView lv = (ListView) view.findViewById(R.id.speedListView);
        lv.setBackgroundResource(android.R.color.white);
        if (Build.VERSION.SDK_INT <= 8) { lv.setVerticalFadingEdgeEnabled(false); }
        lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		      @Override
		      public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
		    	  
		    	  StateListItem item = (StateListItem) parent.getItemAtPosition(position);
		    	  
		    	  int counter = parent.getAdapter().getCount();
			        
			        // Every row is cleared before the tapped one is marked, so only one row is
			        // highlighted after notifyDataSetChanged.
			        for (int i = 0; i != counter; i++) {
			        	StateListItem mItem = (StateListItem) parent.getItemAtPosition(i);
			        	mItem.isItemSelected = false;
			        }
			       
			        selectedItem = item;
			        item.isItemSelected = true;

			        adapter.notifyDataSetChanged();  
			        
		      }
		       
		 });
		
		// The prompt row is highlighted at start, but selectedItem stays null until a tap, so the
		// button shows the speed error first.
		StateListItem currItem =  (StateListItem) lv.getItemAtPosition(0);
		currItem.isItemSelected = true;
		
		adapter.notifyDataSetChanged();  

		return view;
	}

	/**
	 * Divides the value by 1,000,000 and returns String.valueOf of the result plus " Mbit/s". For
	 * example, "16000000" gives "16.0 Mbit/s" and "384000" gives "0.384 Mbit/s".
	 */
	private String formatMbitFromString(String val) {
		
		double amount = Double.parseDouble(val) / 1000000;
		
		DecimalFormat formatter = new DecimalFormat( ( amount < 1 ) ? "#,###.0000" : "#,###.00" );
		
		formatter.format(amount);
		
		return String.valueOf(amount) + " Mbit/s";
		
	}
	
	/**
	 * Looks up a string resource by name in the given package through getIdentifier and returns
	 * its text.
	 */
	private String getStringResourceByName(String aString)
	{
		String packageName = "de.beckdesign.kyago";
		int resId = getResources().getIdentifier(aString, "string", packageName);
		return getString(resId);
	}
	
	@Override
	public void onClick(View view) {
		
		// speed_other is reset to 0.0 on every valid press, so a value typed earlier is not kept
		// once another row is chosen.
		if(selectedItem != null && (int)selectedItem.id >= 0) {
			
			((SecondTab) getParentFragment()).getQuestionnaire().setSpeedOther(0.0);
			((SecondTab) getParentFragment()).getQuestionnaire().setSpeed((int)selectedItem.id);
			
			// For id 15 the speed is already stored above, but the pager only moves once the
			// dialog receives a number.
			if((int)selectedItem.id == 15) {
				
				final EditText input = new EditText(view.getContext());
				
				// The keyboard is numeric and allows a decimal point; the signed flag is not set.
				input.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL); 
				input.setText("");
				
				new AlertDialog.Builder(view.getContext())
			    .setTitle(getResources().getString(R.string.dialog_speed_other_title))
			    .setMessage(getResources().getString(R.string.dialog_speed_other_info))
			    .setView(input)
			    .setPositiveButton(getResources().getString(R.string.dialog_speed_other_save), new DialogInterface.OnClickListener() { 
			        @Override
			        public void onClick(DialogInterface dialog, int whichButton) {

			            Editable value = input.getText();
			            
			            // Empty input, or text that is no number (such as a lone "."), stores
			            // nothing more and does not advance the pager. The dialog still closes when
			            // the button is pressed.
			            if(value.toString().length() > 0) {
			            	try {
			    				((SecondTab) getParentFragment()).getQuestionnaire().setSpeed(15);
			    				((SecondTab) getParentFragment()).getQuestionnaire().setSpeedOther(Double.parseDouble(value.toString()));
			    				dialog.dismiss();
			    				((SecondTab) getParentFragment()).getPager().setCurrentItem(2);
			            	} catch (NumberFormatException e) {
			            	}
			            }
			            
			        }
			    })
			    .setNegativeButton(getResources().getString(R.string.dialog_speed_other_abort), new DialogInterface.OnClickListener() {  
			        @Override
			        public void onClick(DialogInterface dialog, int whichButton) {
			        	dialog.dismiss();
			        }
			    }).show();	
				
			} else {
				((SecondTab) getParentFragment()).getPager().setCurrentItem(2);
			}
			
		} else {
			
			// A toast still showing from an earlier press is cancelled before the new error toast
			// appears.
			if (toast != null) {
				toast.cancel();
				toast = null;
			}
    		
    		toast = Toast.makeText(getActivity().getApplicationContext(), R.string.tab_measure_speed_error, Toast.LENGTH_SHORT);
    		toast.show();			
			
		}
		
	}
}
