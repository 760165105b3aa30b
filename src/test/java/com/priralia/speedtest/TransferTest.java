/*
 * Runs the engine's transfer threads (IfDownload, Upload, UploadReceiver and IfUpload) against
 * real loopback sockets and checks the shared WrapperKlasse flags and error list once those
 * threads end. Before each test, services clears the error list, fixes the time and routes every
 * screen message's type into shown. The helper serve starts a socket server whose connections each
 * run a Peer on their own daemon thread, and stream and request make such a peer act as a slow
 * HTTP server. waitUntil polls for results that other threads produce, and joins with timeouts
 * keep a stuck thread from hanging the run.
 */
package com.priralia.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.priralia.kyago.AppDriver;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * The transfer part of the engine: download and upload connections and the upload receiver's report
 * lines, against the stand-in server or a plain server socket that plays its part.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {

	@ClassRule
	public static ExternalResource server = AppDriver.server();

	/** The types of the messages the engine sends to the screen. */
	private final List<Integer> shown = new ArrayList<>();

	@Before
	public void services() {
		AppDriver.services();
		// Cleared first so the contains checks in each test see only the errors of that test.
		WrapperKlasse.getErrorList().clear();
		WrapperKlasse.setMainActivity(() -> new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Every message the engine sends must carry a HandlerMessage in obj, or this cast
				// throws.
				shown.add(((HandlerMessage) msg.obj).type);
			}
		});
		// Fixed before each test so every test starts from the same time value.
		WrapperKlasse.setTime(1000);
	}

	@Test
	public void downloadEndsAsSuccessAndAResetDuringItIsALoggedFailure() throws Exception {
		try (ServerSocket slow = serve(s -> stream(s, false))) {
			download(slow.getLocalPort());
		}
		assertTrue("closing the connections at the end is no failure", WrapperKlasse.getSucDown());
		// errors() is also the assertion message, so a failure prints the whole error log.
		assertTrue(errors(), !errors().contains("download() of download"));

		try (ServerSocket resetting = serve(s -> stream(s, true))) {
			download(resetting.getLocalPort());
		}
		assertFalse(WrapperKlasse.getSucDown());
		// Matched as one exact string, so any change to the engine's wording of this error breaks
		// the test.
		assertTrue(errors(), errors().contains("ERROR: IO Exception in download() of download, Connection reset"));
	}

	@Test
	public void uploadSendsWhatItCountedBeforeItEnds() throws Exception {
		// Atomic because the peer thread counts while the test thread reads.
		AtomicLong body = new AtomicLong();
		try (ServerSocket counting = serve(s -> {
			InputStream in = s.getInputStream();
			request(in);
			while (in.read() != -1) {
				body.incrementAndGet();
			}
		})) {
			Upload up = new Upload("127.0.0.1", counting.getLocalPort(), 1000);
			up.start();
			// A join with a timeout returns silently if the thread is still alive, so the checks
			// below do not rely on it having ended.
			up.join(5000);
			// each of the 1000 chars takes one or two bytes in UTF-8
			waitUntil(() -> body.get() >= 1000);
			// getByte is expected to give the 1000 chars queued, not the one or two bytes each of
			// them takes on the wire.
			assertEquals(1000, up.getByte());
			up.disconnect();
		}
	}

	@Test
	public void receiverCountsEachReportAndEndsWithTheStream() throws Exception {
		// With backlog 1, connecting sock and then accepting peer gives one connected pair: sock
		// goes to the receiver, and the test writes the server's side on peer.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket sock = new Socket(server.getInetAddress(), server.getLocalPort());
				Socket peer = server.accept()) {
			UploadReceiver uplr = receiver(sock);
			OutputStream out = peer.getOutputStream();
			report(out, "0,500.000\n"); // the first report only clears the totals
			report(out, "100,500.000\n200,500.000\n"); // two reports in one read
			waitUntil(() -> uplr.getSize() == 300);
			report(out, "5"); // a cut line as the server closes
			peer.close();
			// The trailing "5" has no newline, so the total must stay at 100 + 200 = 300.
			uplr.join(2000);
			assertFalse("the end of the stream ends the receiver", uplr.isAlive());
			assertTrue(sock.isClosed());
			assertEquals(300, uplr.getSize());
		}
	}

	@Test
	public void receiverGoesOnAfterALineSplitOverTwoReads() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket sock = new Socket(server.getInetAddress(), server.getLocalPort());
				Socket peer = server.accept()) {
			UploadReceiver uplr = receiver(sock);
			OutputStream out = peer.getOutputStream();
			report(out, "0,500.000\n");
			// "0,500.000" arrives in two reads. The receiver must go on past it and still count
			// the next line: the first report clears, this one adds 0 and the next adds 7, for a
			// total of 7.
			report(out, "0,500.0");
			report(out, "00\n");
			report(out, "7,500.000\n");
			waitUntil(() -> uplr.getSize() == 7);
			peer.close();
			uplr.join(2000);
			assertTrue("the receiver disconnects", sock.isClosed());
		}
	}

	@Test
	public void uploadEndsWithTheFlagsClearedAndTheControllerToldWhenItStopsOrAConnectionIsMissing() throws Exception {
		WrapperKlasse.setReadyUp(false);
		WrapperKlasse.setRunUp(false);
		IfUpload ifu = new IfUpload(4);
		// 5000 is the run time here, long enough that the interrupt below comes while the upload
		// is still running.
		ifu.initParameters("127.0.0.1", WrapperKlasse.tcpPort, 1000000000, 5000);
		ifu.start();
		waitUntil(WrapperKlasse::getRunUp);
		ifu.interrupt();
		ifu.join(5000);
		assertFalse(WrapperKlasse.getRunUp());
		assertFalse(WrapperKlasse.getSucUp());
		AppDriver.idle(1000);
		assertTrue("the sequence goes on to saving the result", shown.contains(25));
		// The errors from this first half are cleared so the check at the end sees only those from
		// the busy server.
		ifu.cancelUpTest();
		WrapperKlasse.getErrorList().clear();

		// A server whose queue takes two of the four connections: the other two never connect.
		try (ServerSocket busy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			WrapperKlasse.setReadyUp(false);
			ifu = new IfUpload(4);
			ifu.initParameters("127.0.0.1", busy.getLocalPort(), 1000000000, 1000);
			ifu.start();
			ifu.join(10000);
		}
		// Missing connections must still end in success, with no error logged from run().
		assertTrue(errors(), WrapperKlasse.getSucUp());
		assertTrue(errors(), !errors().contains("run() of IfUpload"));
	}

	private interface Peer {
		void serve(Socket s) throws Exception;
	}

	/** A server on a free port that serves each connection in its own thread. */
	private static ServerSocket serve(Peer peer) throws Exception {
		// Port 0 picks a free port; the backlog of 50 leaves room for the four connections of the
		// engine.
		ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(() -> {
			try {
				while (true) {
					Socket s = server.accept();
					Thread t = new Thread(() -> {
						// Closing each connection once its peer returns is what turns the
						// zero-linger return in stream into a reset.
						try (Socket c = s) {
							peer.serve(c);
						} catch (Exception e) {
							// the client closed
						}
					});
					// Daemon threads, so peers still blocked after a test do not keep the JVM
					// alive.
					t.setDaemon(true);
					t.start();
				}
			} catch (Exception e) {
				// the server was closed
			}
		});
		accept.setDaemon(true);
		accept.start();
		return server;
	}

	/** Reads an HTTP request's head. */
	private static void request(InputStream in) throws Exception {
		int last = 0;
		// last holds the four most recent bytes, because each shift drops the oldest. After
		// "\r\n\r\n" it equals 0x0d0a0d0a, the end of the head.
		while (last != 0x0d0a0d0a) {
			int b = in.read();
			if (b < 0) {
				// End of stream before the head is complete ends the peer through its exception.
				throw new java.io.EOFException();
			}
			last = (last << 8) | b;
		}
	}

	/** A network slower than the client: 1000 bytes every 50 ms; reset: once the test runs, the connection is reset. */
	private static void stream(Socket s, boolean reset) throws Exception {
		request(s.getInputStream());
		while (true) {
			s.getOutputStream().write(new byte[1000]);
			Thread.sleep(50);
			// Resets only after the engine reports the download running, plus 300 ms, so the reset
			// falls during the measurement and not before it.
			if (reset && WrapperKlasse.getRunDown()) {
				Thread.sleep(300);
				// Zero linger makes the close that follows send a reset instead of a normal close.
				s.setSoLinger(true, 0);
				return;
			}
		}
	}

	private static void download(int port) throws Exception {
		WrapperKlasse.setReadyDown(false);
		IfDownload ifd = new IfDownload(4);
		ifd.initParameters("127.0.0.1", port, 1000);
		ifd.start();
		// The wait is bounded, so a download that never ends fails the assertions instead of
		// hanging.
		ifd.join(15000);
	}

	private static UploadReceiver receiver(Socket sock) {
		UploadReceiver uplr = new UploadReceiver(sock);
		// Set before start, so the receiver counts the reports from the first line on.
		uplr.setMeasure(true);
		uplr.start();
		return uplr;
	}

	/** Sends text as the server does and gives the receiver time to read it alone. */
	private static void report(OutputStream out, String text) throws Exception {
		out.write(text.getBytes(StandardCharsets.US_ASCII));
		out.flush();
		Thread.sleep(200);
	}

	private static void waitUntil(BooleanSupplier condition) throws Exception {
		// Polls at most 100 times at 50 ms each, about 5 s, then asserts, so a timeout fails the
		// test.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	private static String errors() {
		return WrapperKlasse.getErrorList().stream().map(e -> e.description).collect(Collectors.joining("\n"));
	}
}
