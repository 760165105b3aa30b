package com.priralia.kyago;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.priralia.speedtest.WrapperKlasse;

import org.junit.ClassRule;
import org.junit.Before;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** NetworkListener: losing both networks during the run cancels it with the error dialog. */
@RunWith(RobolectricTestRunner.class)
public class NetworkLostTest {

	@ClassRule
	public static ExternalResource server = AppDriver.server();

	@Before
	public void start() throws Exception {
		AppDriver.launch();
	}

	@Test
	public void bothNetworksLostDuringTheRun() {
		TestActivity test = SpeedTestTest.startTest(1);
		AppDriver.waitFor("the running test", 10000, WrapperKlasse::getRunning);
		test.onBackPressed();
		assertNull("back does nothing while the test runs", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		StartupOfflineTest.network(shadowOf(test.getSystemService(ConnectivityManager.class)), false);
		test.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestErrorTest.okClosesTheTest(test);
		assertFalse(WrapperKlasse.getRunning());
	}
}
