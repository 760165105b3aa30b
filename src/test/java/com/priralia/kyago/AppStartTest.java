/*
 * Checks a full launch against the server: the startup results stored in WrapperKlasse, four
 * labelled tabs with the start tab selected, and home buttons that each open their tab. A second
 * test points the pool address at a local HttpServer that answers an error page and expects the
 * destination server to stay unchanged. A third checks that the engine's MainActivity calls
 * through to super.onCreate.
 */
package com.priralia.kyago;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.priralia.speedtest.MainActivity;
import com.priralia.speedtest.Tool;
import com.priralia.speedtest.WrapperKlasse;
import com.sun.net.httpserver.HttpServer;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/**
	 * Starts the server once for the whole class and stops it after the last test.
	 */
	@ClassRule
	public static ExternalResource server = AppDriver.server();

	@Test
	public void launchShowsFourTabsAndHomeButtonsSelectThem() throws Exception {
		HomeActivity home = AppDriver.launch().get();
		// The startup steps asked the stand-in server under the app's host name.
		assertEquals("measure-host.example", WrapperKlasse.getDestServer());
		assertEquals("/download", WrapperKlasse.getFile());
		// The provider is fetched after the address, on the same background thread.
		AppDriver.waitFor("external address and provider", 5000, () -> "127.0.0.1".equals(WrapperKlasse.getIpAddrExt())
				&& "localhost".equals(WrapperKlasse.getProviderServer()));
		assertEquals("1.2", WrapperKlasse.getAppVersion());
		ActionBar bar = home.getSupportActionBar();
		assertEquals(4, bar.getTabCount());
		for (int i = 0; i < 4; i++) {
			// The tab labels are read from each tab's custom TextView, not from a tab title.
			assertEquals(home.getString(new int[] { R.string.tab_start_title, R.string.tab_measure_title,
					R.string.tab_results_title, R.string.tab_about_title }[i]),
					((TextView) bar.getTabAt(i).getCustomView()).getText().toString());
		}
		assertEquals(0, bar.getSelectedNavigationIndex());
		int[] buttons = { R.id.homeMeasureButton, R.id.homeResultsButton, R.id.homeAboutButton };
		// Goes back to the start tab before each click, because the buttons live in the start
		// tab's layout. Button i must select tab i + 1.
		for (int i = 0; i < 3; i++) {
			bar.setSelectedNavigationItem(0);
			AppDriver.idle(100);
			home.findViewById(buttons[i]).performClick();
			AppDriver.idle(100);
			assertEquals(i + 1, bar.getSelectedNavigationIndex());
		}
	}

	@Test
	public void poolErrorPageSetsNoServerAndReturns() throws Exception {
		// A pool server that answers an error page instead of the two server names.
		HttpServer pool = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		pool.createContext("/poolSRV.php", exchange -> {
			// The declared length of 5 matches the five bytes written.
			exchange.sendResponseHeaders(200, 5);
			exchange.getResponseBody().write("Error".getBytes());
			exchange.close();
		});
		pool.start();
		// Saves both values and restores the address in finally, so the later tests see the real
		// settings even if an assertion fails.
		String address = WrapperKlasse.getDestAddress(), server = WrapperKlasse.getDestServer();
		try {
			WrapperKlasse.setDestAddress("127.0.0.1:" + pool.getAddress().getPort());
			new Tool().getSRVPool();
			assertEquals(server, WrapperKlasse.getDestServer());
		} finally {
			WrapperKlasse.setDestAddress(address);
			pool.stop(0);
		}
	}

	@Test
	public void engineMainActivityCallsThroughOnCreate() {
		// Only create runs, because the check concerns onCreate alone.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
		// Android throws SuperNotCalledException when this stays false; Robolectric doesn't check.
		assertTrue(ReflectionHelpers.getField(main, "mCalled"));
	}
}
