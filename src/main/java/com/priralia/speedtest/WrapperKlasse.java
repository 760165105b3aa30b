package com.priralia.speedtest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Diese Klasse ist das Herz der Messung. Alle Tests werden in drei Threads
 * "angestossen","überwacht" und "gesammelt"
 * 
 */
public class WrapperKlasse {

	/**
	 * All state is static, so every WrapperKlasse instance shares it. The constructor only stores
	 * the activity.
	 */
	public static int uid;

	// Instanzen

	private static Context ctx;
	public static StateListener stateListener;
	public static TelephonyManager telMan;
	private static ConnectivityManager connMan;
	private static WifiManager wifiMan;
	private static LocationManager locMan;
	static GeoLocation geoLoc;
	static BroadcastReceiver nl;
	static IntentFilter infi;
	private static TestStateListener tsl = null;

	// Testparameter

	private static String appVersion;
	private static String manufacturer;
	private static String manufacturerVersion;
	private static String manufacturerId;
	private static String osVersion;
	private static String country;
	private static int apiLvl;
	private static String bssid;
	private static String name;
	private static int wifiRssi;
	private static String netType;
	private static int netTypeNo;
	private static int mobilRssi;
	private static int rsrp;
	private static int rsrq;
	private static boolean wifiStatus;
	private static boolean mobileStatus;
	private static boolean dataConnection;
	private static boolean gpsEnabled;
	private static boolean netEnabled;
	private static String ipAddrExt;
	private static String ipAddrInt;
	private static String dslProvider;
	private static String providerServer;
	private static String provider;
	private static boolean simReady;
	private static String netOp;
	private static String netOpCode;
	private static String cellId;
	private static String cellLac;
	private static long downloadData;
	private static long uploadData;
	private static long totalUploadSize;
	private static double longitude;
	private static double latitude;
	private static Location location;
	private static double totalTimeDown;
	private static double totalTimeUp;
	private static ArrayList<Error> errorList;
	private static int errCnt;
	private static int upInitErr;
	private static int downInitErr;
	private static int upInit;
	private static int downInit;
	private static long downloadDuration;
	private static long uploadDuration;
	private static long web_local_lan_download_data;
	private static long web_local_lan_upload_data;

	private static String apn;

	// RTT Variablen

	private static boolean readyRtt;
	private static boolean sucRtt;
	private static boolean runRtt;
	private static long startTimeRtt;
	private static long endTimeRtt;
	private static double minTimeRtt;
	private static double maxTimeRtt;
	private static double avgTimeRtt;
	private static int lostPackRtt;
	private static int ttlRtt;
	private static int hops;
	private static double jitter;
	static RTT rtt;

	// Down Variablen

	private static int connections = 4;
	private static int time = 10000;
	/**
	 * These fields are volatile so that values written by the measurement threads are visible to
	 * readers on other threads.
	 */
	private static volatile int minDown;
	private static volatile int maxDown;
	private static volatile int avgDown;
	private static volatile int totalDown;
	private static long startTimeDown;
	private static long endTimeDown;
	private static int measInterval = 200;
	private static volatile double actDown;
	private static volatile boolean runDown;
	private static volatile boolean sucDown;
	public static boolean startup;
	private static volatile boolean readyDown;
	static IfDownload ifd;

	// Up Varibalen

	private static int size = 1000000000;
	private static volatile int minUp;
	private static volatile int maxUp;
	private static volatile int avgUp;
	private static volatile int totalUp;
	private static long startTimeUp;
	private static long endTimeUp;
	private static volatile double actUp;
	private static volatile boolean runUp;
	private static volatile boolean sucUp;
	private static volatile boolean readyUp;
	static IfUpload ifu;

	// Daten

	private static long currentDownloadSize;
	private static long currentUploadSize;

	// Serverinfo
	private static int treshold = 10;
	private static String destServer;
	public static int udpPort = 50678;
	public static int tcpPort = 50677;
	private static String destAddress = "measure-host.example";
	private static String file;
	private static String altServer;
	private static String altFile;

	private static String ERROR = "";

	private static boolean running = false;
	
	
	
	// Klasseninstanzen

	static DBHelper dbh;
	static String date;
	static Date tmpDate;
	static long timestamp;

	static Result result;
	static Result res;

	private static boolean listenersCancelled;
	private static boolean maPaused;

	/**
	 * Konstruktor der Klasse WrapperKlasse
	 */
	public WrapperKlasse(WrapperKlasseActivity mainActivity) {
		setMainActivity(mainActivity);
	}

	public static void setTestStateListener(TestStateListener tsl) {
		WrapperKlasse.tsl = tsl;
	}

	/**
	 * Returned den Anwendungskontext
	 * 
	 * @return ctx, don Anwendungskontext
	 */
	public static Context getCtx() {
		return ctx;
	}

	/**
	 * Setzt den Anwendungskontext
	 * 
	 * @param ctx
	 *            , der Anwendungskontext
	 */
	public static void setCtx(Context ctx) {
		// The first context set is kept. Later calls are ignored, so a context passed later never
		// replaces it.
		if (WrapperKlasse.ctx == null) {
			WrapperKlasse.ctx = ctx;
		}
	}

	/**
	 * Die uid des Nutzers
	 * 
	 * @return
	 */
	public static int getUid() {
		return uid;
	}

	public static void setUid(int uid) {
		WrapperKlasse.uid = uid;
	}

	/**
	 * Die App Version
	 * 
	 * @return
	 */
	public static String getAppVersion() {
		return appVersion;
	}

	public static void setAppVersion(String appVersion) {
		WrapperKlasse.appVersion = appVersion;
	}

	/**
	 * Die Liste der gespeicherten Fehler
	 * 
	 * @return
	 */
	public static ArrayList<Error> getErrorList() {
		return errorList;
	}

	public static void setErrorList(ArrayList<Error> errorList) {
		// The first list set is kept. Later lists are ignored, and errorLogging always writes to
		// that first list.
		if (WrapperKlasse.errorList == null) {
			WrapperKlasse.errorList = errorList;
		}
	}

	/**
	 * Anzahl der gespeicherten Fehler
	 */
	public static void setErrCnt(int lErrCnt) {
		errCnt = lErrCnt;
	}

	public static void incrErrCnt() {
		errCnt++;
	}

	public static int getErrCnt() {
		return errCnt;
	}

	/**
	 * Der Up Initialisierungsfehlerzähler
	 * 
	 * @return
	 */
	public static int getUpInitErr() {
		return upInitErr;
	}

	public static void setUpInitErr(int upInitErr) {
		WrapperKlasse.upInitErr = 0;
	}

