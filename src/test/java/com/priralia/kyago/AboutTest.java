/*
 * Drives HomeActivity's about tab (tag tab4, action-bar index 3) in Robolectric. Pages are
 * switched by button and by pager, and each check asserts the pager item, the fragment class, its
 * visibility and the button colours together. Link spans in each page text are read out, and
 * in-app links are clicked. The resulting intent is resolved through the manifest and opened in a
 * new HomeActivity, which must show the linked page.
 */
package com.priralia.kyago;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AboutTest {
	/**
	 * BUTTONS and PAGES are indexed by page number in the same order the adapter uses.
	 */
	private static final int[] BUTTONS = { R.id.imprintButton, R.id.dataButton, R.id.gtcButton };
	private static final Class<?>[] PAGES = { FourthTabImprint.class, FourthTabDataprivacy.class, FourthTabGtc.class };
	/**
	 * The in-app link prefix; a page number and a path segment follow it.
	 */
	private static final String LEGAL = "com.priralia.kyago://showlegal/";

	private static FourthTab about(HomeActivity home) {
		return (FourthTab) home.getSupportFragmentManager().findFragmentByTag("tab4");
	}

	/** The page's fragment as FragmentPagerAdapter tags it. */
	private static Fragment page(HomeActivity home, int page) {
		// Returns null for a page the pager has not instantiated yet.
		return about(home).getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page);
	}

	/** About tab selected, pager on the page, its fragment shown, only its button highlighted. */
	private static void assertPage(HomeActivity home, int page) {
		// Index 3 is the fourth action-bar tab, the about tab.
		assertEquals(3, home.getSupportActionBar().getSelectedNavigationIndex());
		FourthTab tab = about(home);
		assertEquals(page, tab.getPager().getCurrentItem());
		assertEquals(PAGES[page], page(home, page).getClass());
		// FragmentPagerAdapter gives a true user-visible hint only to its current primary item, so
		// this proves the page is the one shown.
		assertTrue(page(home, page).getUserVisibleHint());
		// Checks all three buttons: the active one must use the active colour and the other two
		// the inactive colour.
		for (int i = 0; i < 3; i++) {
			assertEquals("button " + i + " on page " + page,
					home.getResources().getColor(i == page ? R.color.kyago_tabbar_act : R.color.kyago_tabbar_no),
					((Button) tab.getView().findViewById(BUTTONS[i])).getCurrentTextColor());
		}
	}

	/** Shows the page with its button and returns its text view. */
	private static TextView text(HomeActivity home, int page) {
		// Clicks the button first and then lets 200 ms pass, so the pager switch and the button
		// recolouring have run before anything is asserted.
		about(home).getView().findViewById(BUTTONS[page]).performClick();
		AppDriver.idle(200);
		assertPage(home, page);
		return (TextView) page(home, page).getView()
				.findViewById(new int[] { R.id.textViewImprint, R.id.textViewDataPrivacy, R.id.textViewGTC }[page]);
	}

	/** Linked phrase (exactly the span's range) to its URL. */
	private static Map<String, String> links(TextView view) {
		Spanned text = (Spanned) view.getText();
		Map<String, String> links = new HashMap<>();
		// HashMap.put keeps only the last URL if one phrase is linked twice. Comparing whole maps
		// makes a missing link or an extra link fail.
		for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
			links.put(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString(), span.getURL());
		}
		return links;
	}

	/** Clicks the link on the phrase and opens what it starts as Android would. */
	private static HomeActivity follow(TextView view, String phrase) {
		Spanned text = (Spanned) view.getText();
		// The first occurrence of the phrase is taken, and the first span overlapping it is
		// clicked.
		int at = text.toString().indexOf(phrase);
		text.getSpans(at, at + phrase.length(), URLSpan.class)[0].onClick(view);
		// getNextStartedActivity removes the intent from the queue, so a later read does not see
		// it again.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// Resolving against the manifest proves the link's intent filter routes to HomeActivity
		// and to nothing else by default.
		assertEquals(HomeActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
		// Builds a fresh HomeActivity with that intent, as Android would deliver it.
		return QuestionnaireTest.home(intent);
	}

	@Test
	public void buttonsAndSwipesSwitchPagesAndHighlightTheActiveButton() {
		HomeActivity home = QuestionnaireTest.home(new Intent());
		home.findViewById(R.id.homeAboutButton).performClick();
		AppDriver.idle(200);
		assertPage(home, 0);
		// Includes jumps that skip a page (0 to 2) and returns to page 0, so the highlighting must
		// reset for every button, not only neighbouring ones.
		for (int page : new int[] { 1, 2, 0, 2 }) {
			about(home).getView().findViewById(BUTTONS[page]).performClick();
			AppDriver.idle(200);
			assertPage(home, page);
		}
		// Changing the pager directly simulates a swipe: the buttons must follow the pager and not
		// only their own clicks.
		for (int page : new int[] { 1, 0, 1 }) {
			about(home).getPager().setCurrentItem(page);
			AppDriver.idle(200);
			assertPage(home, page);
		}
	}

	@Test
	public void textsLinkAddressesAndInAppPhrases() {
		HomeActivity home = QuestionnaireTest.home(new Intent());
		home.findViewById(R.id.homeAboutButton).performClick();
		AppDriver.idle(200);
		Map<String, String> imprint = new HashMap<>();
		// Web addresses link to themselves, and mail addresses link to mailto. In-app phrases link
		// to the prefix plus a page number and the phrase itself, where 1 is data privacy and 2 is
		// terms.
		imprint.put("https://www.vendor.example", "https://www.vendor.example");
		imprint.put("info@vendor.example", "mailto:info@vendor.example");
		imprint.put("Bestimmungen zum Datenschutz", LEGAL + "1/Bestimmungen zum Datenschutz");
		assertEquals(imprint, links(text(home, 0)));
		Map<String, String> data = new HashMap<>();
		data.put("https://www.vendor.example/datenschutz", "https://www.vendor.example/datenschutz");
		data.put("datenschutz@vendor.example", "mailto:datenschutz@vendor.example");
		data.put("Rahmen der Nutzungsbedingungen", LEGAL + "2/Rahmen der Nutzungsbedingungen");
		assertEquals(data, links(text(home, 1)));
		Map<String, String> gtc = new HashMap<>();
		gtc.put("https://www.vendor.example/agb", "https://www.vendor.example/agb");
		gtc.put("info@vendor.example", "mailto:info@vendor.example");
		gtc.put("Bestimmungen zum Datenschutz", LEGAL + "1/Bestimmungen zum Datenschutz");
		// The terms page is the only one with a plain http link, and its visible phrase differs
		// from its target.
		gtc.put("Nutzungsbedingungen online", "http://www.vendor.example/index.php?id=31");
		assertEquals(gtc, links(text(home, 2)));
	}

	@Test
	public void showlegalIntentsAndInAppLinksOpenTheAboutPage() throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		for (int page : new int[] { 1, 2 }) {
			// The trailing segment is arbitrary: only the page number after the prefix chooses the
			// page.
			Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(LEGAL + page + "/x"));
			// Exactly one activity must match, so Android opens it without asking the user to
			// choose.
			assertEquals(1, pm.queryIntentActivities(view, PackageManager.MATCH_DEFAULT_ONLY).size());
			assertEquals(HomeActivity.class.getName(),
					pm.resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
			assertPage(QuestionnaireTest.home(view), page);
		}
		HomeActivity terms = QuestionnaireTest.home(new Intent(Intent.ACTION_VIEW, Uri.parse(LEGAL + "2/agb")));
		assertPage(terms, 2);
		// Drawing needs the NATIVE graphics mode declared on the class.
		AppDriver.screenshot(terms, "about-terms");
		TextView gtc = (TextView) page(terms, 2).getView().findViewById(R.id.textViewGTC);
		// Follows links from terms to data privacy and back, so the cross-links work in both
		// directions.
		HomeActivity data = follow(gtc, "Bestimmungen zum Datenschutz");
		assertPage(data, 1);
		TextView privacy = (TextView) page(data, 1).getView().findViewById(R.id.textViewDataPrivacy);
		assertPage(follow(privacy, "Rahmen der Nutzungsbedingungen"), 2);
	}
}
