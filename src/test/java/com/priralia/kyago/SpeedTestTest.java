/*
 * Robolectric tests of a measurement run. A class rule brings up the server through AppDriver once
 * for all tests here, and startTest builds TestActivity with the questionnaire's answers as
 * extras, which TestErrorTest reuses. One test draws the download gauge at two pointer angles. A
 * second drives a full run from the ping tab to the detail tab, then checks the save dialog, the
 * posted line and the results list. A third runs RTT alone against a local UDP echo that drops a
 * packet.
 */
package com.priralia.kyago;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.priralia.speedtest.DBHelper;
import com.priralia.speedtest.RTT;
import com.priralia.speedtest.WrapperKlasse;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestTest {

	/**
	 * As a class rule the server is started once before the first test of the class and stopped
	 * after the last, so all tests here share it.
	 */
	@ClassRule
	public static ExternalResource server = AppDriver.server();

	static TestActivity startTest(int speed) {
		// The speed extra is an answer index; index 3 shows up in the posted result as web_speed
		// 2000000. speed_other is put as a double.
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TestActivity.class)
				.putExtra("com.priralia.kyago.location", 1).putExtra("com.priralia.kyago.speed", speed)
				.putExtra("com.priralia.kyago.speed_other", 0.0).putExtra("com.priralia.kyago.satisfaction", 2);
		return Robolectric.buildActivity(TestActivity.class, intent).setup().get();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void downloadGaugeDrawsThePointerWhereItIsNow() {
		SherlockFragmentActivity host = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
		DownloadTab gauge = new DownloadTab();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, gauge).commit();
		// Runs the add at once, so the fragment's view exists before the gauge is drawn.
		host.getSupportFragmentManager().executePendingTransactions();
		gauge.setPointerDegree(90);
		// The copy freezes the first drawing, so the comparison below holds whether makeScale
		// returns a fresh bitmap or redraws one it keeps.
		Bitmap first = gauge.makeScale(0, 90).copy(Bitmap.Config.ARGB_8888, false);
		gauge.setPointerDegree(270);
		assertFalse(first.sameAs(gauge.makeScale(0, 270)));
	}

	@Test
	public void runPostsTheResultAndSaveStoresIt() throws Exception {
		HomeActivity home = AppDriver.launch().get();
		WrapperKlasse.setTime(2000);
		TestActivity test = startTest(3);
		ActionBar bar = test.getSupportActionBar();
		// Each poll marks the index of the tab then shown; a sum of 4 means ping, download, upload
		// and detail were each seen at least once.
		int[] seen = new int[4];
		AppDriver.waitFor("the detail tab", 60000, () -> {
			seen[bar.getSelectedNavigationIndex()] = 1;
			return bar.getSelectedNavigationIndex() == 3;
		});
		assertEquals("ping, download, upload, detail in turn", 4, seen[0] + seen[1] + seen[2] + seen[3]);
		// The server appends one line per posted result to RESULTS, so exactly one line means one
		// post for one run.
		AppDriver.waitFor("the posted result", 10000, () -> AppDriver.RESULTS.length() > 0);
		List<String> posted = Files.readAllLines(AppDriver.RESULTS.toPath());
		assertEquals(1, posted.size());
		String line = posted.get(0);
		// Values are posted as quoted strings and must match the averages WrapperKlasse holds
		// after the run.
		assertTrue(line, line.contains("\"downloadrate_avg\": \"" + WrapperKlasse.getAvgDown() + "\""));
		assertTrue(line, line.contains("\"uploadrate_avg\": \"" + WrapperKlasse.getAvgUp() + "\""));
		assertTrue(WrapperKlasse.getAvgDown() > 0 && WrapperKlasse.getAvgUp() > 0);
		assertTrue(line, line.contains("\"web_speed\": \"2000000\""));
		// The app logs the result after the post returns, so the log may come a moment later.
		AppDriver.waitFor("the logged result", 10000, () -> !ShadowLog.getLogsForTag("speedlog").isEmpty());
		String[] titles = { "Laufzeit\n", "Download\n", "Upload\n" };
		for (int i = 0; i < 3; i++) {
			String title = ((TextView) bar.getTabAt(i).getCustomView()).getText().toString();
			// (?s) lets . span the newline, so the check finds a digit in the value line under
			// each title.
			assertTrue(title, title.startsWith(titles[i]) && title.matches("(?s).*\\d.*"));
		}
		assertTrue(test.getDownloadHistory().size() > 0 && test.getUploadHistory().size() > 0);
		ImageView grid = (ImageView) test.findViewById(R.id.imageViewGrid);
		assertTrue(grid.getDrawable() instanceof BitmapDrawable);

		// Save: the name defaults to "Messung N"; an empty name saves nothing.
		int meas = PreferenceManager.getDefaultSharedPreferences(test).getInt("meas", 1);
		// meas was read before this first click; 1 is the value when no counter has been stored
		// yet.
		test.findViewById(R.id.btnSave).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText name = (EditText) shadowOf(dialog).getView();
		assertEquals("Messung " + meas, name.getText().toString());
		// An emptied name must leave the database empty even though the dialog's positive button
		// is pressed.
		name.setText("");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle(100);
		assertEquals(0, new DBHelper(test).getAllRes("timestamp", 0).size());
		test.findViewById(R.id.btnSave).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("Keller");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle(100);
		assertEquals(1, new DBHelper(test).getAllRes("timestamp", 0).size());
		// A successful save raises the counter by one and finishes TestActivity, which then leads
		// to HomeActivity on the results tab (index 2), with the saved row titled by the typed
		// name.
		assertEquals(meas + 1, PreferenceManager.getDefaultSharedPreferences(test).getInt("meas", 1));
		assertTrue(test.isFinishing());
		HomeActivity results = AppDriver.follow(HomeActivity.class, 5000).get();
		assertEquals(2, results.getSupportActionBar().getSelectedNavigationIndex());
		ListView list = (ListView) results.findViewById(R.id.listViewResults);
		assertEquals(1, list.getAdapter().getCount());
		TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtTitle);
		assertEquals("Keller", title.getText().toString());
		assertNotNull(home);
		// The posted line also carries latitude 52.52 as a quoted string.
		assertTrue(line, line.contains("\"app_latitude\": \"52.52\""));
	}

	@Test
	public void pingAfterALostPacketAveragesTheFullPass() throws Exception {
		// A ping server that drops the second datagram (10 s time-out), answers the others 20 ms late.
		DatagramSocket echo = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		// Port 0 let the system pick a free loopback port, which init receives below.
		new Thread(() -> {
			try {
				// n counts received datagrams from 1; the loop ends only when close() makes
				// receive throw, which the empty catch absorbs.
				for (int n = 1; ; n++) {
					DatagramPacket p = new DatagramPacket(new byte[22], 22);
					echo.receive(p);
					Thread.sleep(20);
					if (n != 2) {
						// The 7-byte reply goes back to the sender's address; the datagram with n
						// equal to 2 gets no reply.
						echo.send(new DatagramPacket("TTL=60,".getBytes(), 7, p.getSocketAddress()));
					}
				}
			} catch (Exception closed) {
			}
		}).start();
		// The supplier hands WrapperKlasse a handler on the main looper before RTT runs.
		WrapperKlasse.setMainActivity(() -> new Handler(Looper.getMainLooper()));
		RTT rtt = new RTT();
		// The 22 matches the echo's receive buffer size.
		rtt.init("127.0.0.1", 22, echo.getLocalPort());
		rtt.ping(2);
		echo.close();
		// Despite the lost datagram the pass counts as a success, and its average must stay within
		// its maximum; the failure message prints both values.
		assertTrue(WrapperKlasse.isSucRtt());
		assertTrue(WrapperKlasse.getAvgTimeRtt() + " > " + WrapperKlasse.getMaxTimeRtt(),
				WrapperKlasse.getAvgTimeRtt() <= WrapperKlasse.getMaxTimeRtt());
	}
}