	public static void incrUpInitErr() {
		upInitErr++;
	}

	/**
	 * Der Down Initialisierungsfehlerzähler
	 * 
	 * @return
	 */
	public static int getDownInitErr() {
		return downInitErr;
	}

	public static void setDownInitErr(int downInitErr) {
		WrapperKlasse.downInitErr = 0;
	}

	public static void incrDownInitErr() {
		downInitErr++;
	}

	/**
	 * Hat Datenverbindung?
	 * 
	 * @return
	 */
	public static boolean isDataConnection() {
		return dataConnection;
	}

	public static void setDataConnection(boolean dataConnection) {
		WrapperKlasse.dataConnection = dataConnection;
	}

	/**
	 * Sind die GPS features überhaupt an?
	 * 
	 * @return
	 */
	public static boolean isGpsEnabled() {
		return gpsEnabled;
	}

	public static void setGpsEnabled(boolean gpsEnabled) {
		WrapperKlasse.gpsEnabled = gpsEnabled;
	}

	/**
	 * Ist der Location Service Netzwerk ermöglicht?
	 * 
	 * @return
	 */
	public static boolean isNetEnabled() {
		return netEnabled;
	}

	public static void setNetEnabled(boolean netEnabled) {
		WrapperKlasse.netEnabled = netEnabled;
	}

	/**
	 * Der Hersteller des Gerätes
	 * 
	 * @return
	 */
	public static String getManufacturer() {
		return manufacturer;
	}

	public static void setManufacturer(String manufacturer) {
		WrapperKlasse.manufacturer = manufacturer;
	}

	/**
	 * Manufacturer Firmware Nummer
	 * 
	 * @return
	 */
	public static String getManufacturerVersion() {
		return manufacturerVersion;
	}

	public static void setManufacturerVersion(String manufacturerVersion) {
		WrapperKlasse.manufacturerVersion = manufacturerVersion;
	}

	/**
	 * Kennung, wird in firstStart() mit der gespeicherten Nutzerkennung belegt
	 * 
	 * @return
	 */
	public static String getManufacturerId() {
		return manufacturerId;
	}

	public static void setManufacturerId(String manufacturerId) {
		WrapperKlasse.manufacturerId = manufacturerId;
	}

	/**
	 * Version des Betriebsystems
	 * 
	 * @return
	 */
	public static String getOsVersion() {
		return osVersion;
	}

	public static void setOsVersion(String osVersion) {
		WrapperKlasse.osVersion = osVersion;
	}

	/**
	 * Api Level zur Bestimmung der Android Version
	 * 
	 * @return
	 */
	public static int getApiLvl() {
		return apiLvl;
	}

	public static void setApiLvl(int apiLvl) {
		WrapperKlasse.apiLvl = apiLvl;
	}

	/**
	 * Land in dem gemessen(Lokalisierung)
	 * 
	 * @return
	 */
	public static String getCountry() {
		return country;
	}

	public static void setCountry(String country) {
		WrapperKlasse.country = country;
	}

	/**
	 * BSSID (MAC Formatiert) des getesteten Empfängers soweit vorhanden
	 * 
	 * @return
	 */
	public static String getBssid() {
		return bssid;
	}

	public static void setBssid(String bssid) {
		WrapperKlasse.bssid = bssid;
	}

	/**
	 * Name des Netzwerks zur Identifikation z.B. home
	 * 
	 * @return
	 */
	public static String getName() {
		return name;
	}

	public static void setName(String name) {
		WrapperKlasse.name = name;
	}

	/**
	 * RSSI Empfangsstärke von WiFi Geräten in dBm [Integer]
	 * 
	 * @return
	 */
	public static int getWifiRssi() {
		return wifiRssi;
	}

	public static void setWifiRssi(int wifiRssi) {
		WrapperKlasse.wifiRssi = wifiRssi;
	}

	/**
	 * Netztyp als String
	 * 
	 * @return
	 */
	public static String getNetType() {
		return netType;
	}

	public static void setNetType(String netType) {
		WrapperKlasse.netType = netType;
	}

	/**
	 * Netztyp als Integerwert
	 * 
	 * @return
	 */
	public static int getNetTypeNo() {
		return netTypeNo;
	}

	public static void setNetTypeNo(int netTypeNo) {
		WrapperKlasse.netTypeNo = netTypeNo;
	}

	/**
	 * Mobiler Empfang von Cell, SignalStrength als Integerwert
	 * 
	 * @return
	 */
	public static int getMobilRssi() {
		return mobilRssi;
	}

	public static void setMobilRssi(int mobilRssi) {
		WrapperKlasse.mobilRssi = mobilRssi;
	}

	/**
	 * Mobiler Empfang für LTE Netz
	 * 
	 * @return
	 */
	public static int getRsrp() {
		return rsrp;
	}

	public static void setRsrp(int rsrp) {
		WrapperKlasse.rsrp = rsrp;
	}

	/**
	 * Mobiler Empfang für LTE Netz
	 * 
	 * @return
	 */
	public static int getRsrq() {
		return rsrq;
	}

	public static void setRsrq(int rsrq) {
		WrapperKlasse.rsrq = rsrq;
	}

	/**
	 * Status der WiFi Funktion des Gerätes
	 * 
	 * @return
	 */
	public static boolean getWifiStatus() {
		return wifiStatus;
	}

	public static void setWifiStatus(boolean wifiStatus) {
		WrapperKlasse.wifiStatus = wifiStatus;
	}

	/**
	 * Status der Mobilen Funktion des Gerätes
	 * 
	 * @return
	 */
	public static boolean getMobileStatus() {
		return mobileStatus;
	}

	public static void setMobileStatus(boolean mobileStatus) {
		WrapperKlasse.mobileStatus = mobileStatus;
	}

	/**
	 * Externe IP als String
	 * 
	 * @return
	 */
	public static String getIpAddrExt() {
		return ipAddrExt;
	}

	public static void setIpAddrExt(String ipAddrExt) {
		WrapperKlasse.ipAddrExt = ipAddrExt;
	}

	/**
	 * Interne IP als String
	 * 
	 * @return
	 */
	public static String getIpAddrInt() {
		return ipAddrInt;
	}

	public static void setIpAddrInt(String ipAddrInt) {
		WrapperKlasse.ipAddrInt = ipAddrInt;
	}

	/**
	 * DSL-Provider, also der Inhaber des Zieles der IP
	 * 
	 * @return
	 */
	public static String getDslProvider() {
		return dslProvider;
	}

