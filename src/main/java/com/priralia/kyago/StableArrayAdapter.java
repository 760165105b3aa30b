/*
 * Provides list rows as StateListItem objects, colours each row's text by its isItemSelected flag,
 * and reports each row's own id as its item id. Rows are added with an id through add(String,
 * long). A second selection path, setSelectable and getSelectedId, tracks a selected position in
 * mCurrSelected and keeps it in step when rows are removed. The SecondTab fragments shown here set
 * the row flags directly instead.
 */
package com.priralia.kyago;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.HashMap;

public class StableArrayAdapter extends ArrayAdapter<StateListItem> {

	/**
	 * A value of -1 means no position has been selected through setSelectable.
	 */
	public int mCurrSelected = -1;

    HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();
    /**
     * Maps an item id to the row index that item was added at.
     */
    private HashMap mIdToPosition;
    private void init() {
    	mIdToPosition = new HashMap();
    }
    
    public StableArrayAdapter(Context context, int textViewResourceId) {   
        super(context, textViewResourceId);
        init();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The row layout given to the constructor must contain a TextView with id list_content.
        // The row text comes from StateListItem.toString().
        View view = super.getView(position, convertView, parent);
        
        TextView textView = (TextView) view.findViewById(R.id.list_content);
        
        StateListItem currItem = getItem(position);
        
        if(currItem.isItemSelected) {
        	textView.setTextColor(view.getContext().getResources().getColor(R.color.kyago_listview_selecable_act));
        } else {
        	textView.setTextColor(view.getContext().getResources().getColor(R.color.kyago_listview_selecable_no));
        }
        
        return view;	
    }
	
	
    public void add(String object, long id) {
 	   StateListItem newItem = new StateListItem(object, id);
 	   // getCount() before super.add is the index the new row will take. For example, the third
 	   // add records position 2.
 	   mIdToPosition.put(id, getCount());
        super.add(newItem);
    }
    
    @Override
    public long getItemId(int position) {
    	// Returns the id passed to add, so the prompt row reports -1.
    	return super.getItem(position).id;
    }
    
    @Override
    public void remove(StateListItem object) {
        int position = getPosition(object);
        super.remove(object);
        mIdToPosition.remove(object.id);
        // The selection follows its row: removing the selected row leaves none selected, and
        // removing a row above it moves it up one.
        if (position == mCurrSelected) {
            mCurrSelected = -1;
        } else if (position != -1 && position < mCurrSelected) {
            mCurrSelected--;
        }
    }	
    
    /**
     * Returns the id at mCurrSelected, or -1 if nothing is selected through this method.
     */
    public long setSelectable(int position) {

	        // The previous row's flag is cleared before the new one is set. Passing -1 only clears
	        // it and leaves mCurrSelected unchanged, so getSelectedId still returns the old row's
	        // id.
	        if (mCurrSelected != -1)
	        	getItem(mCurrSelected).isItemSelected = false;
	        if (position != -1) {
	        	getItem(position).isItemSelected = true;
	        	mCurrSelected = position;    
	        } 	        
	     notifyDataSetChanged();
	     
	     return getSelectedId();
	    }
    
    public long getSelectedId() {
        return mCurrSelected ==
            -1 ? -1 : getItemId(mCurrSelected);
  }
  @Override
  public boolean hasStableIds() {
      // Stable ids let the ListView match rows across notifyDataSetChanged by the ids given to
      // add.
      return true;
  }
  
}
