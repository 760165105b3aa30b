package com.priralia.kyago;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * Base of GoogleMapFragment: the map fragment as HomeActivity adds it over the content.
 */
public class SherlockMapFragment extends SupportMapFragment {
}