	public static void setDslProvider(String dslProvider) {
		WrapperKlasse.dslProvider = dslProvider;
	}

	/**
	 * Server Instanz des Providers
	 * 
	 * @return
	 */
	public static String getProviderServer() {
		return providerServer;
	}

	public static void setProviderServer(String providerServer) {
		WrapperKlasse.providerServer = providerServer;
	}

	/**
	 * Provider, also der Provider der eigenen IP, der Provider also der DSL
	 * Anschluss
	 * 
	 * @return
	 */
	public static String getProvider() {
		return provider;
	}

	public static void setProvider(String provider) {
		WrapperKlasse.provider = provider;
	}

	/**
	 * Ist eine SIM im Gerät hinterlegt?
	 * 
	 * @return
	 */
	public static boolean getSimReady() {
		return simReady;
	}

	public static void setSimReady(boolean simReady) {
		WrapperKlasse.simReady = simReady;
	}

	/**
	 * MCC und MNC des Mobilfunkanbieters MCC+MNC
	 * 
	 * @return
	 */
	public static String getNetOp() {
		return netOp;
	}

	public static void setNetOp(String netOp) {
		WrapperKlasse.netOp = netOp;
	}

	/**
	 * Nur der MNC des Mobilfunkanbieter MNC
	 * 
	 * @return
	 */
	public static String getNetOpCode() {
		return netOpCode;
	}

	public static void setNetOpCode(String netOpCode) {
		WrapperKlasse.netOpCode = netOpCode;
	}

	/**
	 * Cell ID des genutzten Mobilfunkempfängers
	 * 
	 * @return
	 */
	public static String getCellId() {
		return cellId;
	}

	public static void setCellId(String cellId) {
		WrapperKlasse.cellId = cellId;
	}

	/**
	 * Locationarea-Code
	 * 
	 * @return
	 */
	public static String getCellLac() {
		return cellLac;
	}

	public static void setCellLac(String cellLac) {
		WrapperKlasse.cellLac = cellLac;
	}

	/**
	 * Status der Pingfunktion
	 * 
	 * @return
	 */
	public static boolean isRunRtt() {
		return runRtt;
	}

	public static void setRunRtt(boolean runRtt) {
		WrapperKlasse.runRtt = runRtt;
		// Each state setter stores the flag first and then reports its field name and new value to
		// the listener, if one is set.
		if (tsl != null) {
			tsl.onRttStateChange(RTT_RUN, runRtt);
		}
	}

	/**
	 * Statusparameter des Pingvorganges
	 * 
	 * @return
	 */
	public static boolean isSucRtt() {
		return sucRtt;
	}

	public static void setSucRtt(boolean sucRtt) {
		WrapperKlasse.sucRtt = sucRtt;
		if (tsl != null) {
			tsl.onRttStateChange(RTT_SUC, sucRtt);
		}
	}

	/**
	 * Statusparameter des Pingvorganges
	 * 
	 * @return
	 */
	public static boolean isReadyRtt() {
		return readyRtt;
	}

	public static void setReadyRtt(boolean readyRtt) {
		WrapperKlasse.readyRtt = readyRtt;
		if (tsl != null) {
			tsl.onRttStateChange(RTT_READY, readyRtt);
		}
	}

	/**
	 * Starttime des Pingvorganges
	 * 
	 * @return
	 */
	public static long getStartTimeRtt() {
		return startTimeRtt;
	}

	public static void setStartTimeRtt(long startTimeRtt) {
		WrapperKlasse.startTimeRtt = startTimeRtt;
	}

	/**
	 * Endtime des Pingvorganges
	 * 
	 * @return
	 */
	public static long getEndTimeRtt() {
		return endTimeRtt;
	}

	public static void setEndTimeRtt(long endTimeRtt) {
		WrapperKlasse.endTimeRtt = endTimeRtt;
	}

	/**
	 * Minimale Pingzeit
	 * 
	 * @return
	 */
	public static double getMinTimeRtt() {
		return minTimeRtt;
	}

	public static void setMinTimeRtt(double minTimeRtt) {
		WrapperKlasse.minTimeRtt = minTimeRtt;
	}

	/**
	 * Maximale Pingzeit
	 * 
	 * @return
	 */
	public static double getMaxTimeRtt() {
		return maxTimeRtt;
	}

	public static void setMaxTimeRtt(double maxTimeRtt) {
		WrapperKlasse.maxTimeRtt = maxTimeRtt;
	}

	/**
	 * Die Durchschnittliche Pingzeit
	 * 
	 * @return
	 */
	public static double getAvgTimeRtt() {
		return avgTimeRtt;
	}

	public static void setAvgTimeRtt(double avgTimeRtt) {
		WrapperKlasse.avgTimeRtt = avgTimeRtt;
	}

	/**
	 * Anzahl der verlorenen Pakete
	 * 
	 * @return
	 */
	public static int getLostPackRtt() {
		return lostPackRtt;
	}

	public static void setLostPackRtt(int lostPackRtt) {
		WrapperKlasse.lostPackRtt = lostPackRtt;
	}

	/**
	 * Time to Live der Pakete
	 * 
	 * @return
	 */
	public static int getTtlRtt() {
		return ttlRtt;
	}

	public static void setTtlRtt(int ttlRtt) {
		WrapperKlasse.ttlRtt = ttlRtt;
	}

	/**
	 * Anzahl der Hops bis zur IP
	 * 
	 * @return
	 */
	public static int getHops() {
		return hops;
	}

	public static void setHops(int hops) {
		WrapperKlasse.hops = hops;
	}

	/**
	 * Der Jitter in ms
	 * 
	 * @return
	 */
	public static double getJitter() {
		return jitter;
	}

	public static void setJitter(double jitter) {
		WrapperKlasse.jitter = jitter;
	}

	/**
	 * Anzahl der Verbindungen
	 * 
	 * @return
	 */
	public static int getConnections() {
		return connections;
	}

	public static void setConnections(int lConnections) {
		connections = lConnections;
	}

	/**
	 * Timeout für alles
	 * 
	 * @return
	 */
	public static int getTime() {
		return time;
	}

	public static void setTime(int lTime) {
		time = lTime;
	}

	/**
	 * Größe der zu ladenen Datei
	 * 
	 * @return
	 */
	public static int getSize() {
		return size;
	}

	public static void setSize(int lSize) {
		size = lSize;
	}

	/**
	 * Messintervall für den Messprozess
	 * 
	 * @return
	 */
	public static int getMeasInterval() {
		return measInterval;
	}

	public static void setMeasInterval(int lMeasInterval) {
		measInterval = lMeasInterval;
	}

