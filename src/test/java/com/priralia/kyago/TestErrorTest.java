/*
 * Each test starts the server and launches HomeActivity before it, and stops the server after it.
 * serverStopped stops the server at once, so the run that startTest begins cannot reach it, and
 * then checks that the error dialog's OK finishes TestActivity.
 */
package com.priralia.kyago;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A server that can't be reached, or a lost network, ends the test with the error dialog. */
@RunWith(RobolectricTestRunner.class)
public class TestErrorTest {

	@Before
	public void start() throws Exception {
		AppDriver.startServer();
		AppDriver.launch();
	}

	@After
	public void stop() {
		AppDriver.stopServer();
	}

	static void okClosesTheTest(TestActivity test) {
		// getLatestAlertDialog stays null until a dialog has been shown.
		AppDriver.waitFor("the error dialog", 60000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("kyago - Fehler", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle(100);
		assertTrue(test.isFinishing());
	}

	@Test
	public void serverStopped() throws Exception {
		AppDriver.stopServer();
		okClosesTheTest(SpeedTestTest.startTest(1));
	}
}
