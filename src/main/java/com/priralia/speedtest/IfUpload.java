/*
 * Runs one multi-connection upload test on its own thread, in the same steps as the download test.
 * initParameters() notifies the UI and stores the target and a length passed to every Upload;
 * runUpload() creates one Upload per connection, starts them, waits until one connects or all
 * fail, and if the run goes ahead lets them send until a MyTimer finishes while a Measurement
 * samples progress. It then closes the connections, sums the bytes counted by each connection's
 * uplr, and writes success, duration and transmitted-traffic deltas into WrapperKlasse before
 * sending arg1 4 to the controller handler unless canceled.
 */
package com.priralia.speedtest;

import android.net.TrafficStats;
import android.os.Message;
import android.util.Log;

import java.util.Date;

public class IfUpload extends Thread
{
  private int connections;
  private String ip;
  private int port;
  private int time;
  /**
   * Passed unchanged to each Upload constructor.
   */
  private int length;
  private Upload[] up;
  Measurement mes;
  private long startSizeTrafTotal;
  private long endSizeTrafTotal;
  private long startPackTotal;
  private long endPackTotal;
  private long endPackUid;
  private long startPackUid;
  private long startTime;
  private long endTime;
  private long totalSize;
  private long sizeTrafTotal;
  private long packTotal;
  private long packUid;
  private long sizeTrafUid;
  private long endSizeTrafUid;
  private long startSizeTrafUid;
  private Date date;
  private long timestamp;
  private double diff;
  /**
   * volatile, so a timer assigned in runUpload() or setTimer() is visible to getTimer() callers on
   * other threads.
   */
  private volatile MyTimer timer;
  private boolean cancel = false;
  private int error;
  private boolean initBreak;
  long size;
  long b;
  private int uid;
  private boolean check;


  public IfUpload(int connections)
  {
    this.connections = connections;
    this.ip = "";
    this.port = 0;
    this.time = 0;
    this.length = 0;
    this.initBreak = false;
    this.mes = new Measurement(this);
    this.uid = WrapperKlasse.getUid();
    up = new Upload[connections];
  }

  public void initParameters(String ip, int port, int size, int time)
  {
    Message msg1 = Message.obtain(WrapperKlasse.mainActivity.getMainHandler());
    msg1.obj = new HandlerMessage(22, "Uploadtest wird vorbereitet");
    msg1.sendToTarget();

    this.ip = ip;
    this.port = port;
    this.time = time;
    this.length = size;
    // Totals and times are reset here, so initParameters() must run before runUpload().
    this.totalSize = 0;
    this.startTime = 0L;
    this.endTime = 0L;
  }