	/**
	 * Down Initialisierungs-Zähler
	 * 
	 * @return
	 */
	public static int getDownInit() {
		return downInit;
	}

	public static void setDownInit(int downInit) {
		WrapperKlasse.downInit = 0;
	}

	public static void incrDownInit() {
		downInit++;
	}

	/**
	 * Statusparameter des Downloads
	 * 
	 * @return
	 */
	public static boolean getRunDown() {
		return runDown;
	}

	public static void setRunDown(boolean runDown) {
		WrapperKlasse.runDown = runDown;
		if (tsl != null) {
			tsl.onDownStateChange(DOWN_RUN, runDown);
		}
	}

	/**
	 * Statusparameter des Downloads
	 * 
	 * @return
	 */
	public static boolean getSucDown() {
		return sucDown;
	}

	public static void setSucDown(boolean sucDown) {
		WrapperKlasse.sucDown = sucDown;
		if (tsl != null) {
			tsl.onDownStateChange(DOWN_SUC, sucDown);
		}
	}

	/**
	 * Statusparameter des Downloads
	 * 
	 * @return
	 */
	public static boolean getReadyDown() {
		return readyDown;
	}

	public static void setReadyDown(boolean readyDown) {
		WrapperKlasse.readyDown = readyDown;
		if (tsl != null) {
			tsl.onDownStateChange(DOWN_READY, readyDown);
		}
	}

	/**
	 * Die aktuelle Downlodgeschwindigkeit
	 * 
	 * @return
	 */
	public static double getActDown() {
		return actDown;
	}

	public static void setActDown(double actDown) {
		WrapperKlasse.actDown = actDown;
	}

	/**
	 * Kleinste Downloadgeschwindigkeit in Kbit
	 * 
	 * @return
	 */
	public static int getMinDown() {
		return minDown;
	}

	public static void setMinDown(int minDown) {
		WrapperKlasse.minDown = minDown;
	}

	/**
	 * Returned die aktuelle Downloadgröße
	 * 
	 * @return
	 */
	public static long getCurrentDownloadSize() {
		return currentDownloadSize;
	}

	public static void setCurrentDownloadSize(long val) {
		currentDownloadSize = val;
	}

	/**
	 * Returned die aktuelle Uploadgröße
	 * 
	 * @return
	 */
	public static long getCurrentUploadSize() {
		return currentUploadSize;
	}

	public static void addCurrentUploadSize(int val) {
		// The new size is computed as a read followed by a write, with no lock between the two
		// steps.
		setCurrentUploadSize(getCurrentUploadSize() + val);
	}

	public static void setCurrentUploadSize(long val) {
		currentUploadSize = val;
	}

	/**
	 * Größte Downloadgeschwindigkeit in Kbit
	 * 
	 * @return
	 */
	public static int getMaxDown() {
		return maxDown;
	}

	public static void setMaxDown(int maxDown) {
		WrapperKlasse.maxDown = maxDown;
	}

	/**
	 * Durchschnittliche Downloadgeschwindigkeit in Kbit
	 * 
	 * @return
	 */
	public static int getAvgDown() {
		return avgDown;
	}

	public static void setAvgDown(int avgDown) {
		WrapperKlasse.avgDown = avgDown;
	}

	/**
	 * Gibt den Kumulierten Download zurück
	 * 
	 * @return
	 */
	public static int getTotalDown() {
		return totalDown;
	}

	public static void setTotalDown(int totalDown) {
		WrapperKlasse.totalDown = totalDown;
	}

	/**
	 * Startzeit des Downloads
	 * 
	 * @return
	 */
	public static long getStartTimeDown() {
		return startTimeDown;
	}

	public static void setStartTimeDown(long startTimeDown) {
		WrapperKlasse.startTimeDown = startTimeDown;
	}

	/**
	 * Die Endzeit des Downloadvorganges
	 * 
	 * @return
	 */
	public static long getEndTimeDown() {
		return endTimeDown;
	}

	public static void setEndTimeDown(long endTimeDown) {
		WrapperKlasse.endTimeDown = endTimeDown;
	}

	/**
	 * Die Downloadzeit
	 * 
	 * @return
	 */
	public static double getTotalTimeDown() {
		return totalTimeDown;
	}

	public static void setTotalTimeDown(double totalTimeDown) {
		WrapperKlasse.totalTimeDown = totalTimeDown;
	}

	/**
	 * Die Download Datenmenge
	 * 
	 * @return
	 */
	public static long getDownloadData() {
		return downloadData;
	}

	public static void setDownloadData(long downloadData) {
		WrapperKlasse.downloadData = downloadData;
	}

	/**
	 * Gibt Datenmenge für interne Seite zurück
	 * 
	 * @return
	 */
	public static long getLocalDownloadData() {
		return web_local_lan_download_data;
	}

	public static void setLocalDownloadData(long val) {
		web_local_lan_download_data = val;
	}

	/**
	 * Gibt Datenmenge für interne Seite zurück
	 * 
	 * @return
	 */
	public static long getLocalUploadData() {
		return web_local_lan_upload_data;
	}

	public static void setLocalUploadData(long val) {
		web_local_lan_upload_data = val;
	}

	/**
	 * Die Downloadzeit
	 * 
	 * @return
	 */
	public static long getDownloadDuration() {
		return downloadDuration;
	}

	public static void setDownloadDuration(long downloadDuration) {
		WrapperKlasse.downloadDuration = downloadDuration;
	}

	/**
	 * Up Initialisierungszähler
	 * 
	 * @return
	 */
	public static int getUpInit() {
		return upInit;
	}

	public static void setUpInit(int upInit) {
		WrapperKlasse.upInit = 0;
	}

	public static void incrUpInit() {
		upInit++;
	}

	/**
	 * Statusparameter des Uploadcalls
	 * 
	 * @return
	 */
	public static boolean getRunUp() {
		return runUp;
	}

	public static void setRunUp(boolean runUp) {
		WrapperKlasse.runUp = runUp;
		if (tsl != null) {
			tsl.onUpStateChange(UP_RUN, runUp);
		}
	}

	/**
	 * Statusparameter des Uploads
	 * 
	 * @return
	 */
	public static boolean getSucUp() {
		return sucUp;
	}

	public static void setSucUp(boolean sucUp) {
		WrapperKlasse.sucUp = sucUp;
		if (tsl != null) {
			tsl.onUpStateChange(UP_SUC, sucUp);
		}
	}

	/**
	 * Statusparameter des Uploads
	 * 
	 * @return
	 */
	public static boolean getReadyUp() {
		return readyUp;
	}

