package com.priralia.speedtest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 *
 * Klasse mit der das Hauptmenu realisiert wird\n
 * Area for handling all GUI actions and forwarding of tasks to "WrapperClass"\n
 * Enthält die Listener, kümmert sich um die Darstellung der Labels, button etc und beinhaltet den mainHandler um Informationen zu und von den einzelnen Threads
 * zu handeln
 *
 * @see WrapperKlasse
 * @see Handler
 */

public class MainActivity extends Activity implements WrapperKlasse.TestStateListener {

  /** Objekte vom Typ SharedPreferences, IntentFilter, ConnectivityManager, TelephonyManager,
   * WifiManager
   */
  ConnectivityManager connMan;
  TelephonyManager telMan;
  WifiManager wifiMan;
  SharedPreferences appPref;
  IntentFilter infi;

  /**
   * Objekt mit DecimalFormat um Zahlen zu formatieren
   */
  DecimalFormat df = new DecimalFormat("0.00");

  /**
   * Threads welche direkt oder indirekt aufgerufene werden\n
   * 1. toolThread\n
   * 2. testThread = Messthread im hintergrund\n
   * 3. infoThread = Timerthread welcher aller x sec Informationen über die Verbindung einholt\n
   */
  Thread toolThread, testThread, infoThread;

  /**
   * Listener Objekte\n
   * 1. bl = ButtonListener\n
   * 2. nl = NetworkListener\n
   * 3. stl = StateListener\n
   *
   */
  ButtonListener bl;
  BroadcastReceiver nl;
  StateListener stl;

  /** Textviews zur Darstellung aller wichtigen Ergebnisse / Informationen\n
   * 1. tvProv  : Gibt den Provider an\n
   * 2. tvNetOp : Gibt den Netzoperator des Providers an\n
   * 3. tvNetType = Gibt an welcher Nertztyp verwendet wird\n
   * 4. tvWlan  = Gibt die Signalfeldstärke von WLAN an\n
   * 5. tvStatus: Gibt den aktuellen Status des Programms wieder\n
   * 6. tvAct: Gibt die aktuelle Downloadrate wieder\n
   * 7. tvPing: Gibt die Pingergebnisse wieder\n
   * 8. tvDown: Gibt die Downloadratenergebnisse wieder\n
   * 9. tvUp:   Gibt die Uploadratenergebnisse wieder\n
   */

  TextView tvProv, tvNetOp, tvNetType, tvWlan, tvStatus, tvIpAddr, tvAct, tvPing, tvDown, tvUp;

  /**
   *
   * Buttons für die verschiedenen Aktionen
   */
  Button startBt;

  /**
   * 1. measuring: Abfrage ob gerade eine Messung durchgeführt wird, zur Unterdrückung von sonderzeichen die durch
   * Threadbeendigung auftreten
   * 2. destServer: Der Server auf den die Messung durchgeführt wird, von der Server konfigurationsdatei ausgesucht
   * (falls dieser nicht erreichbar ist -> von einer alternativsserver config über einen anderen server zu erreichen)
   * \n
   * 3. altServer: Server von der alternativen Server konfigurationsdatei, falls der primäre Server nicht erreichbar ist
   * \n
   * 4. file: Konfigurationsdatei welche alle wichtigen angaben beinhaltet, d.h Einstellungen für Messungen \n
   * 5. altFile: Alternative Server-Konfigurationsdatei für den AccessServer, für den fall der nicht anderen Server nicht erreichbar sind
   */
  boolean measuring;

  String destServer, altServer, file, altFile;

  /**
   * Handler Objekte mit denen die Threads kommunizieren können
   */
  Handler ctrlHand;

  /**
   * Handler mit dem die Informationen wieder zurück gegeben können
   * Zeigt die erhaltenen Daten in dem UI an
   */

