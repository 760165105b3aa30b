package com.priralia.speedtest;

import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Random;

/**
 * Diese Klasse implementiert den Laufzeittest
 *
 */
public class RTT extends Thread{
	private long[] times;
	private int port = 0;
	private DatagramSocket sock;
	private InetAddress host;
	private byte[] buf;
	private DatagramPacket packetSent;
	private DatagramPacket packetRecv;
	private int ttl;
	private int hops;
	private int tmpHops;
	private int cnt;
	private int tries;
	private long timeBeg = 0;
	private long timeEnd = 0;
	private long minTime = 0;
	private long maxTime = 0;
	private long sumTime = 0;
	private boolean init = false;
	private volatile boolean cancel = false;

	/**
	 * Default-Konstruktor ohne Parameter
	 */
	public RTT() {
	}

    /**
     * Initialisiert den Laufzeittest

     * @param ip Zieladresse/Server
     * @param len Länge des zu sendenden Packets in Byte
     * @param p Zielport
     * @return Liefert <code>true</code> zurück, wenn die Initialisierung erfolgreich war
     */
	public boolean init(String ip, int len, int p) {
		Message msg = Message.obtain(WrapperKlasse.getMainActivity().getMainHandler());
		msg.obj = new HandlerMessage(17, "Laufzeittest wird vorbereitet");
		msg.sendToTarget();
		buf = new byte[len];
		port = p;

		try {
			Random r = new Random();
			host = InetAddress.getByName(ip);
			sock = new DatagramSocket();
			// receive() gives up after 10 s with SocketTimeoutException, an IOException, so a
			// silent server costs one of the tries in ping().
			sock.setSoTimeout(10 * 1000);
			for (int i=0; i<len; i++) {
				// nextInt(255) yields 0..254, so every payload byte is one of those values after
				// the cast.
				buf[i] = (byte) r.nextInt(255);
			}
			packetSent = new DatagramPacket(buf, buf.length, host, p);
		} catch (UnknownHostException ex) {
			Log.e("RTT", "### UnknownHostException in init() ###");
			ex.printStackTrace();
			WrapperKlasse.errorLogging(1, 10, "ERROR: executing ping() in RTT, "+ex.getMessage(), System.currentTimeMillis());
			WrapperKlasse.setReadyRtt(false);
			init = false;
			return init;
		} catch (SocketException ex) {
			Log.e("RTT", "### SocketException in init() ###");
			ex.printStackTrace();
			WrapperKlasse.errorLogging(1, 20, "ERROR: executing ping() in RTT, "+ex.getMessage(), System.currentTimeMillis());
			WrapperKlasse.setReadyRtt(false);
			init = false;
			return init;
		}
		// The ready flag is set to true only on this path, after socket and packet were both
		// created.
		WrapperKlasse.setReadyRtt(true);
		init = true;
		return init;
	}