	public static void setReadyUp(boolean readyUp) {
		WrapperKlasse.readyUp = readyUp;
		if (tsl != null) {
			tsl.onUpStateChange(UP_READY, readyUp);
		}
	}

	/**
	 * Die aktuelle Uploadgeschwindigkeit
	 * 
	 * @return
	 */
	public static double getActUp() {
		return actUp;
	}

	public static void setActUp(double actUp) {
		WrapperKlasse.actUp = actUp;
	}

	/**
	 * Kleinste Uploadgeschwindigkeit in Kbit
	 * 
	 * @return
	 */
	public static int getMinUp() {
		return minUp;
	}

	public static void setMinUp(int minUp) {
		WrapperKlasse.minUp = minUp;
	}

	/**
	 * Größte Uploadgeschwindigkeit in Kbit
	 * 
	 * @return
	 */
	public static int getMaxUp() {
		return maxUp;
	}

	public static void setMaxUp(int maxUp) {
		WrapperKlasse.maxUp = maxUp;
	}

	/**
	 * Durchschnittliche Uploadgeschwindigkeit
	 * 
	 * @return
	 */
	public static int getAvgUp() {
		return avgUp;
	}

	public static void setAvgUp(int avgUp) {
		WrapperKlasse.avgUp = avgUp;
	}

	/**
	 * Kumulierender Upload
	 * 
	 * @return
	 */
	public static int getTotalUp() {
		return totalUp;
	}

	public static void setTotalUp(int totalUp) {
		WrapperKlasse.totalUp = totalUp;
	}

	/**
	 * Startzeit des Uploadvorganges
	 * 
	 * @return
	 */
	public static long getStartTimeUp() {
		return startTimeUp;
	}

	public static void setStartTimeUp(long startTimeUp) {
		WrapperKlasse.startTimeUp = startTimeUp;
	}

	/**
	 * Endzeit des Uploadvorganges
	 * 
	 * @return
	 */
	public static long getEndTimeUp() {
		return endTimeUp;
	}

	public static void setEndTimeUp(long endTimeUp) {
		WrapperKlasse.endTimeUp = endTimeUp;
	}

	/**
	 * Upload Duration
	 * 
	 * @return
	 */
	public static double getTotalTimeUp() {
		return totalTimeUp;
	}

	public static void setTotalTimeUp(double totalTimeUp) {
		WrapperKlasse.totalTimeUp = totalTimeUp;
	}

	/**
	 * Upload Datenmenge
	 * 
	 * @return
	 */
	public static long getUploadData() {
		return uploadData;
	}

	public static void setUploadData(long uploadData) {
		WrapperKlasse.uploadData = uploadData;
	}

	/**
	 * Upload Dauer
	 * 
	 * @return
	 */
	public static long getUploadDuration() {
		return uploadDuration;
	}

	public static void setUploadDuration(long uploadDuration) {
		WrapperKlasse.uploadDuration = uploadDuration;
	}

	/**
	 * Geographische Länge
	 * 
	 * @return
	 */
	public static double getLongitude() {
		return longitude;
	}

	public static void setLongitude(double longitude) {
		WrapperKlasse.longitude = longitude;
	}

	/**
	 * Geographische Breite
	 * 
	 * @return
	 */
	public static double getLatitude() {
		return latitude;
	}

	public static void setLatitude(double latitude) {
		WrapperKlasse.latitude = latitude;
	}

	public static boolean getRunning() {
		return running;
	}

	public static void setRunning(boolean running) {
		WrapperKlasse.running = running;
	}

	/**
	 * Der Server für Up/Down
	 * 
	 * @return
	 */
	public static String getDestServer() {
		return destServer;
	}

	public static void setDestServer(String destServer) {
		WrapperKlasse.destServer = destServer;
	}

	/**
	 * Der Alternativserver für Up/Down
	 * 
	 * @return
	 */
	public static String getAltServer() {
		return altServer;
	}

	public static void setAltServer(String altServer) {
		WrapperKlasse.altServer = altServer;
	}

	/**
	 * Die Adresse für Ping
	 * 
	 * @return
	 */
	public static String getDestAddress() {
		return destAddress;
	}

	public static void setDestAddress(String destAddress) {
		WrapperKlasse.destAddress = destAddress;
	}

	/**
	 * Der vollständige Dateiname
	 * 
	 * @return
	 */
	public static String getFile() {
		return file;
	}

	public static void setFile(String file) {
		WrapperKlasse.file = file;
	}

	/**
	 * Der vollständige Dateiname
	 * 
	 * @return
	 */
	public static String getAltFile() {
		return altFile;
	}

	public static void setAltFile(String altFile) {
		WrapperKlasse.altFile = altFile;
	}

	/**
	 * Singleton für WifiManager
	 * 
	 * @return
	 */
	public static WifiManager getWifiMan() {
		return wifiMan;
	}

	public static void setWifiMan(WifiManager wifiMan) {
		WrapperKlasse.wifiMan = wifiMan;
	}

	/**
	 * Singleton für ConnectivityManager
	 * 
	 * @return
	 */
	public static ConnectivityManager getConnMan() {
		return connMan;
	}

	public static void setConnMan(ConnectivityManager connMan) {
		WrapperKlasse.connMan = connMan;
	}

	/**
	 * Singleton für TelephonyManager
	 * 
	 * @return
	 */
	public static TelephonyManager getTelMan() {
		return telMan;
	}

	public static void setTelMan(TelephonyManager telMan) {
		WrapperKlasse.telMan = telMan;
	}

	/**
	 * Singleton für LocationManager
	 * 
	 * @return
	 */
	public static LocationManager getLocMan() {
		return locMan;
	}

	public static void setLocMan(LocationManager locMan) {
		WrapperKlasse.locMan = locMan;
	}

	/**
	 * Getter/Setter für Datum als String
	 * 
	 * @return
	 */
	public static String getDate() {
		return date;
	}

	public static void setDate(String date) {
		WrapperKlasse.date = date;
	}

	/**
	 * Getter/Setter für den Zeitstempel in Sekunden
	 * 
	 * @return
	 */
	public static long getTimestamp() {
		return timestamp;
	}

	public static void setTimestamp(long timestamp) {
		WrapperKlasse.timestamp = timestamp;
	}

	/**
	 * Getter/Setter für Network Listener
	 * 
	 * @return
	 */
	public static BroadcastReceiver getNl() {
		return nl;
	}

	public static void setNl(BroadcastReceiver nl) {
		WrapperKlasse.nl = nl;
	}

