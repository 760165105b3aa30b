/*
 * Runs one multi-connection download test on its own thread. initParameters() tells the UI the
 * test is being prepared and stores the target; runDownload() then creates one Download per
 * connection, starts them, waits until one connects or all fail, and, if the run goes ahead, lets
 * them read until a MyTimer finishes while a Measurement samples progress. Afterwards it closes
 * all connections and writes success, duration, byte totals and received-traffic deltas into
 * WrapperKlasse. State is shared with the Download threads through WrapperKlasse flags and
 * counters, and the controller handler gets arg1 3 at the end unless the test was canceled.
 */
package com.priralia.speedtest;

import android.net.TrafficStats;
import android.os.Message;
import android.util.Log;

import java.util.Date;

public class IfDownload extends Thread
{
  private int connections;
  private String ip;
  private int port;
  private int time;
  private Download[] down;
  private Measurement mes;
  private long startSizeTrafTotal;
  private long endSizeTrafTotal;
  private long startPackTotal;
  private long endPackTotal;
  private long endPackUid;
  private long startPackUid;
  private long startTime;
  private long endTime;
  private long totalSize = 0;
  private long sizeTrafTotal;
  private long packTotal;
  private long packUid;
  private long sizeTrafUid;
  private long endSizeTrafUid;
  private long startSizeTrafUid;
  private Date date;
  private long timestamp;
  private double diff;
  private MyTimer timer;
  /**
   * Set from outside through setCancel(); suppresses the final controller message and marks the
   * run unsuccessful.
   */
  private boolean cancel = false;
  private int error;
  private boolean initBreak;
  long size;
  long b;
  private int uid;
  private boolean check;


  public IfDownload(int connections)
  {
    this.connections = connections;
    this.time = 0;
    this.ip = "";
    this.port = 0;
    this.mes = new Measurement(this);
    this.startSizeTrafTotal = 0;
    this.totalSize = 0;
    this.startTime = 0;
    this.endTime = 0;
    this.initBreak = false;
    this.uid = WrapperKlasse.getUid();
    this.check = false;
    // One slot per requested connection; the slots are filled by runDownload().
    down = new Download[connections];
  }

  public void initParameters(String ip, int port, int time)
  {
    Message msg1 = Message.obtain(WrapperKlasse.mainActivity.getMainHandler());
    msg1.obj = new HandlerMessage(19, "Downloadtest wird vorbereitet");
    msg1.sendToTarget();

    this.ip = ip;
    this.port = port;
    this.time = time;
  }

