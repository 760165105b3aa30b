/*
 * Walks back presses through HomeActivity's navigation. Back first steps the measure pager down a
 * page at a time, then leaves measure for the start tab. The about tab returns straight to start.
 * On the start tab, back moves the task to the background instead of finishing it, and cancels the
 * listeners.
 */
package com.priralia.kyago;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.actionbarsherlock.app.ActionBar;
import com.priralia.speedtest.WrapperKlasse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	@Test
	public void backStepsThroughMeasurePagerAboutAndHome() {
		HomeActivity home = QuestionnaireTest.home(null);
		ActionBar bar = home.getSupportActionBar();
		SecondTab tab = QuestionnaireTest.measure(home, 2);
		// Starting on page 2, two back presses step the pager to 1 and then 0, while the measure
		// tab (index 1) stays selected.
		for (int page = 1; page >= 0; page--) {
			home.onBackPressed();
			AppDriver.idle(200);
			assertEquals(1, bar.getSelectedNavigationIndex());
			assertEquals(page, tab.getPager().getCurrentItem());
		}
		home.onBackPressed();
		AppDriver.idle(200);
		assertEquals(0, bar.getSelectedNavigationIndex());

		// From the about tab, one back press returns straight to start, whatever page its pager
		// shows.
		bar.setSelectedNavigationItem(3);
		AppDriver.idle(200);
		home.onBackPressed();
		AppDriver.idle(200);
		assertEquals(0, bar.getSelectedNavigationIndex());

		home.onBackPressed();
		// Moving the task to the back leaves the activity alive, which the isFinishing check
		// confirms.
		assertTrue(shadowOf(home).isTaskMovedToBack());
		assertFalse(home.isFinishing());
		assertTrue(WrapperKlasse.isListenersCancelled());
	}
}