	/**
	 * Getter/Setter für IntentFilter
	 * 
	 * @return
	 */
	public static IntentFilter getInfi() {
		return infi;
	}

	public static void setInfi(IntentFilter infi) {
		WrapperKlasse.infi = infi;
	}

	/**
	 * Getter/Setter für SignalStrength Listener
	 * 
	 * @return
	 */
	public static StateListener getStateListener() {
		return stateListener;
	}

	public static void setStateListener(StateListener stateListener) {
		WrapperKlasse.stateListener = stateListener;
	}

	public static Handler getControllHandler() {
		return controlHandler;
	}

	public static WrapperKlasseActivity getMainActivity() {
		return mainActivity;
	}

	public static void setMainActivity(WrapperKlasseActivity mainActivity) {
		WrapperKlasse.mainActivity = mainActivity;
	}

	public static String getInOut() {
		return inOut;
	}

	public static void setInOut(String inOut) {
		WrapperKlasse.inOut = inOut;
	}

	/**
	 * Der vom Nutzer beworbene Speed anhand der SpeedGrenzen
	 * 
	 * @return
	 */
	public static int getSpeed() {
		return speed;
	}

	public static void setSpeed(int speed) {
		WrapperKlasse.speed = speed;
	}

	/**
	 * Die vom Nutzer eingetragene Geschwindigkeit
	 * 
	 * @return
	 */
	public static double getSpeedOther() {
		return speed_other;
	}

	public static void setSpeedOther(double speedOther) {
		speed_other = speedOther;
	}

	/**
	 * Die Zufriedenheit in % nach SpeedGrenzen
	 * 
	 * @return
	 */
	public static int getSatisfaction() {
		return satisfaction;
	}

	public static void setSatisfaction(int satisfaction) {
		WrapperKlasse.satisfaction = satisfaction;
	}

	public static String getMeasName() {
		return measName;
	}

	public static void setMeasName(String measName) {
		WrapperKlasse.measName = measName;
	}

	public static int getMeasNo() {
		return measNo;
	}

	public static void setMeasNo(int measNo) {
		WrapperKlasse.measNo = measNo;
	}

	public static boolean isListenersCancelled() {
		return listenersCancelled;
	}

	public static void setListenersCancelled(boolean listenersCancelled) {
		WrapperKlasse.listenersCancelled = listenersCancelled;
	}

	public static boolean isMaPaused() {
		return maPaused;
	}

	public static void setMaPaused(boolean maPaused) {
		WrapperKlasse.maPaused = maPaused;
	}

	// Daten

	private static String inOut;
	private static int satisfaction;
	private static int speed;
	private static double speed_other;
	private static String measName;
	private static int measNo;

	public static final long MIN_TIME = 1000; // mindestens nach 1000ms Ortsupdate
												// machen
	public static final long MIN_DISTANCE = 1; // mindestens nach 1m Distanz

	// Activity
	static WrapperKlasseActivity mainActivity;

	static SharedPreferences appPref;

	/**
	 * Holt alle Infos die nur einmal geholt werden müssen(also für den gesamten
	 * Test statisch sind) wie IP und Provider
	 */
	public static void getInfo() {
		try {
			// This thread is not joined, so getInfo returns before the IP addresses and provider
			// are filled in. Nothing is fetched without a mobile, WiFi or data connection.
			Thread serviceThread = new Thread() {
				@Override
				public void run() {
					if ((getMobileStatus() || getWifiStatus() || isDataConnection())) {

						Tool tools = new Tool();
						tools.getIntIpAddr();
						tools.getExtIpAddr();
						tools.getProvider();

						if (getWifiStatus()) {
							tools.getWifiInfo();
						}
					}
				}
			};
			serviceThread.start();
		} catch (Exception e) {
			Log.e("WrapperKlasse", "### Exception in getInfo() ###");
		}
	}

	/**
	 * Holt Devicedaten wenn Daten nicht bereits vorhanden
	 */
	public static void getDeviceData() {

		// Only values still missing are fetched. An apiLvl of 0 counts as missing.
		if (osVersion == null || apiLvl == 0 || manufacturerId == null || manufacturerVersion == null
				|| appVersion == null) {

			Tool tools = new Tool();

			if (osVersion == null) {
				tools.getOs();
			}
			if (apiLvl == 0) {
				tools.getApiLvl();
			}
			if (manufacturerId == null || manufacturerVersion == null) {
				tools.getManufacturer();
			}
			if (appVersion == null) {
				tools.getAppVersion();
			}
		}
	}

	/**
	 * Holt Simdaten wenn verfügbar
	 */
	public static void getSimData() {
		Tool tools = new Tool();
		tools.getSimCardState();
		// Operator and network details are read only when the SIM is ready, so without a SIM the
		// previous values stay in place.
		if (getSimReady()) {
			tools.getNetop();
			tools.getNetOpCode();
			tools.getNetType();
			tools.getNetOpMCC();
			tools.getSimProvider();
		}
	}

