/*
 * Runs one upload measurement on its own thread: run() connects through init() and, only if that
 * worked, upload() sends an HTTP POST header and then length random characters over the socket. An
 * UploadReceiver built on the same socket reads the server's progress reports in parallel while
 * the data goes out. Start and end times and the count of characters written stay in fields for
 * the caller to read through getTime() and getByte(). disconnect() can be called from another
 * thread to stop the send loop and close both sides, and its canceled flag tells upload() that the
 * IOException that follows was expected.
 */
package com.priralia.speedtest;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Random;

/**************************************
 *  
 *  Diese Klasse stellt die Upload-
 *  Messung dar. Es werden hier die
 *  Daten vom Client aus an den Server
 *  geschickt
 */

public class Upload extends Thread {

    private long size;
    /**
     * Number of random characters upload() writes after the header.
     */
    private int length;

    private int port;
    private String ip;
    private Socket sock;
    private BufferedWriter bw;

    UploadReceiver uplr;

    /**
     * Cleared by setRunning(false) or disconnect(); the send loop checks it before each character,
     * so another thread can stop the upload midway.
     */
    private boolean running;

    /**
     * Set by disconnect() so that upload() does not treat the IOException caused by the close as a
     * failure.
     */
    private boolean canceled;

    private boolean init;

    private Date time;
    private long timeBeg;
    private long timeEnd;
    private long uplSize;

    private int error;

    public Upload(String ip, int port, int length) {
        this.port       = port;
        this.ip         = ip;
        this.length     = length;
        this.canceled   = false;
        this.timeBeg    = 0;
        this.timeEnd    = 0;
        this.uplSize    = 0;
        this.error      = 0;

        this.running    = true;
        this.init       = false;
    }
    
	/**
	 * Both timeouts are 10000 ms: the connect waits at most 10 s, and each later read on this
	 * socket, the receiver's included, fails with a SocketTimeoutException after 10 s without
	 * data.
	 */
	public boolean init () {
        try {
            this.sock = new Socket();
            sock.connect(
                    new InetSocketAddress(this.ip, this.port),10000
            );
            // Linger on with 0 seconds makes close() reset the connection at once and drop unsent
            // data instead of waiting for it to go out.
            this.sock.setSoLinger(true, 0);
            this.sock.setSoTimeout(10000);
            this.sock.setTcpNoDelay(true);
            this.sock.setKeepAlive(false);
            this.uplr = new UploadReceiver(sock);
        } catch(UnknownHostException ex) {
            // The more specific exceptions are caught before IOException. Each failure path logs
            // its own code (20, 40, 30), counts an init error and returns false.
            Log.e("Upload","### UnknownHostException during init() ###");
            ex.printStackTrace();
            WrapperKlasse.errorLogging(3, 20, "ERROR: executing init() of Upload, "+ex.getMessage(), System.currentTimeMillis());
            WrapperKlasse.incrUpInitErr();
            this.init = false;
            return init;
        } catch(SocketException ex) {
            Log.e("Upload","### SocketException during init() ###");
            ex.printStackTrace();
            WrapperKlasse.errorLogging(3, 40, "ERROR: executing init() of Upload, "+ex.getMessage(), System.currentTimeMillis());
            WrapperKlasse.incrUpInitErr();
            this.init = false;
            return init;
        } catch(IOException ex) {
            Log.e("Upload","### IOException during init() ###");
            ex.printStackTrace();
            WrapperKlasse.errorLogging(3, 30, "ERROR: executing init() of Upload, "+ex.getMessage(), System.currentTimeMillis());
            WrapperKlasse.incrUpInitErr();
            this.init = false;
            return init;
        } 
        WrapperKlasse.incrUpInit();
        this.init = true;
        return init;
    }
    
    /* Hier werden die Zufallszahlen aufintegriert */
    public void upload () throws InterruptedException {
        try {
            // The receiver starts on the same socket before the header is sent, so it is already
            // reading when the server begins to report.
            uplr.setRunning(true);
            uplr.start();
            uplr.setMeasure(true);
            Random rand = new Random();
            this.bw = new BufferedWriter(new OutputStreamWriter(this.sock.getOutputStream(),"UTF-8"));

            /* Header definieren */
            this.time    = new Date();
            // timeBeg is taken before the header, so getTime() includes the time to send the
            // header.
            timeBeg      = time.getTime();
            bw.write("POST / HTTP/1.1\r\n");
            bw.write("User-Agent: Wget/1.14\r\n");
            bw.write("Host: upload.example\r\n");
            bw.write("Connection: Keep-Alive\r\n");
            bw.write("\r\n");
            bw.flush();

            /* Zufallszahlen integrieren */
            for (int i = 0; i < this.length && this.running; i++) {
                // write(int) stores one char with a value from 0 to 254, and uplSize counts these
                // chars; for length 1000 the loop runs 1000 times unless running is cleared first.
                bw.write(rand.nextInt(255));
                uplSize++;
            }
            // What the writer still buffers is sent before the end time is taken.
            bw.flush();
            this.time    = new Date();
            this.timeEnd = time.getTime();
        } catch(IOException ex) {
            // After disconnect() canceled is true: the close was intended, and the flags are left
            // to the caller that closed it.
            if(canceled == false) {
                // A failed write closes both sides and marks the upload as neither running nor
                // successful in WrapperKlasse.
                disconnect();
                WrapperKlasse.setRunUp(false);
                WrapperKlasse.setSucUp(false);
                Log.e("Upload","### IOException during upload() ### " + this.sock.getPort());
                ex.printStackTrace();
                WrapperKlasse.errorLogging(3, 60, "ERROR: executing upload() in Upload, "+ex.getMessage(), System.currentTimeMillis());
            }
        }
    }

    /**
     * Both times start at 0. After a complete upload this is the duration in ms: for example,
     * timeBeg 5000 and timeEnd 7500 give 2500.
     */
    public long getTime () {
        return (timeEnd - timeBeg);
    }

    public long getTimeBeg () {
        return this.timeBeg;
    }


    public Socket getSocket () {
        return this.sock;
    }

    public boolean getRunning() {
        return this.running;
    }

    public void setRunning (boolean val) {
        this.running = val;
    }

    public boolean getCanceled() {
        return this.canceled;
    }

    public void setCanceled (boolean val) {
        this.canceled = val;
    }

    public long getSize() {
        return size;
    }

    public long getByte() {
        return uplSize;
    }

    /**
     * The flags are set before closing so that the send loop and upload()'s catch see them. If
     * init() never created a socket, sock.isClosed() throws a NullPointerException, which is
     * caught and ignored.
     */
    public void disconnect () {
        this.running  = false;
        this.canceled = true;

        try {
            if(this.uplr != null) {
                this.uplr.disconnect();
            }
            if(this.sock.isClosed() == false) {
                this.sock.close();
            }
        } catch(NullPointerException ex) {
            /* Nix machen */
        } catch(IOException ex) {
            ex.printStackTrace();
            WrapperKlasse.errorLogging(3, 60, "ERROR: disconnecting in Upload, "+ex.getMessage(), System.currentTimeMillis());
        }
    }

    /**
     * If init() fails, init stays false and upload() is skipped. The InterruptedException that
     * upload() declares is logged with code 50.
     */
    public void run() {
        try{
            init();
            if (init) upload();
        } catch(InterruptedException ex) {
            Log.e("ERROR", "ERROR: executing run() of Upload, "+ex.getMessage());
            ex.printStackTrace();
            WrapperKlasse.errorLogging(3, 50, "ERROR: executing run() of Upload, "+ex.getMessage(), System.currentTimeMillis());
        }
    }
}