  public void runDownload() throws Exception
  {
    this.size = 0;
    this.b = 0;

    // Repeats until ReadyDown is set or no connection is left to create.
    while ((!WrapperKlasse.getReadyDown()) && (!this.initBreak))
    {
      if (this.connections <= 0)
      {
        this.initBreak = true;
      }
      else
      {
        for (int i = 0; i < this.connections; i++)
          try
          {
            this.down[i] = new Download(this.ip, this.port);
            if (i == this.connections - 1)
              WrapperKlasse.setReadyDown(true);
           }catch (Exception ex)
          {
            // A failed slot is retried with one connection fewer, so the last slot drops out: with
            // 4 connections and a failure at slot 1, slots 1 and 2 are built again and slot 3
            // stays empty.
            i--;
            this.connections -= 1;
            Log.e("IfDownload", "### NullPointerException during runDownload() ###");
            ex.printStackTrace();
            WrapperKlasse.errorLogging(2, 10, "ERROR: Null Pointer Exception during initialisation of Download instance", System.currentTimeMillis());
            WrapperKlasse.setReadyDown(false);
            if (this.connections == 0)
            {
              this.initBreak = true;
            }
          }
              }
    }

    if (WrapperKlasse.getReadyDown())
    {
      // Baselines are read before any thread starts so the deltas cover the whole test.
      this.startSizeTrafTotal = TrafficStats.getTotalRxBytes();
      this.startPackTotal = TrafficStats.getTotalRxPackets();
      this.startSizeTrafUid = TrafficStats.getUidRxBytes(this.uid);

      // Counters are reset so the wait below counts only this test's connections.
      WrapperKlasse.setDownInitErr(0);
      WrapperKlasse.setDownInit(0);
      this.startTime = System.currentTimeMillis();
      for (int i = 0; i < this.connections; i++)
      {
        if (this.down[i] != null)
          this.down[i].start();
      }
      // wait until at least one connection is up or all have failed
      while (!this.check)
        if ((WrapperKlasse.getDownInit() > 0) || (WrapperKlasse.getDownInitErr() == this.connections))
          this.check = true;
      // After the first report the thread pauses 3 seconds before reading the counters again for
      // the decision below.
      Thread.sleep(3000L);

      // The run goes ahead only with at least one success and fewer failures than connections: 4
      // connections with 1 up and 3 failed still run.
      if ((WrapperKlasse.getDownInit() <= 0) || (WrapperKlasse.getDownInitErr() >= this.connections))
      {

      }
      else
      {
        WrapperKlasse.setRunDown(true);
      }
     
      Message msg2 = Message.obtain(WrapperKlasse.mainActivity.getMainHandler());
      msg2.obj = new HandlerMessage(20, "Downloadtest wird durchgef\u00fchrt");
      msg2.sendToTarget();
      if (WrapperKlasse.getRunDown())
      {
        this.timer = new MyTimer(this.time);
        this.timer.start();
        this.date = new Date();
        this.timestamp = this.date.getTime();
        this.mes.start();

        // Blocks until the timer thread ends; only then are the connections closed.
        this.timer.join();
        for (int i = 0; i < this.connections; i++)
        {
          if (this.down[i] != null)
          {
            this.down[i].disconnect();
            // Summed after disconnect(), so each size includes the 66-byte estimate per full
            // segment.
            this.totalSize += this.down[i].getSize();
          }

        }

        // A connection that failed during the test has already cleared the run flag.
        WrapperKlasse.setSucDown(WrapperKlasse.getRunDown() && !this.cancel);
        WrapperKlasse.setRunDown(false);
        this.endTime = System.currentTimeMillis();
        // Duration counts from before the threads started, so it includes the connect wait and the
        // 3-second pause.
        WrapperKlasse.setDownloadDuration(this.endTime - this.startTime);

        this.endSizeTrafTotal = TrafficStats.getTotalRxBytes();
        this.endPackTotal = TrafficStats.getTotalRxPackets();
        this.packTotal = (this.endPackTotal - this.startPackTotal);
        this.sizeTrafTotal = (this.endSizeTrafTotal - this.startSizeTrafTotal);
        this.endSizeTrafUid = TrafficStats.getUidRxBytes(this.uid);
        this.sizeTrafUid = (this.endSizeTrafUid - this.startSizeTrafUid);

        // Device-wide received bytes are stored as local data, next to the payload estimate summed
        // from the connections.
        WrapperKlasse.setLocalDownloadData(this.sizeTrafTotal);
        WrapperKlasse.setDownloadData(this.totalSize);

        

      }
      else
      {
        for (int i = 0; i < this.connections; i++)
        {
          this.down[i].disconnect();

        }
        Log.e("IfDownload", "### IfDownload - runDownload() ###");
        WrapperKlasse.errorLogging(2, 10, "ERROR: performing download test", System.currentTimeMillis());
        WrapperKlasse.setSucDown(false);
        WrapperKlasse.setRunDown(false);
      }
    }
    else
    {
      Log.e("IfDownload", "### IfDownload - runDownload() ###");
      WrapperKlasse.errorLogging(2, 10, "ERROR: performing download test", System.currentTimeMillis());
      WrapperKlasse.setSucDown(false);
    }
    // After a 1-second pause the controller handler receives arg1 3, whether the test succeeded or
    // not, unless it was canceled.
    Thread.sleep(1000L);
    if (!this.cancel)
    {
      Message ctrlMsg = Message.obtain(WrapperKlasse.getControllHandler());
      ctrlMsg.arg1 = 3;
      ctrlMsg.sendToTarget();
    }
  }

  public long getSize()
  {
    // Sums the current sizes while the Download threads may still be adding to them.
    this.size = 0;
    for (int i = 0; i < this.connections; i++)
    {
      this.size += this.down[i].getSize();

    }

    return this.size;

  }

  public long getTimestamp()
  {
    return this.timestamp;
  }

  public int getTime()
  {
    return this.time;
  }

  /**
   * Closes every connection but leaves cancel unchanged; setCancel() is a separate call.
   */
  public void cancelDownTest()
  {
    for (int i = 0; i < this.connections; i++)
    {
      this.down[i].disconnect();

    }
  }

  /**
   * Share of total traffic not counted for the app, in percent: total 1000 and app 900 give 10.0;
   * a total of 0 gives NaN or an infinity rather than an exception.
   */
  public double getDifference(long totalTraffic, long appTraffic)
  {
    this.diff = (double) (totalTraffic - appTraffic) / totalTraffic * 100.0;
    return this.diff;
  }

  public MyTimer getTimer()
  {
    return this.timer;
  }

  public int getConnections()
  {
    return this.connections;
  }

  public int getError()
  {
    return this.error;
  }

  public void setError(int error)
  {
    this.error = error;
  }

  public boolean getCancel()
  {
    return this.cancel;
  }

  public void setCancel(boolean cancel)
  {
    this.cancel = cancel;
  }

  /**
   * Any exception leaves the test marked not running and unsuccessful, and the controller still
   * receives arg1 3 unless the test was canceled.
   */
  public void run()
  {
    try
    {
      runDownload();
    }
    catch (Exception ex)
    {
      Log.e("IfDownload Error", "### IfDownload - run() - InterruptedException ###" + ex.getMessage());
      ex.printStackTrace();
      WrapperKlasse.errorLogging(2, 10, "ERROR: executing run() of IfDownload, " + ex.getMessage(), System.currentTimeMillis());
      WrapperKlasse.setRunDown(false);
      WrapperKlasse.setSucDown(false);
      if (!this.cancel)
      {
        Message ctrlMsg = Message.obtain(WrapperKlasse.getControllHandler());
        ctrlMsg.arg1 = 3;
        ctrlMsg.sendToTarget();
      }
    }
  }
}
