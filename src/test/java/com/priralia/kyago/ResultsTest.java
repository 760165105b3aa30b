/*
 * Robolectric tests of the results tab. The setup stores three Result rows in the local database,
 * starts HomeActivity, switches to navigation item 2, and keeps its ThirdTab and ListView in
 * fields that every test gets fresh. The tests act as a user would, through button clicks,
 * synthetic touches and item clicks. They read the outcome back from the list's rows, the
 * adapter's order, the dialog the shadow last showed, and the views of the fragment tagged
 * "mapfrag". Each step that posts work is followed by AppDriver.idle, so the main looper has run
 * that work before anything is checked.
 */
package com.priralia.kyago;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.priralia.speedtest.DBHelper;
import com.priralia.speedtest.Result;
import com.priralia.speedtest.WrapperKlasse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResultsTest {
	/**
	 * Kept beside the activity so a test can recreate the activity through it, as a configuration
	 * change would.
	 */
	private ActivityController<HomeActivity> controller;
	private HomeActivity home;
	private ThirdTab tab;
	private ListView list;

	/** Three results stored as the app stores them: A mobile (LTE, SIM 01), B Wi-Fi, C without a position. */
	@Before
	public void storeResultsAndOpenTab() {
		// The expected date strings below are fixed wall-clock texts, so the default zone is
		// pinned before any row is rendered; on a host in another zone every date assertion would
		// be off by that zone's offset.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		// Timestamps rise from Messung 1 to 3, so the default newest-first order is 3, 2, 1.
		// Messung 3's 0.0/0.0 position is the one the map leaves without a marker, and web_speed
		// versus web_speed_other decides the product line in the info window.
		db.addResultLocal(result("Messung 1", 1700000000L, 23.4, 12345678, 6000000, "WWAN", "LTE", "52.52", "13.4", "01", "Telekom.de", 16000000, 0));
		db.addResultLocal(result("Messung 2", 1700100000L, 8.0, 50000000, 4000000, "WIFI", "", "48.14", "11.58", "02", "Vodafone", 0, 2500000));
		db.addResultLocal(result("Messung 3", 1700200000L, 40.1, 3000000, 500000, "WWAN", "UMTS", "0.0", "0.0", "07", "o2", 6000000, 0));
		WrapperKlasse.startup = true;
		controller = Robolectric.buildActivity(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup();
		home = controller.get();
		home.getSupportActionBar().setSelectedNavigationItem(2);
		AppDriver.idle(200);
		tab = (ThirdTab) home.getSupportFragmentManager().findFragmentByTag("tab3");
		// Throws a ClassCastException or NullPointerException if the tag or the id no longer
		// matches the results layout.
		list = (ListView) tab.getView().findViewById(R.id.listViewResults);
	}

	/**
	 * Fields this builder does not set keep Result's own defaults.
	 */
	private static Result result(String name, long ts, double ping, int down, int up, String mode, String access,
			String lat, String lon, String sim, String net, int speed, int speedOther) {
		Result r = new Result();
		r.app_meas_name = name;
		r.timestamp = ts;
		r.ping_avg = ping;
		r.downloadrate_avg = down;
		r.uploadrate_avg = up;
		r.app_mode = mode;
		r.app_access = access;
		r.app_latitude = lat;
		r.app_longitude = lon;
		r.app_operator_sim = sim;
		r.app_operator_net = net;
		r.web_speed = speed;
		r.web_speed_other = speedOther;
		return r;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The names in list order, as the list's adapter holds them. */
	private String order() {
		StringBuilder s = new StringBuilder();
		// substring(8) drops the eight characters of "Messung ", so each name adds one digit:
		// "Messung 3", "Messung 2", "Messung 1" give "321". This relies on every name here having
		// a single-digit suffix.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			s.append(((Result) list.getAdapter().getItem(i)).app_meas_name.substring(8));
		return s.toString();
	}

	private void tap(int buttonId) {
		tab.getView().findViewById(buttonId).performClick();
		// The pause lets the re-sort and re-highlight that the click triggers reach the list
		// before the caller reads it.
		AppDriver.idle(100);
	}

	/** Taps a row; returns the map's own view (support-v4 wraps a fragment's view in a frame). */
	private ViewGroup tapItem(int position) {
		// getChildAt uses the visible row index, which equals the adapter position only while all
		// rows are on screen and the list is not scrolled, as holds for three rows.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		AppDriver.idle(200);
		GoogleMapFragment map = (GoogleMapFragment) home.getSupportFragmentManager().findFragmentByTag("mapfrag");
		return (ViewGroup) ((ViewGroup) map.getView()).getChildAt(0);
	}

	@Test
	public void listShowsEveryStoredResultNewestFirst() throws Exception {
		// Three child views means all stored rows fit on screen, which the row loop below and
		// tapItem rely on.
		assertEquals(3, list.getChildCount());
		// Byte rates print in Mbit/s with one decimal: 12345678 becomes 12.3 and 500000 becomes
		// 0.5. Mobile rows show app_access (LTE, UMTS), while the Wi-Fi row, whose access is
		// empty, shows its app_mode.
		String[][] rows = {
				{ "Messung 3", "17.11.2023 5:46", "40.1 ms", "3.0 Mbit/s", "0.5 Mbit/s", "UMTS" },
				{ "Messung 2", "16.11.2023 2:00", "8.0 ms", "50.0 Mbit/s", "4.0 Mbit/s", "WIFI" },
				{ "Messung 1", "14.11.2023 22:13", "23.4 ms", "12.3 Mbit/s", "6.0 Mbit/s", "LTE" } };
		int[] ids = { R.id.txtTitle, R.id.txtDate, R.id.txtPing, R.id.txtDownload, R.id.txtUpload, R.id.txtTechnology };
		for (int r = 0; r < 3; r++)
			for (int c = 0; c < ids.length; c++)
				assertEquals(rows[r][c], text(list.getChildAt(r), ids[c]));
		AppDriver.screenshot(home, "results-list");
	}

	@Test
	public void sortButtonsSortHighlightAndFlip() {
		// Only the active sort button carries the act colour; the other three carry the no colour.
		int act = home.getResources().getColor(R.color.kyago_tabbar_act);
		int no = home.getResources().getColor(R.color.kyago_tabbar_no);
		// Download ranks Messung 2, 1, 3 at 50.0, 12.3, 3.0 Mbit/s, so descending is "213". Upload
		// ranks 1, 2, 3 at 6.0, 4.0, 0.5, so descending is "123".
		int[] buttons = { R.id.sortDateButton, R.id.sortDownloadButton, R.id.sortUploadButton, R.id.sortTechnologyButton };
		// Names' digits in list order (regexes: technology sorts by app_mode, so the two WWAN results tie).
		String[][] orders = { { "321", "123" }, { "213", "312" }, { "123", "321" }, { "..2", "2.." } };
		for (int b = 0; b < 4; b++) {
			// Date is already the active sort when the tab opens, so the first pass does not tap
			// it; a tap would flip the order before the first check.
			if (b > 0)
				tap(buttons[b]);
			assertTrue("sort " + b + ": " + order(), order().matches(orders[b][0]));
			for (int other = 0; other < 4; other++)
				assertEquals(other == b ? act : no,
						((TextView) tab.getView().findViewById(buttons[other])).getCurrentTextColor());
			// A second tap on the active button flips the direction. The flipped date pass leaves
			// the list ascending, yet the next button still gives its descending order first, so a
			// newly chosen column does not carry over the old direction.
			tap(buttons[b]);
			assertTrue("flipped " + b + ": " + order(), order().matches(orders[b][1]));
		}
	}

	@Test
	public void longPressDeletesAfterConfirmOnlyAndKeepsSort() {
		tap(R.id.sortDownloadButton);
		// Download order puts Messung 1 second, so the long-pressed row below is that result.
		assertEquals("213", order());
		// Cancel comes first so that the same row is still there for the confirming pass.
		for (int button : new int[] { AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE }) {
			// A finger held on the second row: the long press takes it, no tap opens the map.
			View row = list.getChildAt(1);
			long down = SystemClock.uptimeMillis();
			// Aiming at x 10 and 5 pixels below the row's top lands the touch inside the second
			// row; the up event reuses the down time so both events belong to one gesture.
			list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, row.getTop() + 5, 0));
			// Holding past the platform's long-press timeout lets the list fire its long-click
			// before the finger lifts.
			AppDriver.idle(ViewConfiguration.getLongPressTimeout() + 200);
			list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, row.getTop() + 5, 0));
			AppDriver.idle(200);
			assertNull(home.getSupportFragmentManager().findFragmentByTag("mapfrag"));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(home.getString(R.string.dialog_deleted_info), shadowOf(dialog).getMessage().toString());
			dialog.getButton(button).performClick();
			AppDriver.idle(100);
			// After Cancel the order is unchanged; after OK, Messung 1 is gone and the remaining
			// rows keep the download order, 50.0 before 3.0 Mbit/s.
			assertEquals(button == AlertDialog.BUTTON_NEGATIVE ? "213" : "23", order());
		}
		assertEquals(2, list.getChildCount());
		// The database count shows that the delete reached storage, not only the adapter.
		assertEquals(2, new DBHelper(home).getAllRes("timestamp", 0).size());
	}

	@Test
	public void tapShowsMapWithMarkersAndInfoWindowWhichReturnsToList() throws Exception {
		// Row 2 in the default date order is the oldest result, Messung 1, so the camera line and
		// the info window both describe it.
		ViewGroup mapView = tapItem(2);
		ViewGroup markers = (ViewGroup) mapView.getChildAt(0);
		// The first two values are the tapped result's stored latitude and longitude.
		assertEquals("52.52, 13.4, 13.0", ((TextView) markers.getChildAt(0)).getText().toString());
		assertEquals(3, markers.getChildCount()); // camera line, then Messung 2 and 1; Messung 3 has no position
		String[] titles = { "Messung 2", "Messung 1" };
		int[] icons = { R.drawable.icon_dot, R.drawable.icon_dot_tonline }; // Wi-Fi: plain dot, SIM 01: T-Online
		for (int i = 0; i < 2; i++) {
			ViewGroup row = (ViewGroup) markers.getChildAt(i + 1);
			assertEquals(titles[i], ((TextView) row.getChildAt(1)).getText().toString());
			// getCreatedFromResId names the drawable resource the marker icon was loaded from.
			assertEquals(icons[i], shadowOf(((ImageView) row.getChildAt(0)).getDrawable()).getCreatedFromResId());
		}
		View info = mapView.getChildAt(1);
		// The product line shows web_speed, 16000000 -> 16.0 Mbit/s, and the date line renders as
		// in the list plus a suffix.
		String[] expected = { "Messung 1", "14.11.2023 22:13 Uhr", "Technik: LTE", "Ping: 23.4 ms", "Download: 12.3 Mbit/s",
				"Upload: 6.0 Mbit/s", "Netzbetreiber: Telekom.de", "Produkt: 16.0 Mbit/s" };
		int[] ids = { R.id.txtMeasureTitle, R.id.txtMeasureDate, R.id.txtMeasureTechnology, R.id.txtMeasurePing,
				R.id.txtMeasureDownload, R.id.txtMeasureUpload, R.id.txtMeasureCarrier, R.id.txtMeasureProduct };
		for (int i = 0; i < ids.length; i++)
			assertEquals(expected[i], text(info, ids[i]));
		AppDriver.screenshot(home, "results-map");
		// Clicking the info window removes the map fragment and shows the results tab again.
		info.performClick();
		AppDriver.idle(200);
		assertNull(home.getSupportFragmentManager().findFragmentByTag("mapfrag"));
		assertTrue(tab.isVisible());
	}

	@Test
	public void rotatingWithTheMapShownRecreatesTheActivityWithoutTheMap() {
		tapItem(0);
		// recreate() destroys this instance and returns a new one; the map shown before is not
		// restored in it.
		HomeActivity again = controller.recreate().get();
		AppDriver.idle(200);
		assertNull(again.getSupportFragmentManager().findFragmentByTag("mapfrag"));
	}

	@Test
	public void wifiInfoWindowAndBackClosesMapThenGoesHome() {
		// Row 1 in date order is Messung 2, the Wi-Fi result.
		View info = tapItem(1).getChildAt(1);
		assertEquals("Technik: WIFI", text(info, R.id.txtMeasureTechnology));
		// The stored operator name is not shown for this Wi-Fi row; its carrier line reads NA.
		assertEquals("Netzbetreiber: NA", text(info, R.id.txtMeasureCarrier));
		assertEquals("Produkt: 2.5 Mbit/s", text(info, R.id.txtMeasureProduct)); // an own speed wins
		// The first back press only closes the map and stays on the results tab; the second leaves
		// the tab and returns to item 0.
		home.onBackPressed();
		AppDriver.idle(200);
		assertNull(home.getSupportFragmentManager().findFragmentByTag("mapfrag"));
		assertEquals(2, home.getSupportActionBar().getSelectedNavigationIndex());
		home.onBackPressed();
		AppDriver.idle(200);
		assertEquals(0, home.getSupportActionBar().getSelectedNavigationIndex());
	}
}
