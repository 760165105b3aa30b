package com.priralia.speedtest;

/**
 * Diese klasse stellt einen Thread Timer bereit, der für eine angegebene Zeit schläft<br />
 *
 */

public class MyTimer extends Thread {

  private int time;

  /**
   * Die Klasse wird mit einem Zeitparameter instanziiert damit der sleep vorgang orginieren kann
   *
   * @param time
   */
  public MyTimer(int time) {

    // Sleep time in milliseconds.
    this.time = time;
  }

  /**
   * Sleep Aufruf für den Thread Timer
   */
  void sleep() {

    try {
      // An interrupt ends the wait early. Callers can join this thread to wait for the given time.
      Thread.sleep(time);
    } catch (InterruptedException ex) {
      ex.printStackTrace();
    }

  }

  /**
   * Run Methode in welcher der die sleep Methode aufgerufen wird
   */
  public void run() {

    sleep();
  }

}
