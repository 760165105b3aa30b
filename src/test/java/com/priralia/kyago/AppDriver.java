/*
 * Test helpers that act as the host around the app. startServer runs a local Python server on port
 * 80 and waits until it accepts connections, and stopServer ends it; server() ties both to a JUnit
 * class rule. idle and waitFor advance the paused main looper while real time passes for the app's
 * threads. started, follow and launch catch intents the app sends and build the target activities.
 * device and services set up the Robolectric shadows and the WrapperKlasse statics before a test
 * builds activities.
 */
package com.priralia.kyago;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.View;

import com.priralia.speedtest.WrapperKlasse;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * Plays the host's part for the tests and the start: the stand-in server, the main looper's
 * clock (real threads of the app run beside it), activities started by the app, screenshots.
 */
public final class AppDriver {
	/**
	 * The running server process, or null before startServer and after stopServer.
	 */
	private static Process server;
	/** Set by the start (StartApp): launch() then also draws the startup screen. */
	static boolean screens;
	/**
	 * The server receives this path through --results.
	 */
	static final File RESULTS = new File("target/results-posted.txt");

	/** Starts stubs/server/measure_server.py unless a server already answers. */
	public static void startServer() throws Exception {
		// Deleting first means the file holds only what this server run posts.
		RESULTS.delete();
		// Output and errors go together into target/server.log, the file the timeout message
		// refers to.
		server = new ProcessBuilder("python3", "stubs/server/measure_server.py", "--results", RESULTS.getPath())
				.redirectErrorStream(true).redirectOutput(new File("target/server.log")).start();
		// Polls for up to 10 s, every 100 ms, for a TCP connection to local port 80. The first
		// connection that succeeds returns, and try-with-resources closes the socket.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			try (java.net.Socket s = new java.net.Socket("127.0.0.1", 80)) {
				return;
			} catch (java.io.IOException e) {
				Thread.sleep(100);
			}
		}
		// The process stays in the server field, so stopServer still ends it after this failure.
		throw new IllegalStateException("stand-in server did not start, see target/server.log");
	}

	/**
	 * Does nothing when no server was started. waitFor blocks until the process has actually
	 * exited before the field is cleared.
	 */
	public static void stopServer() {
		if (server != null) {
			server.destroy();
			try {
				server.waitFor();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			server = null;
		}
	}

	/** The stand-in server around a test class: {@code @ClassRule public static ExternalResource server = AppDriver.server();} */
	public static ExternalResource server() {
		// As a class rule, before runs once ahead of the class's tests, and after runs once at the
		// end even when a test fails.
		return new ExternalResource() {
			@Override
			protected void before() throws Exception {
				startServer();
			}

			@Override
			protected void after() {
				stopServer();
			}
		};
	}

	/** Lets ms of time pass on the main looper's clock and in real time for the app's threads. */
	public static void idle(long ms) {
		// Advances in 20 ms slices. Each slice runs the main looper's due messages and then sleeps
		// the real thread, so background threads can post results the next slice handles. The time
		// rounds up to whole slices, so idle(30) lets 40 ms pass and idle(0) does nothing.
		for (long t = 0; t < ms; t += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Idles until the condition holds; fails after timeoutMs. */
	public static void waitFor(String what, long timeoutMs, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + timeoutMs;
		// The condition is checked before each 100 ms idle, so a condition that already holds
		// returns at once. The wall-clock timeout is only checked between idles, so a failure can
		// come up to one idle after the limit.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			idle(100);
		}
	}

	/** Waits for the app to start an activity of the given class and starts it as Android would. */
	public static <T extends Activity> ActivityController<T> follow(Class<T> cls, long timeoutMs) {
		// setup takes the new activity through create, start and resume until it is visible.
		return Robolectric.buildActivity(cls, started(cls, timeoutMs)).setup();
	}

	/** Waits for the intent with which the app starts an activity of the given class. */
	public static Intent started(Class<? extends Activity> cls, long timeoutMs) {
		Application app = RuntimeEnvironment.getApplication();
		// A one-element array carries the intent out of the lambda, because captured locals must
		// be effectively final.
		Intent[] next = new Intent[1];
		waitFor("start of " + cls.getSimpleName(), timeoutMs, () -> {
			Intent i;
			// Drains the started-activity queue. Intents for other classes, and intents without a
			// component, are discarded, so no later call sees them.
			while ((i = shadowOf(app).getNextStartedActivity()) != null) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
					next[0] = i;
					return true;
				}
			}
			return false;
		});
		// Never null here: on a timeout, waitFor throws before this line is reached.
		return next[0];
	}

	/** Robolectric's shadows stand for a GSM phone with a ready SIM on LTE, its network position in Berlin. */
	public static void device() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowTelephonyManager tm = shadowOf(app.getSystemService(TelephonyManager.class));
		// These shadows supply the cell location, SIM state, operator names and network type that
		// the app reads.
		tm.setCellLocation(new GsmCellLocation());
		tm.setSimState(TelephonyManager.SIM_STATE_READY);
		tm.setNetworkOperator("26201");
		tm.setNetworkOperatorName("Telekom.de");
		tm.setSimOperatorName("Telekom");
		tm.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		ShadowLocationManager lm = shadowOf(app.getSystemService(LocationManager.class));
		// Location and the network provider must be enabled, or the simulated position would not
		// be delivered.
		lm.setLocationEnabled(true);
		lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		lm.simulateLocation(position(52.52, 13.405));
	}

	/** The device, and WrapperKlasse's context, error list and services as StartupActivity sets them. */
	public static Application services() {
		device();
		Application app = RuntimeEnvironment.getApplication();
		// Each call sets a new, empty error list, so errors from an earlier test do not carry
		// over. Context and error list are set before getService runs.
		WrapperKlasse.setCtx(app);
		WrapperKlasse.setErrorList(new ArrayList<>());
		WrapperKlasse.getService();
		return app;
	}

	public static Location position(double latitude, double longitude) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// A current timestamp makes the position count as fresh for the time of the test.
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/** The launcher's start: HomeActivity, then the StartupActivity it opens, then home again. */
	public static ActivityController<HomeActivity> launch() throws Exception {
		device();
		Application app = RuntimeEnvironment.getApplication();
		// Uses the manifest's launcher intent, so HomeActivity receives the action and category of
		// a real launch.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<HomeActivity> first = Robolectric.buildActivity(HomeActivity.class, launcher).setup();
		// A fresh HomeActivity must open StartupActivity within 5 s. It is then paused and
		// stopped, as it would be once covered.
		Intent intent = started(StartupActivity.class, 5000);
		first.pause().stop();
		ActivityController<StartupActivity> startup = Robolectric.buildActivity(StartupActivity.class, intent).setup();
		if (screens) {
			screenshot(startup.get(), "01-startup");
		}
		// Allows up to a minute for StartupActivity to hand back to HomeActivity. Only after that
		// is startup paused and stopped, so the new activity resumes before the old one stops.
		ActivityController<HomeActivity> home = follow(HomeActivity.class, 60000);
		startup.pause().stop();
		return home;
	}

	/** Draws the activity's window into target/screens/name.png (needs GraphicsMode NATIVE). */
	public static void screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Idling first lets pending layout run. Sizes are clamped to at least 1 because
		// createBitmap rejects a zero width or height.
		idle(100);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Only static helpers; no instances.
	 */
	private AppDriver() {
	}
}
