/*
 * Declares the maps receive permission name as a compile-time string constant.
 */
package com.priralia.kyago;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="de.priralia.kyago.android.locationapi.maps.permission.MAPS_RECEIVE";
    }
}
