/*
 * Exercises the measure tab's three-page questionnaire through list clicks and confirm buttons.
 * Each page refuses to advance without a valid pick and shows a toast. The speed page offers
 * presets plus an own-value dialog. With all picks made and a network available, satisfaction
 * starts TestActivity with the picks as extras. Static helpers build HomeActivity and open the
 * measure pager, and other test classes call them.
 */
package com.priralia.kyago;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.priralia.speedtest.WrapperKlasse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuestionnaireTest {

	static HomeActivity home(Intent intent) {
		// Sets WrapperKlasse.startup before setup, so every activity built here starts with it
		// true, whatever earlier tests left.
		WrapperKlasse.startup = true;
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		AppDriver.idle(200);
		return home;
	}

	/** HomeActivity on the measure tab with its pager on the given page. */
	static SecondTab measure(HomeActivity home, int page) {
		// Index 1 is the measure tab, whose fragment is added under tag tab2.
		home.getSupportActionBar().setSelectedNavigationItem(1);
		AppDriver.idle(200);
		SecondTab tab = (SecondTab) home.getSupportFragmentManager().findFragmentByTag("tab2");
		tab.getPager().setCurrentItem(page);
		AppDriver.idle(200);
		return tab;
	}

	static void pick(SecondTab tab, int list, int position) {
		ListView lv = (ListView) tab.getView().findViewById(list);
		// Passes a newly built row view with the position and the adapter's id, as a real tap on
		// that row would.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, lv.getAdapter().getItemId(position));
	}

	static void confirm(SecondTab tab, int button) {
		tab.getView().findViewById(button).performClick();
		AppDriver.idle(200);
	}

	@Test
	public void locationNeedsAPickThenMovesToSpeedPage() {
		HomeActivity home = home(null);
		SecondTab tab = measure(home, 0);
		String error = home.getString(R.string.tab_measure_location_error);
		// With no pick, confirming only shows the error toast and the pager stays on page 0.
		confirm(tab, R.id.imageButtonLocation);
		assertEquals(error, ShadowToast.getTextOfLatestToast());
		assertEquals(0, tab.getPager().getCurrentItem());
		// Clearing the toasts means the next error must come from a new toast, not the earlier
		// one.
		ShadowToast.reset();
		// Row 0 is not an accepted pick: confirming shows the same error again.
		pick(tab, R.id.locationListView, 0);
		confirm(tab, R.id.imageButtonLocation);
		assertEquals(error, ShadowToast.getTextOfLatestToast());
		assertEquals(0, tab.getPager().getCurrentItem());
		pick(tab, R.id.locationListView, 2);
		confirm(tab, R.id.imageButtonLocation);
		assertEquals(1, tab.getPager().getCurrentItem());
		// The stored location is the picked row position.
		assertEquals(2, tab.getQuestionnaire().getLocation());
	}

	@Test
	public void speedPresetsInMbitAndOwnValueDialog() {
		HomeActivity home = home(null);
		SecondTab tab = measure(home, 1);
		ListView lv = (ListView) tab.getView().findViewById(R.id.speedListView);
		// Sixteen rows: row 0, presets in rows 1 to 14, and the own-value entry in row 15.
		assertEquals(16, lv.getAdapter().getCount());
		for (int n = 1; n <= 14; n++) {
			String bits = home.getString(home.getResources().getIdentifier("tab.measure.speed.I." + (n - 1), "string", home.getPackageName()));
			String shown = ((TextView) lv.getAdapter().getView(n, null, lv)).getText().toString();
			// Row n shows preset n - 1 converted from bit/s to Mbit/s with Java's double
			// formatting, so a stored 2000000 appears as "2.0 Mbit/s".
			assertEquals(Double.parseDouble(bits) / 1E6 + " Mbit/s", shown);
		}
		pick(tab, R.id.speedListView, 7);
		confirm(tab, R.id.imageButtonSpeed);
		assertEquals(2, tab.getPager().getCurrentItem());
		// The stored speed is the row index, not the bit rate.
		assertEquals(7, tab.getQuestionnaire().getSpeed());

		// Goes back to page 1 because the valid pick advanced the pager to page 2.
		tab.getPager().setCurrentItem(1);
		AppDriver.idle(200);
		assertEquals(15, lv.getAdapter().getItemId(15));
		pick(tab, R.id.speedListView, 15);
		confirm(tab, R.id.imageButtonSpeed);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.dialog_speed_other_title), shadowOf(dialog).getTitle().toString());
		// Accepting with an empty field is no value: the pager stays on page 1.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle(200);
		assertEquals(1, tab.getPager().getCurrentItem());

		// A lone decimal point, which the decimal keyboard allows, is no value either: stays.
		confirm(tab, R.id.imageButtonSpeed);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(".");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle(200);
		assertEquals(1, tab.getPager().getCurrentItem());

		confirm(tab, R.id.imageButtonSpeed);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Cancelling closes the dialog and leaves the pager where it was.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppDriver.idle(200);
		assertFalse(dialog.isShowing());
		assertEquals(1, tab.getPager().getCurrentItem());

		confirm(tab, R.id.imageButtonSpeed);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("42.5");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle(200);
		assertFalse(dialog.isShowing());
		assertEquals(2, tab.getPager().getCurrentItem());
		// An own value stores row 15 as the speed and keeps the number separately.
		assertEquals(15, tab.getQuestionnaire().getSpeed());
		assertEquals(42.5, tab.getQuestionnaire().getSpeedOther(), 0);
	}

	@Test
	public void selectionFollowsItsRowWhenRowsAreRemoved() {
		// Ids equal positions at the start, so id and position are the same until rows are
		// removed.
		StableArrayAdapter adapter = new StableArrayAdapter(RuntimeEnvironment.getApplication(), R.layout.layout_measure_listitem);
		for (int id = 0; id < 3; id++)
			adapter.add("row " + id, id);
		adapter.setSelectable(2);
		// Removing the selected row clears the selection to -1.
		adapter.remove(adapter.getItem(2));
		assertEquals(-1, adapter.getSelectedId());
		assertEquals(1, adapter.setSelectable(1));
		// Removing the row before the selection moves the selected row to position 0, yet its id
		// stays 1, so the selection follows the row.
		adapter.remove(adapter.getItem(0));
		assertEquals(1, adapter.getSelectedId());
	}

	@Test
	public void satisfactionStartsTestOnlyWithPickAndDataConnection() {
		HomeActivity home = home(null);
		SecondTab tab = measure(home, 2);
		tab.getQuestionnaire().setLocation(1);
		tab.getQuestionnaire().setSpeed(4);
		confirm(tab, R.id.imageButtonSatisfaction);
		assertEquals(home.getString(R.string.tab_measure_satisfaction_error), ShadowToast.getTextOfLatestToast());
		// Without a satisfaction pick no activity may be started.
		assertTrue(shadowOf(home.getApplication()).getNextStartedActivity() == null);

		pick(tab, R.id.satisfactionListView, 3);
		confirm(tab, R.id.imageButtonSatisfaction);
		Intent test = shadowOf(home.getApplication()).getNextStartedActivity();
		assertEquals(TestActivity.class.getName(), test.getComponent().getClassName());
		assertEquals(1, test.getIntExtra("com.priralia.kyago.location", 0));
		assertEquals(4, test.getIntExtra("com.priralia.kyago.speed", 0));
		// A default of -1 shows that speed_other is actually sent, with the value 0.0 for a preset
		// speed.
		assertEquals(0.0, test.getDoubleExtra("com.priralia.kyago.speed_other", -1), 0);
		// The satisfaction extra is the picked row position.
		assertEquals(3, test.getIntExtra("com.priralia.kyago.satisfaction", 0));

		// The device loses its network: no active network, both types disconnected.
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both a null active network and disconnected Wi-Fi and mobile entries are set, so every
		// connectivity query the app might make sees no network.
		shadowOf(cm).setActiveNetworkInfo(null);
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		ShadowToast.reset();
		confirm(tab, R.id.imageButtonSatisfaction);
		assertEquals(home.getString(R.string.tab_measure_network_error), ShadowToast.getTextOfLatestToast());
		// The network check blocks the start even with all picks valid.
		assertTrue(shadowOf(home.getApplication()).getNextStartedActivity() == null);
	}

	@Test
	public void legalLinkOpensAboutTabOnDataPrivacyPage() {
		HomeActivity home = home(null);
		SecondTab tab = measure(home, 2);
		TextView legal = (TextView) tab.getView().findViewById(R.id.textViewLegal);
		URLSpan[] spans = ((Spanned) legal.getText()).getSpans(0, legal.length(), URLSpan.class);
		assertEquals(1, spans.length);
		// The link on the satisfaction page targets page 1 of the about tab, data privacy.
		assertTrue(spans[0].getURL().startsWith("com.priralia.kyago://showlegal/1/"));
		spans[0].onClick(legal);
		Intent view = shadowOf(home.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(spans[0].getURL()), view.getData());
		List<ResolveInfo> found = home.getPackageManager().queryIntentActivities(view, 0);
		// Exactly one activity handles the link, and it is HomeActivity.
		assertEquals(1, found.size());
		assertEquals(HomeActivity.class.getName(), found.get(0).activityInfo.name);

		// Making the intent explicit reproduces what Android delivers once it has resolved the
		// filter.
		HomeActivity about = home(new Intent(view).setClassName(home, found.get(0).activityInfo.name));
		assertEquals(3, about.getSupportActionBar().getSelectedNavigationIndex());
		FourthTab fourth = (FourthTab) about.getSupportFragmentManager().findFragmentByTag("tab4");
		assertNotNull(fourth);
		assertEquals(1, fourth.getPager().getCurrentItem());
	}

	@Test
	public void testActivityResolvesPresetAndOwnSpeed() {
		// TestActivity's setup needs the device shadows and the WrapperKlasse context and service
		// in place first.
		AppDriver.device();
		WrapperKlasse.setCtx(RuntimeEnvironment.getApplication());
		WrapperKlasse.getService();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestActivity.class);
		Robolectric.buildActivity(TestActivity.class, intent.putExtra("com.priralia.kyago.speed", 3)).setup();
		// Speed row 3 maps to the preset resource I_2, because row n holds preset n - 1. A preset
		// leaves the own value at 0.
		assertEquals(Integer.parseInt(RuntimeEnvironment.getApplication().getString(R.string.tab_measure_speed_I_2)),
				WrapperKlasse.getSpeed());
		assertEquals(0.0, WrapperKlasse.getSpeedOther(), 0);

		// Reuses the intent: putExtra replaces the speed with row 15 and adds the own value.
		intent.putExtra("com.priralia.kyago.speed", 15).putExtra("com.priralia.kyago.speed_other", 42.5);
		Robolectric.buildActivity(TestActivity.class, intent).setup();
		// Row 15 sets no preset speed (0) and takes the own value from the extra.
		assertEquals(0, WrapperKlasse.getSpeed());
		assertEquals(42.5, WrapperKlasse.getSpeedOther(), 0);
	}
}
