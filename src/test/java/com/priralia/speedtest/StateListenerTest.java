/*
 * Tests the telephony side of WrapperKlasse. getSimData reads the network type, statListen
 * registers a StateListener with the TelephonyManager shadow, and cell locations and signal
 * strengths pushed through the shadow land in WrapperKlasse's fields. Connection changes are fed
 * straight to the listener; while a run is on, a change of network type is logged once, as error
 * 540. The test ends by feeding NetworkListener four Wi-Fi RSSI broadcasts.
 */
package com.priralia.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.priralia.kyago.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.List;

/** StateListener as WrapperKlasse registers it, fed through the device's telephony shadow; NetworkListener's Wi-Fi RSSI. */
@RunWith(RobolectricTestRunner.class)
public class StateListenerTest {
	private Application app;

	@Before
	public void services() {
		app = AppDriver.services();
	}

	@Test
	public void stateListenerWritesCellSignalAndTypeAndLogsATypeChangeOnce() {
		WrapperKlasse.getSimData();
		assertEquals("LTE", WrapperKlasse.getNetType());
		WrapperKlasse.statListen();
		ShadowTelephonyManager tm = shadowOf(app.getSystemService(TelephonyManager.class));
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(4711, 815);
		tm.setCellLocation(cell);
		// LAC and CID come back as decimal strings.
		assertEquals("4711", WrapperKlasse.getCellLac());
		assertEquals("815", WrapperKlasse.getCellId());
		tm.setSignalStrength(signal(new CellSignalStrengthGsm(-73, 0, 0)));
		assertEquals(-73, WrapperKlasse.getMobilRssi());

		StateListener listener = WrapperKlasse.stateListener;
		// UMTS and LTE are the platform's network type numbers 3 and 13; a connecting state does
		// not count as a data connection.
		listener.onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTING, TelephonyManager.NETWORK_TYPE_UMTS);
		assertFalse(WrapperKlasse.isDataConnection());
		assertEquals(3, WrapperKlasse.getNetTypeNo());
		listener.onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED, TelephonyManager.NETWORK_TYPE_LTE);
		assertTrue(WrapperKlasse.isDataConnection());
		assertEquals(13, WrapperKlasse.getNetTypeNo());
		// On LTE the signal goes to rsrp/rsrq: RSRP -95 dBm, not the RSSI (-65).
		tm.setSignalStrength(signal(new CellSignalStrengthLte(-65, -95, -11, 0, 0, 0)));
		assertEquals(-95, WrapperKlasse.getRsrp());
		assertEquals(-11, WrapperKlasse.getRsrq());
		// The LTE sample leaves the mobile RSSI where the GSM sample put it.
		assertEquals(-73, WrapperKlasse.getMobilRssi());

		WrapperKlasse.setRunning(true);
		// Staying on LTE is no change and logs nothing.
		listener.onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED, TelephonyManager.NETWORK_TYPE_LTE);
		assertTrue(WrapperKlasse.getErrorList().isEmpty());
		listener.onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED, TelephonyManager.NETWORK_TYPE_UMTS);
		// The disconnect with yet another type adds no second error, while the connection flag
		// still follows it.
		listener.onDataConnectionStateChanged(TelephonyManager.DATA_DISCONNECTED, TelephonyManager.NETWORK_TYPE_HSDPA);
		assertEquals(1, WrapperKlasse.getErrorList().size());
		assertEquals(540, WrapperKlasse.getErrorList().get(0).type);
		assertFalse(WrapperKlasse.isDataConnection());
		assertEquals("the type number of the start stays", 13, WrapperKlasse.getNetTypeNo());
		// Off LTE again: the running average takes in the last idle sample (ASU 20 and 10 -> 15).
		tm.setSignalStrength(signal(new CellSignalStrengthGsm(-93, 0, 0)));
		// GSM ASU and dBm are related by dBm = 2 × ASU − 113: −73 is ASU 20, −93 is ASU 10, and
		// their average 15 gives 2 × 15 − 113 = −83.
		assertEquals(-83, WrapperKlasse.getMobilRssi());

		// NetworkListener averages the Wi-Fi RSSI in the same way, over this run and the next.
		NetworkListener nl = new NetworkListener();
		Intent rssiChanged = new Intent("android.net.wifi.RSSI_CHANGED");
		shadowOf(WrapperKlasse.getWifiMan()).setConnectionInfo(new WifiInfo.Builder().setRssi(-60).build());
		nl.onReceive(app, rssiChanged);
		nl.onReceive(app, rssiChanged);
		WrapperKlasse.setRunning(false);
		nl.onReceive(app, rssiChanged);
		WrapperKlasse.setRunning(true);
		nl.onReceive(app, rssiChanged);
		// Every sample is −60, so the average is −60 whichever samples the listener keeps across
		// the change of the running flag.
		assertEquals(-60, WrapperKlasse.getWifiRssi());
	}

	private static android.telephony.SignalStrength signal(CellSignalStrength cell) {
		// Wraps one cell strength in a SignalStrength, the form in which the shadow passes signals
		// to the listener.
		return SignalStrengthBuilder.newBuilder().setCellSignalStrengths(List.of(cell)).build();
	}
}