	/**
	 * Führt die Methoden der Klasse GeoLocation aus, welche die akutelle
	 * Position ermittelt
	 */
	public static void getPosition() {

		if (geoLoc == null) {
			geoLoc = new GeoLocation();
		} else {
			// An existing listener is unregistered first so repeated calls do not register geoLoc
			// twice. This line is outside the try, so locMan must already be set by getService.
			locMan.removeUpdates(geoLoc);
		}

		// Both flags are cleared before the try so that an exception leaves them false rather than
		// stale. saveData and postData log a positioning error when both are false.
		netEnabled = false;
		gpsEnabled = false;

		try {

			gpsEnabled = locMan.isProviderEnabled(LocationManager.GPS_PROVIDER);
			netEnabled = locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			if (netEnabled) {
				locMan.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE, geoLoc);
				Location location = locMan.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (location != null) {
					setLatitude(location.getLatitude());
					setLongitude(location.getLongitude());
				}
			}

			// GPS is used only when inOut is exactly "2". A null inOut throws here; the catch
			// below absorbs it, and the network position stays in effect.
			if (gpsEnabled && getInOut().equals("2")) {
				// Removing updates before the GPS request also ends the network registration
				// above, so only GPS updates remain. The GPS last-known fix overwrites the network
				// one.
				locMan.removeUpdates(geoLoc);
				locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DISTANCE, geoLoc);
				Location location = locMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (location != null) {
					setLatitude(location.getLatitude());
					setLongitude(location.getLongitude());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Führt die Methoden der Klasse RTT aus, welche die Latenz ermittelt bzw.
	 * "pingt"
	 */
	public static void startRtt() {
		rtt = new RTT();
		try {
			rtt.start();
		} catch (Exception ex) {
			Log.e("WrapperKlasse", "### Exception in ping() ###");
			ex.printStackTrace();
		}

	}

	/**
	 * Nach dem ein Netzwechsel stattgefunden hat werden die Testparameter für
	 * Up/Down neu gesetzt
	 */
	public static void prepTest() {
		// Both names are cleared first so the loop below sees only values set during this call,
		// not ones left from an earlier network.
		file = "";
		altFile = "";
		try {
			Thread serviceThread = new Thread() {
				@Override
				public void run() {

					if ((getMobileStatus() || getWifiStatus() || isDataConnection())) {

						Tool tools = new Tool();

						for (int i = 0; i < 3; i++) {
							tools.getSRVPool();
							tools.getServerFile();
							// A file name counts only when it is neither empty nor "0". The
							// primary file wins and keeps destServer. Otherwise a usable
							// alternative file switches destServer to altServer. If neither is
							// usable, destAddress is set to altServer and the lookup is tried
							// again, at most three times in all.
							if (!file.equalsIgnoreCase("") && !file.equalsIgnoreCase("0")) {
								break;
							} else if (!altFile.equalsIgnoreCase("") && !altFile.equalsIgnoreCase("0")) {
								destServer = altServer;
								break;
							} else {
								destAddress = altServer;
							}
						}
					}
				}
			};
			serviceThread.start();
			// The caller blocks until the server lookup has finished, so destServer and file are
			// settled before startDown or startUp reads them.
			serviceThread.join();
		} catch (Exception ex) {
			Log.e("WrapperKlasse", "### Exception in prepDown() ###");
			ex.printStackTrace();
		}
	}

	/**
	 * Führt die Down Methode aus
	 */
	public static void startDown() {

		ifd = new IfDownload(connections);
		try {
			// destServer is read when the call is made, so prepTest has to finish first.
			ifd.initParameters(destServer, tcpPort, time);
			ifd.start();
		} catch (Exception ex) {
			Log.e("WrapperKlasse", "### Exception in down() ###");
			ex.printStackTrace();
		}
	}

	public static IfDownload getIfDownload() {
		return ifd;
	}

	/**
	 * Führt die Up Methode aus
	 */
	public static void startUp() {

		ifu = new IfUpload(connections);
		try {
			// The upload receives size as well. With the default of 1000000000 it stays below the
			// int limit of 2147483647.
			ifu.initParameters(destServer, tcpPort, size, time);
			ifu.start();
		} catch (Exception ex) {
			Log.e("WrapperKlasse", "### Exception in up() ###");
			ex.printStackTrace();
		}
	}

	/**
	 * Speichert das Ergebnis lokal und erhöht die Messungsnummer
	 */
	public static void saveData() {

		appPref = PreferenceManager.getDefaultSharedPreferences(ctx);

		if (!netEnabled && !gpsEnabled) {
			errorLogging(4, 10, "ERROR: positioning inactive", System.currentTimeMillis());
		}

		try {

			dbh = new DBHelper(ctx);

			result = new Result();
			res = result.makeResultSet();
			dbh.addResultLocal(res);

			// The counter defaults to 1, so the first saved result stores 2. firstStart then names
			// the next measurement "Messung 2". If addResultLocal throws, the counter is not
			// advanced.
			measNo = appPref.getInt("meas", 1);
			measNo = measNo + 1;
			SharedPreferences.Editor editor = appPref.edit();
			editor.putInt("meas", measNo);
			editor.commit();

		} catch (Exception e) {

		}
	}

	/**
	 * Sendet das Ergebnis in einem eigenen Thread und zeigt es an
	 */
	public static void postData() {

		appPref = PreferenceManager.getDefaultSharedPreferences(ctx);

		if (!netEnabled && !gpsEnabled) {
			errorLogging(4, 10, "ERROR: positioning inactive", System.currentTimeMillis());
		}

		// The catch covers only creating and starting the thread. Exceptions thrown inside run()
		// do not reach it.
		try {
			Thread postThread = new Thread() {
				public void run() {
					dbh = new DBHelper(ctx);
					result = new Result();
					res = result.makeResultSet();
					res.app_meas_name = "";

					// An empty or null description becomes "-", and a negative or zero code
					// becomes 0, before the result is posted.
					res.error_description = (res.error_description != null
							&& res.error_description.length() > 0)
									? res.error_description
									: "-";
					res.error_code = res.error_code > 0 ? res.error_code : 0;

					dbh.postResults(result.getResults(res));
					result.showResults(result.getResults(res));
				}
			};
			postThread.start();

		} catch (Exception e) {
			// mainActivity must be set through the constructor or setMainActivity, or this line
			// throws.
			Message msg = Message.obtain(mainActivity.getMainHandler());
			msg.obj = new HandlerMessage(99, null);
			msg.sendToTarget();
			Log.e("WrapperKlasse", "Fehler Fehler Fehler");
			e.printStackTrace();
		}
	}

	/**
	 * Instanziiert den Daten-/Netzwerk-Listener und stößt diesen an.
	 */
	public static void statListen() {

		stateListener = new StateListener();
		telMan.listen(stateListener, PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
				| PhoneStateListener.LISTEN_DATA_ACTIVITY | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);

	}

	/**
	 * Wird bei einem Abbruch durch User abgebrochen, oder durch eintreten eines
	 * Fehlers ausgeführt, bricht dieser die Tests ab
	 */
	public static void cancelTest() {

		// Parts are stopped only while a test runs, and only the parts whose run flag is set. The
		// error message is posted to the main handler in every case.
		if (running) {
			rtt.setTries(0);
			rtt.setCancel(true);

			if (runDown) {
				ifd.setError(0);
				ifd.setCancel(true);
				// The timer thread is interrupted before the per-test cancel is called, so waits
				// in it end at once.
				if (ifd.getTimer() != null) {
					ifd.getTimer().interrupt();
				}
				ifd.cancelDownTest();
			}

			if (runUp) {
				ifu.setError(0);
				ifu.setCancel(true);
				if (ifu.getTimer() != null) {
					ifu.getTimer().interrupt();
				}
				ifu.cancelUpTest();
			}
		}
		setRunning(false);
		Message msg = Message.obtain(mainActivity.getMainHandler());
		msg.obj = new HandlerMessage(99, "Fehler: Keine Verbindung!");
		msg.sendToTarget();
	}

	/**
	 * Überprüft die verfügbaren Dienste des Gerätes
	 */
	public static void getService() {

		// Each system service is fetched only once and then reused. ctx must be set before the
		// first call.
		if (telMan == null) {
			telMan = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		}
		if (connMan == null) {
			connMan = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		if (wifiMan == null) {
			wifiMan = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		}
		if (locMan == null) {
			locMan = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		}

		// No active network (null) means no data connection. A null Wi-Fi or mobile info keeps
		// the matching status flag at its previous value instead of resetting it.
		NetworkInfo activeNetwork = connMan.getActiveNetworkInfo();

		NetworkInfo mWifi = connMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mMobile = connMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		setDataConnection(activeNetwork != null && activeNetwork.isConnected());

		if (mWifi != null) {
			setWifiStatus(mWifi.isConnected());
		}

		if (mMobile != null) {
			setMobileStatus(mMobile.isConnected());
		}

	}

	/**
	 * Listener für eintratende Veränderungen des WiFi/Daten Status
	 */
	public static void networkChange() {

		// The receiver and filter are built only once. Nothing in this method registers the
		// receiver with a Context.
		if (nl == null) {
			nl = new NetworkListener();
			WrapperKlasse.setNl(nl);
		}

		if (infi == null) {
			infi = new IntentFilter();
			WrapperKlasse.setInfi(infi);

			infi.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			infi.addAction("noConnectivity");
			infi.addAction("android.net.wifi.WIFI_STATE_CHANGED");
			infi.addAction("android.net.wifi.RSSI_CHANGED");
		}

	}

	/**
	 * Wird nach dem ersten Start der Applikation ausgeführt, speichert die
	 * NutzerId
	 */
	public static void firstStart() {

		appPref = PreferenceManager.getDefaultSharedPreferences(ctx);

		// A stored 0 means no user id yet. The id is the time of the first start in milliseconds
		// and is written only once.
		Long user = appPref.getLong("user", 0);
		if (user == 0) {
			SharedPreferences.Editor editor = appPref.edit();
			editor.putLong("user", System.currentTimeMillis());
			editor.commit();
		}

		// The measurement name uses the counter that saveData advances, e.g. "meas" = 3 gives
		// "Messung 3".
		measNo = appPref.getInt("meas", 1);
		setMeasName("Messung " + measNo);
		// manufacturerId takes the stored user id as text, as the getter's comment describes.
		setManufacturerId("" + appPref.getLong("user", 0));
	}

	/**
	 * Entfernt nicht mehr benötigte Listener nach dem Programmstart
	 */
	public static void cancelListener() {
		if (telMan != null) {
			telMan.listen(stateListener, PhoneStateListener.LISTEN_NONE);
			// telMan is cleared so the next getService fetches it again. statListen needs telMan
			// to be non-null.
			telMan = null;
		}

		if (geoLoc != null) {
			locMan.removeUpdates(geoLoc);
		}

		// listenersCancelled is set to true whenever this method runs, whether or not a listener was
		// removed.
		WrapperKlasse.setListenersCancelled(true);
	}

	/**
	 * Startet den Messablauf
	 */
	public static void startTest() {
		// Both ready flags are cleared directly, without going through the setters, so no listener
		// hears about this reset. Only step 0 is queued here.
		readyDown = false;
		readyUp = false;

		Message startMsg = Message.obtain(controlHandler);
		startMsg.arg1 = 0;
		startMsg.sendToTarget();
	}

	/**
	 * Catcht einen Errortyp und fügt diesen in die ErrorListe
	 * 
	 * @param test
	 * @param type
	 */
	public static void errorLogging(int test, int type, String error, long timestamp) {

		// The code is the type plus a base chosen by test: 0→100, 1→200, 2→300, 3→400, 4→500. For
		// example, test 2 with type 5 gives 305. Test 4 entries are listed but not counted in
		// errCnt. Any other test value is dropped. errorList must be set before the first call.
		int err;
		switch (test) {
		case 0:
			err = type + 100;
			errorList.add(new Error(err, timestamp, error));
			errCnt++;
			break;
		case 1:
			err = type + 200;
			errorList.add(new Error(err, timestamp, error));
			errCnt++;
			break;
		case 2:
			err = type + 300;
			errorList.add(new Error(err, timestamp, error));
			errCnt++;
			break;
		case 3:
			err = type + 400;
			errorList.add(new Error(err, timestamp, error));
			errCnt++;
			break;
		case 4:
			err = type + 500;
			errorList.add(new Error(err, timestamp, error));
			break;
		default:
			break;
		}
	}

	/**
	 * The state string is the name of the changed flag, such as "runUp" or "sucDown", and the
	 * boolean is that flag's new value.
	 */
	public interface TestStateListener {
		void onUpStateChange(String state, boolean value);

		void onRttStateChange(String state, boolean value);

		void onDownStateChange(String state, boolean value);

		void onErrorOccurs(String errCnt);
	}

	private static final String RTT_RUN = "runRtt";
	private static final String RTT_SUC = "sucRtt";
	private static final String RTT_READY = "readyRtt";

	private static final String DOWN_RUN = "runDown";
	private static final String DOWN_SUC = "sucDown";
	private static final String DOWN_READY = "readyDown";

	private static final String UP_RUN = "runUp";
	private static final String UP_SUC = "sucUp";
	private static final String UP_READY = "readyUp";

	/**
	 * Handler zur Steuerung des Messablaufes
	 */
	private static final Handler controlHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.arg1) {
			case 0:
				// Starte RTT
				setRunning(true);
				// The timestamp is in whole seconds: 1234567 ms becomes 1234 s, and the remainder
				// is dropped.
				timestamp = System.currentTimeMillis() / 1000L;
				tmpDate = new Date();
				// The date format uses the device's default locale and time zone, so the day name
				// and zone text vary between devices.
				date = new SimpleDateFormat("EE dd.MM.yyyy - HH:mm:ss z").format(tmpDate);
				startRtt();
				break;
			case 1:
				// Ergebnisse sammeln

				break;

			case 2:
				// Starte Down
				startDown();
				break;
			case 3:
				// Starte Up
				startUp();
				break;
			case 4:
				// Ergebnisse in DBase schreiben

				WrapperKlasse.setRunning(false);

				// When the main activity is paused, the telephony and location listeners are
				// dropped as soon as the results are in.
				if (maPaused) {
					WrapperKlasse.cancelListener();
				}

				Message saveMsg = Message
						.obtain(WrapperKlasse.getMainActivity().getMainHandler());
				saveMsg.obj = new HandlerMessage(25, null);
				saveMsg.sendToTarget();

				break;

			default:
				Log.e("WrapperKlasse", "Unhandable message");
				break;
			}
		}

	};
}
