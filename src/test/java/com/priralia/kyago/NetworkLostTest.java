/*
 * Runs a speed test after a full launch, takes both networks away and broadcasts the connectivity
 * change. It then expects the error dialog's OK to end the run. A second run's screen is torn down
 * while running, and its network receiver must be unregistered by then.
 */
package com.priralia.kyago;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.priralia.speedtest.WrapperKlasse;

import org.junit.ClassRule;
import org.junit.Before;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** NetworkListener: losing both networks during the run cancels it with the error dialog. */
@RunWith(RobolectricTestRunner.class)
public class NetworkLostTest {

	@ClassRule
	public static ExternalResource server = AppDriver.server();

	/**
	 * Each test starts from a complete launch against the server.
	 */
	@Before
	public void start() throws Exception {
		AppDriver.launch();
	}

	@Test
	public void bothNetworksLostDuringTheRunAndATestScreenLeftDuringTheRun() {
		TestActivity test = SpeedTestTest.startTest(1);
		AppDriver.waitFor("the running test", 10000, WrapperKlasse::getRunning);
		test.onBackPressed();
		// Back while running must not start another activity, so the started queue stays empty.
		assertNull("back does nothing while the test runs", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		StartupOfflineTest.network(shadowOf(test.getSystemService(ConnectivityManager.class)), false);
		// Changing the shadow's state alone notifies no one, so the broadcast is sent by hand to
		// reach the receiver.
		test.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestErrorTest.okClosesTheTest(test);
		assertFalse(WrapperKlasse.getRunning());

		// Online again, a new run whose screen is left (paused, so finished) releases the receiver;
		// the run is then cancelled, so that it ends with the test.
		StartupOfflineTest.network(shadowOf(test.getSystemService(ConnectivityManager.class)), true);
		// Sets up the device shadows and the WrapperKlasse context, error list and service again
		// before the second run.
		AppDriver.services();
		WrapperKlasse.setTime(2000);
		// Reuses the first run's intent, so the second run carries the same questionnaire extras.
		ActivityController<TestActivity> left = Robolectric.buildActivity(TestActivity.class, test.getIntent()).setup();
		AppDriver.waitFor("the second run", 10000, WrapperKlasse::getRunning);
		left.pause().stop().destroy();
		// The receiver is compared by identity with the one WrapperKlasse holds, so only that
		// instance must be gone.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.noneMatch(receiver -> receiver.broadcastReceiver == WrapperKlasse.getNl()));
		// Cancels the background run so it does not outlive this test.
		WrapperKlasse.cancelTest();
	}
}
