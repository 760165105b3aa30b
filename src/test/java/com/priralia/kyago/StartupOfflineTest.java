/*
 * Tests StartupActivity without a connection. The ConnectivityManager shadow first reports every
 * network down, and the activity shows the retry button and the no-connection text. Then the
 * network comes up, a retry click hides the button, HomeActivity starts exactly once, and no
 * thread is left running StartupActivity.run.
 */
package com.priralia.kyago;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartupOfflineTest {

	/**
	 * Wi-Fi is always reported disconnected, so online means mobile only. The active network is
	 * the mobile info or null, and newInstance's last flag marks that info connected or not.
	 */
	static void network(ShadowConnectivityManager cm, boolean online) {
		NetworkInfo.DetailedState state = online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_MOBILE, 0, true, online);
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, false));
		cm.setActiveNetworkInfo(online ? mobile : null);
	}

	@Test
	public void offlineShowsRetryAndRetryRunsTheStepsAgain() {
		AppDriver.device();
		ShadowConnectivityManager cm = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class));
		network(cm, false);
		StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
		View retry = startup.findViewById(R.id.repeatBtn);
		// The button appears only after the startup steps have failed, which can take a while, so
		// the state is polled.
		AppDriver.waitFor("the retry button", 30000, () -> retry.getVisibility() == View.VISIBLE);
		assertEquals(startup.getString(R.string.startup_noconnection),
				((TextView) startup.findViewById(R.id.textView)).getText().toString());

		network(cm, true);
		retry.performClick();
		// The click hides the button before the steps run again; INVISIBLE keeps its place in the
		// layout.
		assertEquals(View.INVISIBLE, retry.getVisibility());
		AppDriver.started(HomeActivity.class, 30000);
		// Home opens once, and each run's worker thread ends with its run.
		AppDriver.idle(500);
		// Null here means no further activity start followed the one that started() waited for.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// Any live thread whose stack names StartupActivity.run means a worker from the offline or
		// the retry run is still going.
		AppDriver.waitFor("the end of the startup threads", 5000, () -> Thread.getAllStackTraces().values().stream()
				.noneMatch(stack -> Arrays.toString(stack).contains("StartupActivity.run")));
	}
}
