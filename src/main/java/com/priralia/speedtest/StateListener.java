/*
 * Listens to telephony callbacks and publishes signal quality, cell location and data connection
 * state through WrapperKlasse's static setters. The network type name chosen in
 * onDataConnectionStateChanged decides how onSignalStrengthsChanged reads signals: for "LTE" it
 * fetches RSRP and RSRQ by reflection, for any other name the GSM strength. While
 * WrapperKlasse.getRunning() is true, readings are added to sums and published as running
 * averages. While it is false, each reading replaces its sum and resets its count to one, so an
 * average started when a test begins includes the last idle reading. A net type change during a
 * test is logged once per listener.
 */
package com.priralia.speedtest;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StateListener extends PhoneStateListener{

    /**
     * tmpType holds the name picked in onDataConnectionStateChanged and stays "" until that
     * callback runs, so signal readings before it take the non-LTE path.
     */
    private String tmpCellLac, tmpCellId, tmpType;
    /**
     * rssi is the sum of GSM readings and cnt the number of readings in it; cnt starts at 1, so
     * the first division is never by zero.
     */
    private int rssi;
    private int cnt;
    /**
     * The LTE sums and counts are kept apart for RSRP and RSRQ, so each average has its own count.
     */
    private int lteRsrp;
    private int lteRsrq;
    private int lteRsrpCnt;
    private int lteRsrqCnt;
    /**
     * Set once a net type change has been logged; nothing in this class clears it.
     */
    private boolean netCheck;


    public StateListener(){
        tmpCellLac = "";
        tmpCellId = "";
        tmpType = "";
        rssi = 0;
        cnt = 1;
        lteRsrp = 0;
        lteRsrq = 0;
        lteRsrpCnt = 1;
        lteRsrqCnt = 1;
        netCheck = false;
    }


    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {

        int tmpRssi = signalStrength.getGsmSignalStrength();

        if (!tmpType.equals("LTE")) {

            if (WrapperKlasse.getRunning()) {
                rssi = rssi + tmpRssi;
                cnt += 1;
                // The average is truncated by integer division before the ASU-to-dBm step. An idle
                // reading of 20 followed by a running reading of 21 gives (20 + 21) / 2 = 20, then
                // 20 * 2 - 113 = -73.
                WrapperKlasse.setMobilRssi((rssi / cnt) * 2 - 113);
            }
            // When idle, the sum restarts from this one reading, so the published value is just
            // this reading converted to dBm.
            if (!WrapperKlasse.getRunning()) {
                rssi = tmpRssi;
                cnt = 1;
                WrapperKlasse.setMobilRssi((rssi / cnt) * 2 - 113);
            }
        }

        if (tmpType.equals("LTE")) {
            // LTE values are read by reflection
            try {
                // Methods are looked up by name, so a device without them gets no LTE update.
                // Only getLteRsrp gives the RSRP in dBm (getLteSignalStrength is an ASU value or
                // the RSSI).
                Method[] methods = SignalStrength.class.getMethods();
                // getMethods() lists public methods, inherited ones included, and the loop uses
                // the first one named getLteRsrp.
                for (Method mthd : methods) {
                    if (mthd.getName().equals("getLteRsrp")) {
                        if (WrapperKlasse.getRunning()) {
                            // The cast unboxes the Integer that invoke returns. Integer division
                            // truncates toward zero, so a sum of -201 over 2 readings publishes
                            // -100.
                            lteRsrp = lteRsrp + ((int) mthd.invoke(signalStrength));
                            lteRsrpCnt += 1;
                            WrapperKlasse.setRsrp(lteRsrp / lteRsrpCnt);
                        }
                        if (!WrapperKlasse.getRunning()) {
                            lteRsrp = ((int) mthd.invoke(signalStrength));
                            lteRsrpCnt = 1;
                            WrapperKlasse.setRsrp(lteRsrp);
                        }
                        break;
                    }
                }
                // RSRQ is read the same way, with its own method, sum and count.
                for (Method mthd : methods) {
                    if (mthd.getName().equals("getLteRsrq")) {
                        if (WrapperKlasse.getRunning()) {
                            lteRsrq = lteRsrq + ((int) mthd.invoke(signalStrength));
                            lteRsrqCnt += 1;
                            WrapperKlasse.setRsrq(lteRsrq / lteRsrqCnt);
                        }
                        if (!WrapperKlasse.getRunning()) {
                            lteRsrq = ((int) mthd.invoke(signalStrength));
                            lteRsrqCnt = 1;
                            WrapperKlasse.setRsrq(lteRsrq);
                        }
                    }
                }
            } catch (SecurityException e) {
                // Reflection failures are only printed, and no setter is called for the value that
                // failed.
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        super.onSignalStrengthsChanged(signalStrength);
    }


    @Override
    public void onCellLocationChanged(CellLocation location) {

        // A null location is replaced by the empty one before its text is parsed.
        if (location == null) {

            try {
                location = CellLocation.getEmpty();
            } catch (Exception e) {}

        }

        // The text is split into at most three parts. For "[12,34,56]", loc[0] is "[12", loc[1] is
        // "34" and the rest stays in loc[2]. Text with no comma has no loc[1], and that access
        // throws.
        String[] loc = location.toString().split(",", 3);


        // Both branches strip the leading bracket, so "[12" becomes "12", and store the same LAC
        // and cell ID whether or not a test is running.
        if (!WrapperKlasse.getRunning()) {
            tmpCellLac = loc[0].replaceAll("\\[", "");
            tmpCellId = loc[1];
            WrapperKlasse.setCellLac(tmpCellLac);
            WrapperKlasse.setCellId(loc[1]);
        }
        else if (WrapperKlasse.getRunning()) {
            tmpCellLac = loc[0].replaceAll("\\[", "");
            tmpCellId = loc[1];
            WrapperKlasse.setCellLac(tmpCellLac);
            WrapperKlasse.setCellId(tmpCellId);
        }
        super.onCellLocationChanged(location);
    }

    @Override
    public void onDataConnectionStateChanged(int state, int networkType) {

        // Raw network type codes are mapped to names. Code 13 yields "LTE", which switches
        // onSignalStrengthsChanged to the reflection path. Code 0 gives "unbekannt", while any
        // unlisted code gives "unknown".
        switch(networkType) {
            case 11:
                tmpType = "iDEN";
                break;
            case 13:
                tmpType = "LTE";
                break;
            case 14:
                tmpType = "eHRPD";
                break;
            case 30:
                tmpType = "DC-HSPA+";
                break;
            case 7:
                tmpType = "1xRTT";
                break;
            case 9:
                tmpType = "HSUPA";
                break;
            case 8:
                tmpType = "HSDPA";
                break;
            case 10:
                tmpType = "HSPA";
                break;
            case 15:
                tmpType = "HSPA+";
                break;
            case 4:
                tmpType = "CDMA";
                break;
            case 3:
                tmpType = "UMTS";
                break;
            case 2:
                tmpType = "EDGE";
                break;
            case 1:
                tmpType = "GPRS";
                break;
            case 0:
                tmpType = "unbekannt";
                break;
            default:
                tmpType = "unknown";
        }

        // State 2 marks the data connection as up, and states 1 and 0 mark it as down; any other
        // state leaves the stored flag unchanged.
        switch(state) {
            case 2:
                WrapperKlasse.setDataConnection(true);
                break;
            case 1:
                WrapperKlasse.setDataConnection(false);
                break;
            case 0:
                WrapperKlasse.setDataConnection(false);
                break;
        }

        // Outside a test the numeric type is stored. During a test the name is compared with
        // WrapperKlasse.getNetType() ignoring case, so names that differ only in case, such as
        // "iDEN" and "iDen", do not count as a change.
        if (!WrapperKlasse.getRunning()) {
            WrapperKlasse.setNetTypeNo(networkType);
        }
        else if  (WrapperKlasse.getRunning() && !(tmpType.equalsIgnoreCase(WrapperKlasse.getNetType())) && !netCheck) {
            WrapperKlasse.errorLogging(4,40,"ERROR: net type changed during test",System.currentTimeMillis());
            // The flag keeps later callbacks on this listener from logging the same error again.
            netCheck = true;
        }
        super.onDataConnectionStateChanged(state, networkType);
    }

}
