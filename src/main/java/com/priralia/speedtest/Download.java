/*
 * Opens one TCP connection, sends an HTTP GET request and drains the response byte by byte,
 * counting payload bytes and an estimated on-wire size. run() calls init() and, only if the
 * connect succeeded, download(); both report into counters and flags in WrapperKlasse that the
 * coordinating test thread polls. disconnect() may be called from another thread to stop a
 * transfer: it clears running and closes the socket, which ends the blocking read.
 */
package com.priralia.speedtest;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

public class Download extends Thread
{
  private String ip;
  private int port;
  /**
   * Payload bytes read plus 66 bytes for each full 1448-byte segment, an estimate of the bytes on
   * the wire.
   */
  private int size;
  /**
   * Raw payload bytes read, returned by getByte().
   */
  private long data;
  /**
   * Set by disconnect() so that the read failure caused by closing is not reported as an error.
   */
  private boolean canceled;
  private boolean init;
  private Socket sock;
  private BufferedWriter bw;
  private DataInputStream dis;
  private boolean running;
  /**
   * Number of full 1448-byte segments counted in the current download().
   */
  private int pck;


  public Download(String ip, int port)
  {
    this.ip = ip;
    this.port = port;
    this.size = 0;
    this.pck = 0;
    this.data = 0;
    this.canceled = false;
    this.init = false;
    this.running = true;
  }

  public boolean init()
  {
    try
    {
      this.sock = new Socket();
      // Connect waits at most 10 seconds; a refused or timed-out connect lands in one of the
      // catches below.
      this.sock.connect(new InetSocketAddress(this.ip, this.port), 10000);

      this.sock.setSoLinger(true, 1);
      // A read that blocks longer than 10 seconds throws SocketTimeoutException, an IOException
      // handled in download().
      this.sock.setSoTimeout(10000);
      this.sock.setTcpNoDelay(true);
      this.sock.setKeepAlive(false);

    }
    catch (UnknownHostException ex)
    {
      Log.e("Download", "### UnknownHostException in init() ### Errormessage: " + ex.getMessage());
      ex.printStackTrace();
      WrapperKlasse.errorLogging(3, 20, "ERROR: Unknwon Host Exception in init() of download, " + ex.getMessage(), System.currentTimeMillis());
      // Each failed connect raises the error counter that IfDownload compares with its connection
      // count.
      WrapperKlasse.incrDownInitErr();
      this.init = false;
      return this.init;
    }
    catch (SocketException ex)
    {
      Log.e("Download", "### SocketException in init() ### Errormessage: " + ex.getMessage());
      ex.printStackTrace();
      WrapperKlasse.errorLogging(3, 40, "ERROR: SocketException in init() of download, " + ex.getMessage(), System.currentTimeMillis());
      WrapperKlasse.incrDownInitErr();
      this.init = false;
      return this.init;
    }
    catch (IOException ex)
    {
      Log.e("Download", "### IOException in init() ### Errormessage: " + ex.getMessage());
      ex.printStackTrace();
      WrapperKlasse.errorLogging(3, 30, "ERROR: IO Exception in init() of download, " + ex.getMessage(), System.currentTimeMillis());
      WrapperKlasse.incrDownInitErr();
      this.init = false;
      return this.init;
    }

    // Success counter that IfDownload polls to learn that at least one connection is up.
    WrapperKlasse.incrDownInit();
    this.init = true;
    return this.init;
  }

  public void download() throws InterruptedException
  {
    try
    {
      // Streams are kept in fields so disconnect() can close them from another thread.
      this.bw = new BufferedWriter(new OutputStreamWriter(this.sock.getOutputStream(), "UTF8"));
      this.dis = new DataInputStream(new BufferedInputStream(this.sock.getInputStream()));

      this.bw.write("GET / HTTP/1.1\r\n");
      this.bw.write("User-Agent: Wget/1.14\r\n");
      this.bw.write("Host: speedtest.example\r\n");
      this.bw.write("Connection: Keep-Alive\r\n");
      this.bw.write("\r\n");
      this.bw.flush();

      int cnt = 0;
      this.pck = 0;
      this.data = 0;
      // Ends at end of stream or once running is cleared; a read blocked on an idle socket returns
      // only through a close or the 10-second timeout.
      while ((this.dis.read() != -1) && this.running)
      {
        this.size += 1;
        this.data += 1;
        cnt++;
        // every full segment of payload adds the header overhead of one packet
        if (cnt == 1448)
        {
          // Example: 3000 bytes read give data 3000, two full segments, size 3000 + 2*66 = 3132,
          // pck 2 and cnt 104.
          this.size += 66;
          cnt = 0;
          this.pck++;
        }
      }

    }
    catch (IOException ex)
    {
      // A close from disconnect() on another thread also lands here. canceled is already true
      // then, so nothing is logged and the flags are left to the caller that closed it.
      if (!this.canceled)
      {
        // A genuine failure closes this connection and clears the shared run and success flags, so
        // the whole download test counts as failed.
        disconnect();
        WrapperKlasse.setRunDown(false);
        WrapperKlasse.setSucDown(false);
        Log.e("Download", "### IOException during download() ###");
        ex.printStackTrace();
        WrapperKlasse.errorLogging(3, 50, "ERROR: IO Exception in download() of download, " + ex.getMessage(), System.currentTimeMillis());
      }

    }
  }

  public long getSize()
  {
    return this.size;
  }

  public long getByte()
  {
    return this.data;
  }

  /**
   * The flags are set before closing, so a read that fails because of this close counts as a
   * cancel. Streams that were never created are skipped, and the socket is closed all the same.
   * A NullPointerException, thrown when init() never ran, is swallowed.
   */
  public void disconnect()
  {
    this.canceled = true;
    this.running = false;
    try
    {
      if (this.bw != null)
        this.bw.close();
      if (this.dis != null)
        this.dis.close();
      if (!this.sock.isClosed())
      {
        this.sock.close();
      }
    }
    catch (NullPointerException ex)
    {

    }
    catch (IOException ex)
    {
      Log.e("Download", "### IOException during disconnect() ### " + ex.getMessage());
      ex.printStackTrace();
      WrapperKlasse.errorLogging(3, 90, "ERROR: IO Exception in disconnect() of download, " + ex.getMessage(), System.currentTimeMillis());
    }
  }

  public void run()
  {
    try
    {
      // The return value is not used; the init field set inside decides whether download() runs.
      init();

      if (this.init)
      {
        download();
      }
    }
    catch (InterruptedException ex)
    {
      Log.e("Download", "### InterruptedException in run() ### ");
      ex.printStackTrace();
      WrapperKlasse.errorLogging(3, 60, "ERROR: Interrupted Exception in run() of download", System.currentTimeMillis());
    }
  }
}