  private final Handler mainHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      // Every message posted to this handler must carry a HandlerMessage in obj, or the cast
      // throws on the UI thread. Types without a case below are ignored.
      HandlerMessage hm = (HandlerMessage) msg.obj;
      switch (hm.type) {
        case 0:
          tvProv.setText("Provider: " + hm.message);
          break;
        case 1:
          tvNetOp.setText("Netzbetreiber: " + hm.message);
          break;
        case 2:
          tvNetType.setText("Netztyp: " + hm.message);
          break;
        case 3:
          tvWlan.setText("WLAN: " + hm.message);
          break;
        case 4:
          tvIpAddr.setText(hm.message);
          break;
        case 5:
          tvStatus.setText(hm.message);
          break;
        case 6:
          // doubVal is in bit/s, and dividing by 1E06 gives Mbit/s: 12,345,678 bit/s shows as
          // "12.35 Mbit/s".
          tvAct.setText(hm.message + df.format(hm.doubVal / 1E06) + " Mbit/s");
          break;
        case 7:
          // The values are read from WrapperKlasse when the message is handled, so send type 7
          // only after the RTT statistics have been set. Jitter and hops are printed unformatted.
          tvPing.setText("Laufzeitergebnisse:\n" +
                  "Minimale Laufzeit: " + df.format(WrapperKlasse.getMinTimeRtt()) +
                  " ms" + "\n" +
                  "Maximale Laufzeit: " + df.format(WrapperKlasse.getMaxTimeRtt()) +
                  " ms" + "\n" +
                  "Mittlere Laufzeit: " + df.format(WrapperKlasse.getAvgTimeRtt()) +
                  " ms" + "\n" +
                  "Jitter: " + WrapperKlasse.getJitter() + "\n" +
                  "Anzahl der Hops: " + WrapperKlasse.getHops() + "\n");
          break;
        case 8:
          // Reads min, max and average from WrapperKlasse at display time, so Measurement sets the
          // average before it posts type 8. Type 9 below works the same way for upload.
          tvDown.setText("Downloadtestergebnisse:\n" +
                  "Minimale Downloadrate: " + df.format(WrapperKlasse.getMinDown() / 1E06) +
                  " Mbit/s" + "\n" +
                  "Maximale Downloadrate: " + df.format(WrapperKlasse.getMaxDown() / 1E06) +
                  " Mbit/s" + "\n" +
                  "Mittlere Downloadrate: " + df.format(WrapperKlasse.getAvgDown() / 1E06) +
                  " Mbit/s" + "\n");
          break;
        case 9:
          tvUp.setText("Uploadtestergebnisse:\n" +
                  "Minimale Uploadrate: " + df.format(WrapperKlasse.getMinUp() / 1E06) +
                  " Mbit/s" + "\n" +
                  "Maximale Uploadrate: " + df.format(WrapperKlasse.getMaxUp() / 1E06) +
                  " Mbit/s" + "\n" +
                  "Mittlere Uploadrate: " + df.format(WrapperKlasse.getAvgUp() / 1E06) +
                  " Mbit/s" + "\n");
          break;
        case 10:
          // Type 10 clears the previous results. The start button sends it before a new test
          // begins.
          tvPing.setText("");
          tvDown.setText("");
          tvUp.setText("");
          break;
        case 11:
          tvAct.setText(hm.message);
          break;
        case 12:
          // Type 12 is the only place that enables the start button again after onClick disabled
          // it.
          startBt.setEnabled(true);
          break;
      }
    }

  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  /**
   * Die Methode wird ausgeführt immer wenn die Applikation sich im Hintergrund befindet und wieder aktiviert wird\n
   * Sie sorgt dafür dass die Listener und Sensoren wieder aktiviert werden\n
   *
   * @see WrapperKlasse
   */
  @Override
  protected void onResume() {

      /* Anmeldung Listener nachdem die App wieder sichtbar geworden ist */
    if (WrapperKlasse.isListenersCancelled() || !WrapperKlasse.getRunning()) {
      // Listeners are registered again only if onPause cancelled them (listenersCancelled set) or
      // no test is running. While a test runs, they stay active through pause and resume.
      WrapperKlasse.statListen();
      WrapperKlasse.getPosition();
        /* Wenn GPS oder Netzstandort ausgeschaltet sind wird der GPSDialog aufgerufen */
      if (!WrapperKlasse.isGpsEnabled() && !WrapperKlasse.isNetEnabled()) {
        showGPSDialog();
      }
      // This call pairs with unregisterReceiver in onPause. Unregistering a receiver that is not
      // registered throws IllegalArgumentException.
      registerReceiver(WrapperKlasse.getNl(), WrapperKlasse.getInfi());
      // Clearing listenersCancelled marks the listeners as active, so the next pause decides again
      // whether to cancel them.
      WrapperKlasse.setListenersCancelled(false);
    }
    // Cleared on every resume, whether or not the listeners were registered again.
    WrapperKlasse.setMaPaused(false);
    super.onResume();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return true;
  }

  @Override
  protected void onDestroy() {

    // Listeners and the running test are stopped first, because System.exit ends the whole
    // process. The static state in WrapperKlasse then does not outlive the activity.
    WrapperKlasse.cancelListener();
    WrapperKlasse.cancelTest();
    System.exit(0);
    super.onDestroy();
  }

  /**
   * Die Methode bewirkt dass die App sich im Hintergrund befindet\n
   * Sie deaktiviert alle Listener, Manager etc. damit keine nutzlosen von sich geben erstellt werden
   */
  @Override
  protected void onPause() {

      /* Deregistrierung des Controllers der Listener nachdem die Anwendung unsichtbar geworden ist */
    if (!WrapperKlasse.getRunning()) {
      // Cancelled only when no test is running, so a measurement keeps running and receiving
      // network events in the background.
      WrapperKlasse.cancelListener();
      unregisterReceiver(WrapperKlasse.getNl());
      // listenersCancelled tells onResume that the listeners and the receiver must be registered
      // again.
      WrapperKlasse.setListenersCancelled(true);
    }
    WrapperKlasse.setMaPaused(true);
    super.onPause();
  }

  @Override
  protected void onStop() {

    super.onStop();
  }

  /**
   * Rückgabefunktion um auf das Handler Objekt zugreifen zu Können
   *
   * @return mainHandler handler
   */
  public Handler getMainHandler() {

    // Worker threads such as Measurement post their HandlerMessage objects through this handler,
    // so the UI updates run on the main thread.
    return mainHandler;
  }

  public void showGPSDialog() {
    // The dialog cannot be cancelled with Back, so the user must pick one of the two buttons.
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("GPS");
    builder.setMessage("Ihre Standortbestimmung ist ausgeschaltet, möchten Sie sie einschalten?")
            .setCancelable(false)
            .setPositiveButton("GPS Einschalten",
                    new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // Opens the system location settings. The app does not switch location on
                        // itself.
                        startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                      }
                    });
    builder.setNegativeButton("Zurück zur App",
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
              }
            });
    AlertDialog alert = builder.create();
    alert.show();
  }

  @Override
  public void onRttStateChange(String info, boolean running) {}

  @Override
  public void onDownStateChange(String info, boolean running) {}

  @Override
  public void onUpStateChange(String info, boolean running) {}

  @Override
  public void onErrorOccurs(String info) {}

  /**
   * Callbacks fuer die einzelnen Buttons\n
   * Kuemmert sich um die Reaktionen fuer den Start der Messung\n
   */
  class ButtonListener implements View.OnClickListener {

    /**
     * Determines which button was pressed and what to do thereupon
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
      if (v == startBt) {
        try {
          // The flags are set by NetworkListener. With neither set, no test starts and the button
          // stays enabled.
          if(!WrapperKlasse.getMobileStatus() && !WrapperKlasse.getWifiStatus()) {
            tvStatus.setText("Keine Datenverbindung aktiv");
          }
        else {

            // Both messages are queued before startTest, so the clear and the status text are
            // handled before anything the test threads post later.
            Message msg1 = Message.obtain(mainHandler);
            msg1.obj = new HandlerMessage(10, "");
            msg1.sendToTarget();
            Message msg2 = Message.obtain(mainHandler);
            msg2.obj = new HandlerMessage(5, "Serverkonnektivität wird geprüft");
            msg2.sendToTarget();
            WrapperKlasse.startTest();

            // Disabled only after startTest returns. If startTest throws, this line is skipped and
            // the button stays enabled.
            startBt.setEnabled(false);
          }
        } catch (Exception ex) {
          Log.e("ERROR", "ButtonListener - completeBt - Hier ist der Fehler");
          ex.printStackTrace();
        }
      }
      else {
        Log.e("Error", "Fehler");
      }
    }
  }
}
