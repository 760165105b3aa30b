/*
 * Drives the app end to end as one JUnit test: the home screen's three buttons, the three
 * questionnaire steps through QuestionnaireTest's helpers, the run in TestActivity, the save under
 * its default name, and the results list with its map. Each stage is awaited through
 * AppDriver.idle, waitFor or follow before its screenshot is taken.
 */
package com.priralia.kyago;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.actionbarsherlock.app.ActionBar;
import com.priralia.speedtest.WrapperKlasse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start (bash run.sh start), not a test: the app as a user runs it, started through its
 * launcher intent against the stand-in server that run.sh starts; each screen it reaches is left
 * in target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppDriver.screens = true;
		HomeActivity home = AppDriver.launch().get();
		AppDriver.screenshot(home, "02-home");
		ActionBar bar = home.getSupportActionBar();
		home.findViewById(R.id.homeResultsButton).performClick();
		AppDriver.screenshot(home, "03-results");
		// The home buttons live on navigation item 0, so each visit to another tab is undone
		// before the next button is clicked.
		bar.setSelectedNavigationItem(0);
		AppDriver.idle(200);
		home.findViewById(R.id.homeAboutButton).performClick();
		AppDriver.screenshot(home, "04-about");
		bar.setSelectedNavigationItem(0);
		AppDriver.idle(200);
		home.findViewById(R.id.homeMeasureButton).performClick();
		AppDriver.idle(200);
		SecondTab measure = (SecondTab) home.getSupportFragmentManager().findFragmentByTag("tab2");
		// Each step picks one row of its list and then confirms with its image button, which moves
		// the questionnaire on to the next list.
		QuestionnaireTest.pick(measure, R.id.locationListView, 1);
		AppDriver.screenshot(home, "05-measure-location");
		QuestionnaireTest.confirm(measure, R.id.imageButtonLocation);
		QuestionnaireTest.pick(measure, R.id.speedListView, 7);
		AppDriver.screenshot(home, "06-measure-speed");
		QuestionnaireTest.confirm(measure, R.id.imageButtonSpeed);
		QuestionnaireTest.pick(measure, R.id.satisfactionListView, 2);
		AppDriver.screenshot(home, "07-measure-satisfaction");
		QuestionnaireTest.confirm(measure, R.id.imageButtonSatisfaction);

		WrapperKlasse.setTime(4000);
		// Confirming the last step starts TestActivity; follow waits for that start and hands back
		// the new activity.
		TestActivity test = AppDriver.follow(TestActivity.class, 5000).get();
		ActionBar testBar = test.getSupportActionBar();
		String[] names = { "08-ping", "09-download", "10-upload" };
		for (int tab = 0; tab < 3; tab++) {
			final int next = tab + 1;
			// The pause places each screenshot inside its phase; waitFor then checks with >=, so a
			// phase passed between polls still ends the wait.
			AppDriver.idle(tab == 0 ? 3000 : 3500);
			AppDriver.screenshot(test, names[tab]);
			AppDriver.waitFor("tab " + next, 60000, () -> testBar.getSelectedNavigationIndex() >= next);
		}
		AppDriver.idle(1000);
		AppDriver.screenshot(test, "11-detail");
		test.findViewById(R.id.btnSave).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Pressing OK keeps the name the dialog proposes.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle(200);
		HomeActivity results = AppDriver.follow(HomeActivity.class, 5000).get();
		AppDriver.screenshot(results, "12-results");
		android.widget.ListView list = (android.widget.ListView) results.findViewById(R.id.listViewResults);
		// The click uses a view freshly made by the adapter for row 0, with id 0.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		AppDriver.idle(200);
		AppDriver.screenshot(results, "13-map");
		// Takes the next started activity off the shadow's queue; the returned intent is not used.
		shadowOf(results).getNextStartedActivity();
	}
}
