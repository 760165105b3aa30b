/*
 * AppDriver.services prepares the system services with a last known network fix at latitude 52.52.
 * getPosition registers GeoLocation, and fix delivers each new location through the
 * LocationManager shadow. Before a run each fix replaces the position; during a run the start
 * position is kept and a move is logged as an error.
 */
package com.priralia.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.priralia.kyago.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** GeoLocation as WrapperKlasse registers it, fed through the device's location shadow. */
@RunWith(RobolectricTestRunner.class)
public class GeoLocationTest {
	private Application app;

	@Before
	public void services() {
		app = AppDriver.services();
	}

	@Test
	public void geoLocationKeepsTheStartAndLogsAMoveDuringTheRunOnce() {
		WrapperKlasse.setInOut("1");
		WrapperKlasse.getPosition();
		assertEquals("the last known network fix", 52.52, WrapperKlasse.getLatitude(), 1e-9);
		fix(52.53, 13.41);
		assertEquals(52.53, WrapperKlasse.getLatitude(), 1e-9);
		assertEquals(13.41, WrapperKlasse.getLongitude(), 1e-9);

		WrapperKlasse.setRunning(true);
		fix(52.5302, 13.41);
		fix(52.53045, 13.41);
		// One degree of latitude is about 111 km, so 52.53 to 52.53045 is about 50 m. 52.53135 is
		// about 150 m away and 52.533 about 330 m, yet the two give a single error.
		assertTrue("50 m is no move", WrapperKlasse.getErrorList().isEmpty());
		fix(52.53135, 13.41);
		fix(52.533, 13.41);
		assertEquals(1, WrapperKlasse.getErrorList().size());
		Error moved = WrapperKlasse.getErrorList().get(0);
		assertEquals(550, moved.type);
		assertEquals("ERROR: moving during Testrun", moved.description);
		assertEquals("the start position stays", 52.53, WrapperKlasse.getLatitude(), 1e-9);
		assertEquals(13.41, WrapperKlasse.getLongitude(), 1e-9);
	}

	/** A network fix a few seconds after the last one, delivered to the registered listener. */
	private void fix(double latitude, double longitude) {
		// Each fix comes two seconds after the last on the shadow clock, and its elapsed-realtime
		// stamp is set to now so that it counts as current.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Location location = AppDriver.position(latitude, longitude);
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
		// Running the looper delivers the fix to the listener before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