  public void runUpload() throws Exception
  {
    this.b = 0;
    this.size = 0;

    // Same creation loop as the download test; only NullPointerException is caught, and a failed
    // slot is retried with one connection fewer, leaving the last slot empty.
    while ((!WrapperKlasse.getReadyUp()) && (!this.initBreak))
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
            this.up[i] = new Upload(this.ip, this.port, this.length);
            // ReadyUp turns true only after the last slot is built, which ends the outer loop.
            if (i == this.connections - 1)
              WrapperKlasse.setReadyUp(true);
          }
          catch (NullPointerException ex)
          {
            i--;
            this.connections -= 1;
            Log.e("IfUpload", "### NullPointerException during runUpload() ###");
            ex.printStackTrace();
            WrapperKlasse.errorLogging(3, 10, "ERROR: Null Pointer Exception during initialisation of Upload instance", System.currentTimeMillis());
            WrapperKlasse.setReadyUp(false);
            if (this.connections == 0)
            {
              this.initBreak = true;
            }
          }
              }
    }

    if (WrapperKlasse.getReadyUp())
    {
      // Baselines for transmitted traffic are taken before any Upload thread starts.
      this.startSizeTrafTotal = TrafficStats.getTotalTxBytes();
      this.startSizeTrafUid = TrafficStats.getUidTxBytes(WrapperKlasse.getUid());
      
      // The second read, with the uid captured at construction, is the value kept.
      this.startSizeTrafUid = TrafficStats.getUidTxBytes(this.uid);

      // Per-uid packet counts are read only on API level 12 or higher.
      if(WrapperKlasse.getApiLvl() >= 12)
      {
      this.startPackUid = TrafficStats.getUidTxPackets(this.uid);
      }

      // Counters are reset so the wait below counts only this test's connections.
      WrapperKlasse.setUpInitErr(0);
      WrapperKlasse.setUpInit(0);
      this.startTime = System.currentTimeMillis();
      for (int i = 0; i < this.connections; i++)
      {
        if (this.up[i] != null)
          this.up[i].start();
      }
      // wait until at least one connection is up or all have failed
      while (!this.check){
        if ((WrapperKlasse.getUpInit() > 0))
          this.check = true;
        else if ((WrapperKlasse.getUpInitErr() == this.connections)){
          this.check = true;
        }
      }
      // Pauses 3 seconds after the first report, then the counters are read again.
      Thread.sleep(3000L);
      // Unlike the download test, failures are compared with a fixed 4: the run goes ahead with at
      // least one success and at most 3 failures, e.g. 2 connections with 1 up and 1 failed.
      if ((WrapperKlasse.getUpInit() <= 0) || (WrapperKlasse.getUpInitErr() >= 4))
      {
      }
      else
      {
        WrapperKlasse.setRunUp(true);
      }

      Message msg2 = Message.obtain(WrapperKlasse.mainActivity.getMainHandler());
      msg2.obj = new HandlerMessage(23, "Uploadtest wird durchgef\u00fchrt");
      msg2.sendToTarget();
      if (WrapperKlasse.getRunUp())
      {
        this.timer = new MyTimer(this.time);
        this.timer.start();
        this.date = new Date();
        this.timestamp = this.date.getTime();
        this.mes.start();

        // Blocks until the timer thread ends; the connections are closed only afterwards.
        this.timer.join();
        // totalSize sums each connection's uplr.getSize(), not Upload.getSize(). A connection that
        // never connected has no uplr and adds nothing.
        for (int i = 0; i < this.connections; i++)
        {
          this.up[i].disconnect();
          if (this.up[i].uplr != null)
            this.totalSize += this.up[i].uplr.getSize();
        }

        // A connection that failed during the test has already cleared the run flag.
        WrapperKlasse.setSucUp(WrapperKlasse.getRunUp() && !this.cancel);
        WrapperKlasse.setRunUp(false);
        this.endTime = System.currentTimeMillis();
        // Measured from before the threads started, so the connect wait and the 3-second pause are
        // included.
        WrapperKlasse.setUploadDuration(this.endTime - this.startTime);

        this.endSizeTrafTotal = TrafficStats.getTotalTxBytes();
        this.endPackTotal = TrafficStats.getTotalTxPackets();
        this.packTotal = (this.endPackTotal - this.startPackTotal);
        this.sizeTrafTotal = (this.endSizeTrafTotal - this.startSizeTrafTotal);
        
        this.endSizeTrafUid = TrafficStats.getUidTxBytes(this.uid);
        
        if(WrapperKlasse.getApiLvl() >= 12)
        {
          this.endPackUid = TrafficStats.getUidTxPackets(this.uid);
          this.packUid = (this.endPackUid - this.startPackUid);
        }
        
        this.sizeTrafUid = (this.endSizeTrafUid - this.startSizeTrafUid);

        // Device-wide transmitted bytes go to local data, the summed uplr counts to upload data.
        WrapperKlasse.setLocalUploadData(this.sizeTrafTotal);
        WrapperKlasse.setUploadData(this.totalSize);


      }
      else
      {
        // The run did not go ahead, so each existing Upload and its uplr are closed and the test
        // is marked failed.
        for (int i = 0; i < this.connections; i++)
        {
          if (this.up[i] != null)
          {
            this.up[i].disconnect();
            if (this.up[i].uplr != null)
            {
              this.up[i].uplr.disconnect();
            }
          }
        }
        WrapperKlasse.setRunUp(false);
        WrapperKlasse.setSucUp(false);
      }

    }
    else
    {
      Log.e("IfUpload", "Error in IfUpload");
      WrapperKlasse.errorLogging(3, 10, "ERROR: performing upload test", System.currentTimeMillis());
      WrapperKlasse.setSucUp(false);
    }
    // After a 1-second pause the controller handler receives arg1 4 whether or not the test
    // succeeded, unless it was canceled.
    Thread.sleep(1000L);
    if (!this.cancel)
    {
      Message ctrlMsg = Message.obtain(WrapperKlasse.getControllHandler());
      ctrlMsg.arg1 = 4;
      ctrlMsg.sendToTarget();
    }
  }

  /**
   * Sums Upload.getSize() for every slot, while the threads may still be running.
   */
  public long getSize()
  {
    this.size = 0;
    for (int i = 0; i < this.connections; i++)
    {
      this.size += this.up[i].getSize();

    }
    return this.size;

  }

  /**
   * Sums the uplr counts, the same source as the final totalSize; slots without a uplr add 0.
   */
  public long getUplrSize()
  {
    this.size = 0;

    for (int i = 0; i < this.connections; i++)
    {
      if (this.up[i].uplr != null)
        this.size += this.up[i].uplr.getSize();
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
   * Percentage of total traffic not counted for the app: total 2000 and app 1500 give 25.0; a
   * total of 0 gives NaN or an infinity.
   */
  public double getDifference(long totalTraffic, long appTraffic)
  {
    this.diff = (double) (totalTraffic - appTraffic) / totalTraffic * 100.0;
    return this.diff;
  }

  /**
   * Logs the cancel, then closes each created Upload; the cancel flag is set separately through
   * setCancel().
   */
  public void cancelUpTest()
  {
    WrapperKlasse.errorLogging(3, 0, "ERROR: upload test canceld by user", System.currentTimeMillis());
    for (int i = 0; i < this.connections; i++)
    {
      if (this.up[i] != null)
      {
        this.up[i].disconnect();
      }
    }
  }

  public MyTimer getTimer()
  {
    return this.timer;
  }

  public void setTimer(MyTimer timer)
  {
    this.timer = timer;
  }

  public int getError()
  {
    return this.error;
  }

  public void setError(int error)
  {
    this.error = error;
  }

  public boolean isCancel()
  {
    return this.cancel;
  }

  public void setCancel(boolean cancel)
  {
    this.cancel = cancel;
  }

  /**
   * Any exception leaves the test marked not running and unsuccessful, and the controller still
   * receives arg1 4 unless the test was canceled.
   */
  public void run()
  {
    try
    {
      runUpload();
    }
    catch (Exception ex)
    {
      Log.e("ERROR", "ERROR: executing run() of IfUpload, " + ex.getMessage());
      ex.printStackTrace();
      WrapperKlasse.errorLogging(3, 10, "ERROR: executing run() of IfUpload, " + ex.getMessage(), System.currentTimeMillis());
      WrapperKlasse.setRunUp(false);
      WrapperKlasse.setSucUp(false);
      if (!this.cancel)
      {
        Message ctrlMsg = Message.obtain(WrapperKlasse.getControllHandler());
        ctrlMsg.arg1 = 4;
        ctrlMsg.sendToTarget();
      }
    }
  }
}