    /**
     * Führt den Laufzeittest durch

     * @param count Anzahl der zu sendenden Packets
     *
     */
	public void ping(int count) {
		times = new long[count];
		ttl = 0;
		tmpHops = 0;
		hops = 0;
		cnt = 0;
		tries = 3; // 3 Versuche eine Verbindung zum Server herzustellen
		WrapperKlasse.setSucRtt(false);
		// Ends once a full pass of count packets has been answered, all tries are used up or the
		// test is cancelled.
		while(!WrapperKlasse.isSucRtt() && tries>0 && !cancel) {
			WrapperKlasse.setRunRtt(true);
			sumTime = 0;
			for (int i=0; i<count && !cancel; i++) {
				try {
					WrapperKlasse.setStartTimeRtt(new Date().getTime());
					// The reply is written into buf, the same array packetSent sends, and at most
					// 22 bytes are kept.
					packetRecv = new DatagramPacket(buf, 22, host, port);
					timeBeg = System.nanoTime();
					sock.send(packetSent);
					sock.receive(packetRecv);
					String received = new String(packetRecv.getData(), "UTF-8");
					// Taken after decoding, so the decode time is part of each round trip.
					timeEnd = System.nanoTime();

					times[i] = timeEnd - timeBeg;
					// The first packet of a pass seeds min and max; later packets only widen them.
					if (i==0) {
						minTime = times[i];
						maxTime = times[i];
					} else {
						if (times[i]<minTime)
							minTime = times[i];
						if (times[i]>maxTime)
							maxTime = times[i];
					}
					// This is the pass's running sum in ns; it is divided by count after the loop.
					sumTime += times[i];
					ttl = parseResponse(received); // Time-To-Live auslesen...
					// Assumes the reply starts at TTL 64, e.g. ttl 57 gives 7 hops.
					hops = 64 - ttl; // ...und Anzahl der Hops berechnen
					tmpHops += hops;
					cnt++;
					if (i==count-1) { // wenn die gewünschte Anzahl an Paketen empfangen wurde
						WrapperKlasse.setSucRtt(true);
						WrapperKlasse.setRunRtt(false);
					}

					try {
						Thread.sleep(500);
					} catch (InterruptedException ex) {
						Log.e("RTT Error", "### Exception in ping() ### "+"Errormessage: "+ex.getMessage());
						ex.getMessage();
					}
				} catch (IOException ex) {
					// A failed packet uses up a try and leaves the pass; the next pass starts
					// again at packet 0 and a new sumTime, while tmpHops and cnt keep what
					// earlier passes added.
					tries--;
					if (tries==0) {
						Message msg = Message.obtain(WrapperKlasse.getMainActivity().getMainHandler());
						msg.obj = new HandlerMessage(99, "Fehler: Keine Verbindung");
						msg.sendToTarget();
						Log.e("RTT", "### IOException in ping() ###");
						ex.printStackTrace();
						WrapperKlasse.errorLogging(1, 40, "ERROR: executing ping() in RTT, "+ex.getMessage(), System.currentTimeMillis());
						WrapperKlasse.setSucRtt(false);
						WrapperKlasse.setRunRtt(false);
					}
					break;
				}
			}
		}

		WrapperKlasse.setEndTimeRtt(new Date().getTime());
		// tries above zero means a full pass succeeded and cnt is at least count.
		if (tries>0) {
			// e.g. 12,500,000 ns becomes 12.5 ms.
			WrapperKlasse.setMinTimeRtt((double) minTime/1000000); // Zeit von ns auf ms Umgewandelt
			WrapperKlasse.setMaxTimeRtt((double) maxTime/1000000);
			WrapperKlasse.setAvgTimeRtt((double) ((sumTime/count)-1)/1000000);
			// Spread between the slowest and fastest packet, truncated to whole ms: 8,800,000 ns
			// gives 8.
			WrapperKlasse.setJitter((maxTime-minTime)/1000000);
			// Integer mean, so 7 + 8 over 2 packets gives 7.
			WrapperKlasse.setHops(tmpHops/cnt);
		} else {
			WrapperKlasse.setMaxTimeRtt(0);
			WrapperKlasse.setMinTimeRtt(0);
			WrapperKlasse.setAvgTimeRtt(0);
			WrapperKlasse.setJitter(0);
			WrapperKlasse.setHops(0);
		}
		Message msg = Message.obtain(WrapperKlasse.getMainActivity().getMainHandler());
		msg.obj = new HandlerMessage(5, "Laufzeittest beendet");
		msg.sendToTarget();
		Message msg3 = Message.obtain(WrapperKlasse.getMainActivity().getMainHandler());
		msg3.obj = new HandlerMessage(7, "");
		msg3.sendToTarget();

		try {
			Thread.sleep(3000);
		} catch (Exception ex) {
		}
	}

	/**
	 * Also stores the parsed value in the ttl field.
	 */
	private int parseResponse(String received) {
		// TTL steht zwischen einem 4 Zeichen langen Präfix und dem ersten Komma
		ttl = Integer.parseInt(received.substring(4, received.indexOf(",")));
		return ttl;
	}

	public long getTimeBeg() {
		return timeBeg;
	}

	public long getTimeEnd() {
		return timeEnd;
	}

	public long[] getTimes() {
		return times;
	}

	public int getPort() {
		return port;
	}

    /**
     * Setzt die Anzahl der Versuche eine Verbindung zum Server aufzubauen

     * @param tries Anzahl der Versuche
     */
	public void setTries(int tries) {
		// ping() resets tries to 3 when it starts, so a value set here does not survive into a
		// run.
		this.tries = tries;
	}

    /**
     * Setzt das Abbruch-Flag des Laufzeittests

     * @param cancel Parameter ist <code>true</code>, falls der Laufzeittest von Außen abgebrochen werden soll
     */
	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	public void run() {
		try {
			// Length 22 matches the 22-byte receive window used in ping().
			init(WrapperKlasse.getDestServer(), 22, WrapperKlasse.udpPort); // Länge & Port wird "festgebrannt"
			if (init) {
				ping(10);
				sock.close();
			} else {
				Message msg = Message.obtain(WrapperKlasse.mainActivity.getMainHandler());
				msg.obj = new HandlerMessage(99, "Fehler: Keine Verbindung");
				msg.sendToTarget();
				WrapperKlasse.setSucRtt(false);
				WrapperKlasse.setRunRtt(false);
			}
		} catch (Exception ex) {
			Log.e("RTT", "### Exception in run() ###");
			ex.printStackTrace();
		}
	}
}
