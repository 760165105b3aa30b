/*
 * Holds one list row: the title shown through toString, a fixed id, and a mutable selected flag.
 */
package com.priralia.kyago;

class StateListItem {

    private final String itemTitle;
    public final long id;
    public Boolean isItemSelected;

    public StateListItem(String name, long id) {

    	itemTitle = name;
        isItemSelected = false;
        this.id = id;
        
    }

 
    @Override
    public String toString() {
        return itemTitle;
    }
}
