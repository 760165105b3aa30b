package com.priralia.speedtest;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.text.DecimalFormat;
import java.util.Date;

/**
 * Klasse für das eigentlich Messen der Down und Uploadrate zutätändig\n
 * Ist abhängig ob diese als Down oder Upload Messung erstellt wurde wird ein IfDownload / IfUpload Objekt mit übergeben<br />
 * Die entsprechenden Methoden um im Download bzw. Upload eine Messung durchzuführen ist auch in jeweils in der Klasse implementiert<br />
 *
 * @see IfDownload
 * @see IfUpload
 * @see Thread
 * @see Handler
 */

public class Measurement extends Thread {

  /**
   * Exactly one of ifd and ifu is set, depending on the constructor. run() chooses the method from
   * the WrapperKlasse flags.
   */
  IfDownload ifd;
  DBHelper db;
  IfUpload ifu;
  Handler actHand, resHand, stHand;
  boolean first = true;
  private long startSizeTrafUid, startPackUid;

  DecimalFormat df = new DecimalFormat("0.00");

  private double downRate, uprate, delta;
  private long totalSize, size, startSize;
  private long endPackUid, endSizeTrafUid;
  private long timeBeg, timeEnd;
  private int uid;
  private double tmpAvg;
  private Date date;
  private double[] rateDown, rateUp;
  private int interval, measValues, cnt;
  long pack, header;

  /**
   * Methode senden um eine Downloadrate-Messung durchführen zuköntnen<br />
   * Normalerweise ist diese Klasse in einem Thread implementiert<br />
   *
   * @param ifd
   * @see IfDownload
   */
  public Measurement(IfDownload ifd) {

    this.ifd = ifd;
    db = new DBHelper(WrapperKlasse.getCtx());

    interval = WrapperKlasse.getMeasInterval();
    // Number of stored samples is test time divided by interval (integer division): 10000 / 500
    // gives 20. An interval of 0 throws ArithmeticException.
    measValues = (WrapperKlasse.getTime()/interval);

    startSizeTrafUid = 0;
    startPackUid = 0;

  }

  /**
   * Methode senden um eine Uploadrate-Messung dardurchzuführen<br />
   *
   * @param ifu IfUpload Objekt
   * @see IfUpload
   */
  public Measurement(IfUpload ifu) {

    this.ifu = ifu;
    db = new DBHelper(WrapperKlasse.getCtx());

    interval = WrapperKlasse.getMeasInterval();
    measValues = (WrapperKlasse.getTime() / interval);

    startSizeTrafUid = 0;
    startPackUid = 0;

  }

  /**
   * <b>downMeas() - Methode</b><br />
   * Durchführung der Downloadrate Messung mit den Informationen vom IfDownload Objekt<br />
   * Je nach Android AppLvl wird mit der Methode return TrafficStats.getUidRxBytes oder return  TrafficStats.getUidRxPackets gemessen <br />
   * sodass diese auch dementsprechend überladen werden muss um die Anforderungen für die entsprechenden Download Methoden gerecht zu werden
   *
   * @see WrapperKlasse
   * @see TrafficStats
   */

