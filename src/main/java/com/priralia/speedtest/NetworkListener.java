package com.priralia.speedtest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * <b>NetworkListener auf Wlan und Mobile Parameter</b><br />
 * This class is called from Android OS if there are any Mobile or Wifi state changing (e.g. Network Status Change etc.)<br />
 * This Class is used for get the latest informations of Mobile and Wifi for each measuremetn phase
 *
 * @see BroadcastReceiver
 */
public class NetworkListener extends BroadcastReceiver {

  /**
   * True means the WLAN or mobile data has not yet been fetched for the current connection.
   */
  private boolean wifiCheck = true;
  private boolean mobileCheck = true;
  private int rssi = 0;
  private int cnt = 1;

  @Override
  public void onReceive(Context context, Intent intent) {

    boolean mobile = false, wifi = false;
    int wifiState = -1;
    // getNetworkInfo returns null for a network type the device lacks, and both results are
    // checked before use.
    NetworkInfo mobilInfo = WrapperKlasse.getConnMan().getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    NetworkInfo wifiInfo = WrapperKlasse.getConnMan().getNetworkInfo(ConnectivityManager.TYPE_WIFI);

    if (mobilInfo != null) {
      mobile = mobilInfo.isConnected();
    }

    if (wifiInfo != null) {
      wifiState = WrapperKlasse.getWifiMan().getWifiState();
      wifi = wifiInfo.isConnected();
    }

      /*
       * Die WLAN- bzw. Mobile-Informationen werden nur einmal abgefragt; wird die Verbindung unterbrochen
       * und danach wieder aufgebaut, werden neue Informationen geholt
       */

    if (mobile && !wifi && mobileCheck) {
      WrapperKlasse.setMobileStatus(true);
      WrapperKlasse.setWifiStatus(false);
      WrapperKlasse.getInfo();
      WrapperKlasse.getSimData();
      mobileCheck = false;
    }
    // State 3 is WifiManager.WIFI_STATE_ENABLED. Data is fetched only with WLAN enabled and
    // connected and no mobile connection.
    if (!mobile && wifi && wifiState == 3 && wifiCheck) {
      WrapperKlasse.setMobileStatus(false);
      WrapperKlasse.setWifiStatus(true);
      rssi = WrapperKlasse.getWifiMan().getConnectionInfo().getRssi();
      WrapperKlasse.setWifiRssi(rssi);

      WrapperKlasse.getSimData();
      WrapperKlasse.getInfo();

      wifiCheck = false;
    }

      /* Setzen von wifiCheck zurueck wenn das WLAN wiederholt wurde damit ein Satz von neuen Daten uebergeben werden koennen */


    if (wifiState == 0 || wifiState == 1
            || wifiState == 2 || !wifi) {
      wifiCheck = true;
    }

    if (!mobile) {
      mobileCheck = true;
    }

    // Losing both connections cancels the running test and clears both status flags.
    if (!wifi && !mobile) {
      WrapperKlasse.cancelTest();
      WrapperKlasse.setMobileStatus(false);
      WrapperKlasse.setWifiStatus(false);
    }
    /* Mittelung der RSSI-Werte waehrend einer laufenden Messung */
    if (intent.getAction().toString().equalsIgnoreCase("android.net.wifi.RSSI_CHANGED")) {
      if (!WrapperKlasse.getRunning()) {
        rssi = WrapperKlasse.getWifiMan().getConnectionInfo().getRssi();
        cnt = 1;
      }
      else {
        if (WrapperKlasse.getRunning()) {
          rssi += WrapperKlasse.getWifiMan().getConnectionInfo().getRssi();
          cnt++;
          WrapperKlasse.setWifiRssi(rssi/cnt);
        }

      }
    }

  }

}
