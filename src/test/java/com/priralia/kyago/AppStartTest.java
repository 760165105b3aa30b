package com.priralia.kyago;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.priralia.speedtest.WrapperKlasse;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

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
			assertEquals(home.getString(new int[] { R.string.tab_start_title, R.string.tab_measure_title,
					R.string.tab_results_title, R.string.tab_about_title }[i]),
					((TextView) bar.getTabAt(i).getCustomView()).getText().toString());
		}
		assertEquals(0, bar.getSelectedNavigationIndex());
		int[] buttons = { R.id.homeMeasureButton, R.id.homeResultsButton, R.id.homeAboutButton };
		for (int i = 0; i < 3; i++) {
			bar.setSelectedNavigationItem(0);
			AppDriver.idle(100);
			home.findViewById(buttons[i]).performClick();
			AppDriver.idle(100);
			assertEquals(i + 1, bar.getSelectedNavigationIndex());
		}
	}
}