  public void downMeas() {

      uid = WrapperKlasse.getUid();

      // TrafficStats returns UNSUPPORTED when per-UID counters are unavailable. The start value
      // then stays 0.
      if (TrafficStats.getUidRxBytes(uid) != TrafficStats.UNSUPPORTED) {
        startSizeTrafUid = TrafficStats.getUidRxBytes(uid);
      }
      // Packet counters are queried only on API level 12 and higher.
      if (WrapperKlasse.getApiLvl() >= 12) {
        if (TrafficStats.getUidRxPackets(uid) != TrafficStats.UNSUPPORTED) {
          startPackUid = TrafficStats.getUidRxPackets(uid);
        }
      }
      // If neither counter gave a positive value, bytes counted by IfDownload itself are used for
      // the whole test.
      if (startSizeTrafUid <= 0 && startPackUid <= 0) {
        startSize = ifd.getSize();
      }
      else {
        startSize = startSizeTrafUid;
      }
      rateDown = new double[measValues];
      // timeBeg is the transfer start, so each rate is cumulative since that moment, not per
      // interval.
      timeBeg = ifd.getTimestamp();
      tmpAvg = 0;
      downRate = 0;
      cnt = 0;
      header = 0;

      while (WrapperKlasse.getRunDown()) {
        try {
          // An interrupt is logged and the loop goes on. Only clearing the RunDown flag ends the
          // measurement.
          Thread.sleep(interval);

          if (startSizeTrafUid <= 0 && startPackUid <= 0) {
            size = ifd.getSize();
          } else {
            size = TrafficStats.getUidRxBytes(uid);
            if (WrapperKlasse.getApiLvl() >= 12) {
              pack = TrafficStats.getUidRxPackets(uid);
              // Estimates overhead as 66 bytes per packet: 1000 packets give 66,000 bytes, which
              // is 528,000 bits.
              header = ((pack - startPackUid) * 66) * 8;
            } else {
              header = 0;
            }
          }

          totalSize = size - startSize; // -> Frames Downstream

          date = new Date();
          timeEnd = date.getTime();
          delta = (double) (timeEnd - timeBeg) / (double) 1000; // -> Zeit Downstream

          // Rate in bit/s, for example (5,000,000 bytes × 8 + 528,000 bits) / 4 s = 10,132,000
          // bit/s.
          downRate = (((double)totalSize * (double)8) + (double)header) / (delta);

          // The first sample of this instance seeds min and max. Later samples only widen the
          // range.
          if (first) {
            // The int cast drops the fraction, and rates above Integer.MAX_VALUE are clamped.
            WrapperKlasse.setMinDown((int) downRate);
            WrapperKlasse.setMaxDown((int) downRate);
            WrapperKlasse.setCurrentDownloadSize(0);

            first = false;
          }
          else {
            // Rückgabefunktion für aktuellen Downloadsize um aktuell empfangene Bytes abzufragen
            WrapperKlasse.setCurrentDownloadSize(ifd.getSize());
            if (downRate < WrapperKlasse.getMinDown()) {
              WrapperKlasse.setMinDown((int) downRate);
            }
            if (downRate > WrapperKlasse.getMaxDown()) {
              WrapperKlasse.setMaxDown((int) downRate);
            }
          }
          // Since each rate is cumulative, the last sample is the average over the whole test, and
          // it becomes the stored average.
          tmpAvg = downRate;

          // Only the first measValues samples are stored. Later samples are dropped, and slots not
          // reached stay 0.
          if (cnt < measValues) {
            rateDown[cnt] = downRate;
          }
          cnt++;

          WrapperKlasse.setActDown(downRate);
          Message msg1 = Message.obtain(WrapperKlasse.mainActivity.getMainHandler());
          msg1.obj = new HandlerMessage(21, "Downloadrate: ", downRate);
          msg1.sendToTarget();

        } catch (InterruptedException ex) {
          ex.printStackTrace();
          Log.e("Measurement", "### Measurement - downMes() - Interrupted Exception ###");
        }
      }

      if (downRate == 0) {
        Log.e("Measurement", "Calculated downstream rate is 0");
        WrapperKlasse.errorLogging(2, 70, "Calculated downstream rate is 0",
            System.currentTimeMillis());
      }

      WrapperKlasse.setAvgDown((int) tmpAvg);

      // 0 marks download values; upMeas uses 1.
      db.addMeasValues(0, rateDown);
      try {
        // A short pause before the results are posted to the UI.
        Thread.sleep(500);
      } catch (Exception e) {
      }

      // Order: status text (5), download results (8), then clear the current rate (11).
      Message msg2 = Message.obtain(WrapperKlasse.mainActivity.getMainHandler());
      msg2.obj = new HandlerMessage(5, "Downloadtest beendet");
      msg2.sendToTarget();
      Message msg3 = Message.obtain(WrapperKlasse.mainActivity.getMainHandler());
      msg3.obj = new HandlerMessage(8, "");
      msg3.sendToTarget();
      Message msg4 = Message.obtain(WrapperKlasse.mainActivity.getMainHandler());
      msg4.obj = new HandlerMessage(11, "");
      msg4.sendToTarget();
  }

