/*
 * Receives location fixes and keeps the shared position in WrapperKlasse: every fix replaces it
 * while no test runs, but during a test only while latitude or longitude is still 0. From the
 * third fix on, the distance from the stored position to the new fix is measured, and a move of
 * 100 m or more during a test is logged once per listener.
 */
package com.priralia.speedtest;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public class GeoLocation implements LocationListener{

    private float[] results = new float[2];
    private boolean check = false;
    private int cnt = 0;
    

    public void onLocationChanged(Location location)
    {
      double locLong = location.getLongitude();
      double locLat = location.getLatitude();
      
        if (WrapperKlasse.getRunning() == false){
          WrapperKlasse.setLongitude(locLong);
          WrapperKlasse.setLatitude(locLat);
        }
        else if ((WrapperKlasse.getRunning() == true) && ((WrapperKlasse.getLatitude() == 0) || (WrapperKlasse.getLongitude() == 0)))
        {
          WrapperKlasse.setLongitude(locLong);
          WrapperKlasse.setLatitude(locLat);
        }
      
      // Outside a test the stored position was just set to this fix, so the distance is 0.
      if (cnt >= 2){
        Location.distanceBetween(WrapperKlasse.getLatitude(), WrapperKlasse.getLongitude(), locLat, locLong, results);
      }
        
      // report movement during a running test only once
      if (results[0] >= 100f && check != true && WrapperKlasse.getRunning() == true){
        WrapperKlasse.errorLogging(4, 50, "ERROR: moving during Testrun", System.currentTimeMillis());
        check = true;
      }
      cnt++;
    }
    public void onProviderDisabled(String provider)
    {
      
    }
    public void onProviderEnabled(String provider)
    {
      
    }
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
      
    }

}