  /**
   * <b>upMeas() - Methode</b><br />
   * Analog der Downloadratemesssung ähnlich jedoch mit entsprechend byte Abfragen der Uploadrate über IfUpload Objekt
   * soweit orientiert sich die Methode auch downMes(); funktionsweise
   *
   * @see WrapperKlasse
   * @see TrafficStats
   */
  public void upMeas() {

      uid = WrapperKlasse.getUid();
      if (TrafficStats.getUidTxBytes(uid) != TrafficStats.UNSUPPORTED) {
        startSizeTrafUid = TrafficStats.getUidTxBytes(uid);
      }
      if (WrapperKlasse.getApiLvl() >= 12) {
        if (TrafficStats.getUidTxPackets(uid) != TrafficStats.UNSUPPORTED) {
          startPackUid = TrafficStats.getUidTxPackets(uid);
        }
      }
      // Here the fallback applies only when both start values are exactly 0.
      if (startSizeTrafUid == 0 && startPackUid == 0) {
        startSize = ifu.getUplrSize();
      }
      else {
        startSize = startSizeTrafUid;
      }

      tmpAvg = 0;
      cnt = 0;
      uprate = 0;
      header = 0;
      rateUp = new double[measValues];

      timeBeg = ifu.getTimestamp();

      while(WrapperKlasse.getRunUp()) {
        try {
          Thread.sleep(interval);

          if (startSizeTrafUid == 0 && startPackUid == 0) {
            size = ifu.getUplrSize();
          } else {
            size = TrafficStats.getUidTxBytes(uid);
            if (WrapperKlasse.getApiLvl() >= 12) {
              pack = TrafficStats.getUidTxPackets(uid);
              header = ((pack - startPackUid) * 66) * 8;
            } else {
              header = 0;
            }

          }

          totalSize = size - startSize; // -> Frames Upstream

          date = new Date();
          timeEnd = date.getTime();
          delta = (double) (timeEnd - timeBeg) / (double) 1000; // -> Zeit Upstream

          uprate = (((double)totalSize * (double)8) + (double)header) / (delta);

          if (first) {
            WrapperKlasse.setMinUp((int) uprate);
            WrapperKlasse.setMaxUp((int) uprate);

            first = false;
          }
          else {
            if (uprate < WrapperKlasse.getMinUp()) {
              WrapperKlasse.setMinUp((int) uprate);
            }
            if (uprate > WrapperKlasse.getMaxUp()) {
              WrapperKlasse.setMaxUp((int) uprate);
            }
          }
          tmpAvg = uprate;
          if (cnt < measValues) {
            rateUp[cnt] = uprate;
          }
          cnt++;

          WrapperKlasse.setActUp(uprate);
          Message msg1 = Message.obtain(WrapperKlasse.mainActivity.getMainHandler());
          msg1.obj = new HandlerMessage(24, "Uploadrate: ", uprate);
          msg1.sendToTarget();

        } catch (InterruptedException ex) {
          ex.printStackTrace();
          Log.e("Measurement", "### Measurement - upMes() - Interrupted Exception ###");
        }
      }
      WrapperKlasse.setAvgUp((int)tmpAvg);

      if (uprate == 0) {
        Log.e("Measurement", "### Measurement - Calculated upstream rate is 0 ###");
        WrapperKlasse.errorLogging(3, 70, "Calculated upstream rate is 0",
            System.currentTimeMillis());
      }

      db.addMeasValues(1, rateUp);
      try {
        Thread.sleep(500);
      } catch (Exception e) {
      }

      Message msg2 = Message.obtain(WrapperKlasse.mainActivity.getMainHandler());
      msg2.obj = new HandlerMessage(5, "Uploadtest beendet");
      msg2.sendToTarget();
      Message msg3 = Message.obtain(WrapperKlasse.mainActivity.getMainHandler());
      msg3.obj = new HandlerMessage(9, "");
      msg3.sendToTarget();
      Message msg4 = Message.obtain(WrapperKlasse.mainActivity.getMainHandler());
      msg4.obj = new HandlerMessage(11, "");
      msg4.sendToTarget();

      // Kurze Pause nach dem Test
      try {
        Thread.sleep(500);
      } catch (Exception e) {
      }
  }

  /**
   * Run Methode des Threadobjektes der Klasse
   * Prüft welcher Test läuft und ruft die benötigte Methode dementsprechend auf
   *
   * @see IfDownload
   * @see IfUpload
   */
  @Override
  public void run() {
    try {

      // The test type is chosen once, when the thread starts. If neither flag is set, the thread
      // ends without measuring.
      if (WrapperKlasse.getRunDown()) {
        downMeas();
      }
      else {
        if (WrapperKlasse.getRunUp()) {
          upMeas();
        }
      }
    } catch (Exception ex) {

      Log.e("Measurement", "### Measurement - run() ###");
      ex.printStackTrace();
    }

  }
}
