/*
 * Keeps speed test results on the device in an SQLite database with two tables, and sends result
 * fields to a server as a form POST. The resultsets table holds one wide row per test.
 * addResultLocal writes that row from a Result, and it is read back as Result objects, string maps
 * or a positioned Cursor. The measurement table holds rows of sample values tagged with a type and
 * a timestamp; addMeasValues writes them, and getMeasData and getMeasAsMap find them again by that
 * timestamp. The number of value_N columns is the quotient of WrapperKlasse.getTime() and
 * getMeasInterval(), taken when the table is created and taken again by every reader, so the
 * quotient must not change while a database file exists. addResultLocal, addMeasValues, getAllRes
 * and topfive close the database handle when they finish, the other methods leave it open, and
 * getAll hands its Cursor to the caller to close.
 */
package com.priralia.speedtest;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Subclass of SQLiteOpenHelper. The framework calls onCreate the first time the database file is
 * opened, and calls onUpgrade when DATABASE_VERSION is higher than the version stored in the file.
 * Every other method here reaches the database through getWritableDatabase or getReadableDatabase.
 */
public class DBHelper extends SQLiteOpenHelper {

	// DB
	private static final int DATABASE_VERSION = 1;
	/**
	 * File name of the database in the app's private database directory. Changing it starts a new,
	 * empty database rather than carrying over the rows of the old file.
	 */
	private static final String DATABASE_NAME = "SpeedTest";
	/**
	 * One row per test. Every KEY_ constant except KEY_MES_TYPE names a column of this table.
	 */
	private static final String TABLE_NAME_RES = "resultsets";
	/**
	 * Its columns are _id, timestamp and mes_type, followed by value_0 up to value_(col-1) as
	 * built by makeColumns.
	 */
	private static final String TABLE_NAME_MES = "measurement";
	
	// DB Columns
	public static final String KEY_ID = "_id";
	/**
	 * This column is present in both tables. Measurement rows are found only by exact equality on
	 * it, in getMeasData and getMeasAsMap.
	 */
	public static final String KEY_TIMESTAMP = "timestamp";
	/**
	 * Holds the type argument of addMeasValues. getMeasData returns it as element 0 of each array,
	 * and getMeasAsMap filters on it.
	 */
	public static final String KEY_MES_TYPE = "mes_type";
	public static final String KEY_TIMEZONE = "timezone";
	public static final String KEY_DATE = "date";
	public static final String KEY_CLIENT = "client";
	public static final String KEY_PROXY = "proxy";
	public static final String KEY_SERVER = "server";
	public static final String KEY_UEIP = "ueip";
	public static final String KEY_SERVICE = "service";
	public static final String KEY_PING_MIN = "ping_min";
	public static final String KEY_PING_AVG = "ping_avg";
	public static final String KEY_PING_MAX = "ping_max";
	public static final String KEY_DOWNLOADRATE_MIN = "downloadrate_min";
	public static final String KEY_DOWNLOADRATE_AVG = "downloadrate_avg";
	public static final String KEY_DOWNLOADRATE_MAX = "downloadrate_max";
	public static final String KEY_DOWNLOAD_DATA = "download_data";
	public static final String KEY_DOWNLOAD_DURATION = "download_duration";
	public static final String KEY_UPLOADRATE_MIN = "uploadrate_min";
	public static final String KEY_UPLOADRATE_AVG = "uploadrate_avg";
	public static final String KEY_UPLOADRATE_MAX = "uploadrate_max";
	public static final String KEY_UPLOAD_DATA = "upload_data";
	public static final String KEY_UPLOAD_DURATION = "upload_duration";
	public static final String KEY_JITTER = "jitter";
	public static final String KEY_INTERNETBROWSER = "internetBrowser";
	public static final String KEY_PROVIDERSERVER = "providerServer";
	public static final String KEY_HOPS = "hops";
	public static final String KEY_OS = "os";
	public static final String KEY_OS_VERSION = "os_version";
	public static final String KEY_MANUFACTURER = "manufacturer";
	/**
	 * The SQL name app_manufacturer_version, not the constant's name, is what appears in queries
	 * and as the key in getResAsMap maps.
	 */
	public static final String KEY_MANUFACTURER_VERSION = "app_manufacturer_version";
	public static final String KEY_MANUFACTURER_ID = "manufacturer_id";
	public static final String KEY_JAR_VERSION = "jar_version";
	public static final String KEY_JRE_VERSION = "jre_version";
	public static final String KEY_DLCHANNELS = "dlChannels";
	public static final String KEY_WEB_ZIP = "web_zip";
	public static final String KEY_WEB_COUNTRY = "web_country";
	public static final String KEY_WEB_ACCESS = "web_access";
	public static final String KEY_WEB_ACCESS_OTHER = "web_access_other";
	public static final String KEY_WEB_PROVIDER = "web_provider";
	public static final String KEY_WEB_PROVIDER_OTHER = "web_provider_other";
	public static final String KEY_WEB_SPEED = "web_speed";
	public static final String KEY_WEB_SPEED_OTHER = "web_speed_other";
	public static final String KEY_WEB_SATISFACTION = "web_satisfaction";
	public static final String KEY_WEB_ENCRYPTIONKEY = "web_encryptionKey";
	public static final String KEY_WEB_LAN = "web_lan";
	public static final String KEY_WEB_CLIENTINFO = "web_clientinfo";
	/**
	 * The column text is we_sync_down, and we_sync_up on the next line. These strings are also the
	 * keys used in getResAsMap maps.
	 */
	public static final String KEY_WEB_SYNC_DOWN = "we_sync_down";
	public static final String KEY_WEB_SYNC_UP = "we_sync_up";
	public static final String KEY_APP_VERSION = "app_version";
	public static final String KEY_APP_OPERATOR_NET = "app_operator_net";
	public static final String KEY_APP_OPERATOR_SIM = "app_operator_sim";
	public static final String KEY_APP_CELLID = "app_cellid";
	public static final String KEY_APP_CELLPCI = "app_cellpci"; 
	public static final String KEY_APP_CELLTAC = "app_celltac"; 
	public static final String KEY_APP_LATITUDE = "app_latitude"; 
	public static final String KEY_APP_LONGITUDE = "app_longitude"; 
	public static final String KEY_APP_SINR = "app_sinr";
	public static final String KEY_APP_RSRP = "app_rsrp";
	public static final String KEY_APP_RSRQ = "app_rsrq";
	public static final String KEY_APP_RSSI = "app_rssi";
	/**
	 * topfive filters on app_mode, and so does getAll when its mode argument is non-null.
	 */
	public static final String KEY_APP_MODE = "app_mode";
	public static final String KEY_APP_ACCESS = "app_access";
	public static final String KEY_APP_ACCESS_NO = "app_access_no";
	public static final String KEY_APP_SPECTRUM = "app_spectrum";
	public static final String KEY_APP_IMEI = "app_imei";
	public static final String KEY_APP_LICENCE_IMEI = "app_licence_imei";
	public static final String KEY_APP_LICENCE_IMSI = "app_licence_imsi";
	public static final String KEY_APP_USER_LOCATION = "app_user_location";
	public static final String KEY_SYSTEM_AVAILABILITY = "system_availability";
	public static final String KEY_SERVICE_AVAILABILITY = "service_availability";
	public static final String KEY_ERROR_CODE = "error_code";
	public static final String KEY_ERROR_DESCRIPTION = "error_description";
	public static final String KEY_APP_MEAS_NAME = "app_meas_name";
	
	/**
	 * Passing null as the cursor factory selects the default cursor. The file is not opened until
	 * one of the get...Database calls.
	 */
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Both CREATE statements share one try block. If either throws, the error is only logged
		// and onCreate returns normally.
		try {
			// Declared types only set SQLite column affinity. For example, timezone is declared
			// INTEGER here but is read back with getString.
			String CREATE_RES_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_RES + "(" + KEY_ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_TIMESTAMP + " INTEGER, " + KEY_TIMEZONE
					+ " INTEGER, " + KEY_DATE + " TEXT, " + KEY_CLIENT + " TEXT, " + KEY_PROXY + " TEXT, "
					+ KEY_SERVER + " TEXT, " + KEY_UEIP + " TEXT, " + KEY_SERVICE + "  INTEGER, " + KEY_PING_MIN
					+ " REAL, " + KEY_PING_AVG + " REAL, " + KEY_PING_MAX + " REAL, " + KEY_DOWNLOADRATE_MIN
					+ " INTEGER, " + KEY_DOWNLOADRATE_AVG + " INTEGER, " + KEY_DOWNLOADRATE_MAX + " INTEGER, "
					+ KEY_DOWNLOAD_DATA + " INTEGER, " + KEY_DOWNLOAD_DURATION + " INTEGER, " + KEY_UPLOADRATE_MIN
					+ " INTEGER, " + KEY_UPLOADRATE_AVG + " INTEGER, " + KEY_UPLOADRATE_MAX + " INTEGER, "
					+ KEY_UPLOAD_DATA + " INTEGER, " + KEY_UPLOAD_DURATION + " INTEGER, " + KEY_JITTER + " REAL, "
					+ KEY_INTERNETBROWSER + " TEXT, " + KEY_PROVIDERSERVER + " TEXT, " + KEY_HOPS + " INTEGER, "
					+ KEY_OS + " TEXT, " + KEY_OS_VERSION + " TEXT, " + KEY_MANUFACTURER + " TEXT, "
					+ KEY_MANUFACTURER_VERSION + " TEXT, " + KEY_MANUFACTURER_ID + " TEXT, "	+ KEY_JAR_VERSION						
					+ " TEXT, " + KEY_JRE_VERSION + " TEXT, " + KEY_DLCHANNELS + " INTEGER, " + KEY_WEB_ZIP
					+ " INTEGER, " + KEY_WEB_COUNTRY + " TEXT, " + KEY_WEB_ACCESS + " TEXT, " + KEY_WEB_ACCESS_OTHER
					+ " INTEGER, " + KEY_WEB_PROVIDER + " TEXT, " + KEY_WEB_PROVIDER_OTHER + " INTEGER, "
					+ KEY_WEB_SPEED + " INTEGER, " + KEY_WEB_SPEED_OTHER + " INTEGER, " + KEY_WEB_SATISFACTION
					+ " INTEGER, " + KEY_WEB_ENCRYPTIONKEY + " TEXT, " + KEY_WEB_LAN + " INTEGER, "
					+ KEY_WEB_CLIENTINFO + " TEXT, " + KEY_WEB_SYNC_DOWN + " INTEGER, " + KEY_WEB_SYNC_UP
					+ " INTEGER, " + KEY_APP_VERSION + " TEXT, " + KEY_APP_OPERATOR_NET + " TEXT, "
					+ KEY_APP_OPERATOR_SIM + " TEXT, " + KEY_APP_CELLID + " TEXT, " + KEY_APP_CELLPCI + " TEXT, " 
					+ KEY_APP_CELLTAC + " TEXT, " + KEY_APP_LATITUDE + " TEXT, " + KEY_APP_LONGITUDE + " TEXT, "
					+ KEY_APP_SINR + " TEXT, " + KEY_APP_RSRP + " TEXT, " + KEY_APP_RSRQ + " TEXT, " + KEY_APP_RSSI
					+ " TEXT, " + KEY_APP_MODE + " TEXT, " + KEY_APP_ACCESS + " TEXT, " + KEY_APP_ACCESS_NO
					+ " INTEGER, " + KEY_APP_SPECTRUM + " TEXT, " + KEY_APP_IMEI + " TEXT, " + KEY_APP_LICENCE_IMEI
					+ " INTEGER, " + KEY_APP_LICENCE_IMSI + " INTEGER, " + KEY_APP_USER_LOCATION + " INTEGER, "
					+ KEY_SYSTEM_AVAILABILITY + " INTEGER, " + KEY_SERVICE_AVAILABILITY + " INTEGER, "
					+ KEY_ERROR_CODE + " INTEGER, " + KEY_ERROR_DESCRIPTION + " TEXT, " + KEY_APP_MEAS_NAME
					+ " TEXT)";
			
			// This string ends with a comma because makeColumns supplies the value_N columns and
			// the closing parenthesis. A quotient of 2 gives "..., mes_type INTEGER, value_0 REAL,
			// value_1 REAL)".
			String CREATE_MES_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_MES + "(" + KEY_ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_TIMESTAMP + " INTEGER, " + KEY_MES_TYPE
					+ " INTEGER, " + makeColumns();

			// resultsets is created first. When col is 0, makeColumns returns an empty string, so
			// the measurement statement has no closing parenthesis and throws, but resultsets
			// still exists.
			db.execSQL(CREATE_RES_TABLE);
			db.execSQL(CREATE_MES_TABLE);

		} catch (Exception ex) {
			// The exception is caught here, so SQLiteOpenHelper still stores DATABASE_VERSION in
			// the file and does not call onCreate again on later opens of that file.
			Log.e("DBHelper", "### Exception in onCreate() ###");
			ex.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			// Upgrading discards every stored result and every measurement row; no data is carried
			// from the old schema to the new one.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_RES);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_MES);

			// Re-running onCreate rebuilds both tables, with the measurement column count taken
			// from WrapperKlasse as it stands at that moment.
			onCreate(db);
		} catch (Exception ex) {
			Log.e("DBHelper", "### Exception in onUpgrade() ###");
			ex.printStackTrace();
		}
	}

	/**
	 * Deletes one Result in local DB resultsets table
	 * 
	 * @param id
	 * @return
	 */
	public int deleteResultByIDLocal(int id) {
		// Stays 0 when id is zero or negative, because such ids never reach the database.
		int ret = 0;
		// The handle is left open here, unlike in addResultLocal.
		SQLiteDatabase db = this.getWritableDatabase();
		if (db != null) {
			// delete returns the number of rows it removed. Since _id is the primary key, that is
			// 1 when the row exists and 0 when it does not.
			if (id > 0)
				ret = db.delete(TABLE_NAME_RES, KEY_ID + "=" + String.valueOf(id), null);
		}
		return ret;
	}
	/**
	 * Adds results into local DB resultsets table
	 * 
	 * @param result
	 */
	public void addResultLocal(Result result) {
		// The handle is closed at the end of this method.
		SQLiteDatabase db = this.getWritableDatabase();

		// Keys are SQL column names. A key the table lacks makes the insert fail.
		ContentValues val = new ContentValues();
		val.put(KEY_TIMESTAMP, result.timestamp);
		val.put(KEY_TIMEZONE, result.timezone);
		val.put(KEY_DATE, result.date);
		val.put(KEY_CLIENT, result.client);
		val.put(KEY_PROXY, result.proxy);
		val.put(KEY_SERVER, result.server);
		val.put(KEY_UEIP, result.ueip);
		val.put(KEY_SERVICE, result.service);
		val.put(KEY_PING_MIN, result.ping_min);
		val.put(KEY_PING_AVG, result.ping_avg);
		val.put(KEY_PING_MAX, result.ping_max);
		val.put(KEY_DOWNLOADRATE_MIN, result.downloadrate_min);
		val.put(KEY_DOWNLOADRATE_AVG, result.downloadrate_avg);
		val.put(KEY_DOWNLOADRATE_MAX, result.downloadrate_max);
		val.put(KEY_DOWNLOAD_DATA, result.download_data);
		val.put(KEY_DOWNLOAD_DURATION, result.download_duration);
		val.put(KEY_UPLOADRATE_MIN, result.uploadrate_min);
		val.put(KEY_UPLOADRATE_AVG, result.uploadrate_avg);
		val.put(KEY_UPLOADRATE_MAX, result.uploadrate_max);
		val.put(KEY_UPLOAD_DATA, result.upload_data);
		val.put(KEY_UPLOAD_DURATION, result.upload_duration);
		val.put(KEY_JITTER, result.jitter);

		// internetBrowser, jar_version, jre_version, web_provider, web_provider_other,
		// web_encryptionKey, web_clientinfo, app_spectrum, app_imei, app_licence_imei and
		// app_licence_imsi get the constant 0 instead of a value from result.
		val.put(KEY_INTERNETBROWSER, 0);
		val.put(KEY_PROVIDERSERVER, result.providerServer);
		val.put(KEY_HOPS, result.hops);
		val.put(KEY_OS, result.os);
		val.put(KEY_OS_VERSION, result.os_version);
		val.put(KEY_MANUFACTURER, result.manufacturer);
		val.put(KEY_MANUFACTURER_VERSION, result.manufacturer_version);
		val.put(KEY_MANUFACTURER_ID, result.manufacturer_id);
		val.put(KEY_JAR_VERSION, 0);
		val.put(KEY_JRE_VERSION, 0);
		val.put(KEY_DLCHANNELS, result.dlChannels);
		val.put(KEY_WEB_ZIP, result.web_zip);
		val.put(KEY_WEB_COUNTRY, result.web_country);
		val.put(KEY_WEB_ACCESS, result.web_access);
		val.put(KEY_WEB_ACCESS_OTHER, result.web_access_other);
		val.put(KEY_WEB_PROVIDER, 0);
		val.put(KEY_WEB_PROVIDER_OTHER, 0);
		val.put(KEY_WEB_SPEED, result.web_speed);
		val.put(KEY_WEB_SPEED_OTHER, result.web_speed_other);
		val.put(KEY_WEB_SATISFACTION, result.web_satisfaction);
		val.put(KEY_WEB_ENCRYPTIONKEY, 0);
		val.put(KEY_WEB_LAN, result.web_lan);
		val.put(KEY_WEB_CLIENTINFO, 0);
		val.put(KEY_WEB_SYNC_DOWN, result.web_sync_down);
		val.put(KEY_WEB_SYNC_UP, result.web_sync_up);
		val.put(KEY_APP_VERSION, result.app_version);
		val.put(KEY_APP_OPERATOR_NET, result.app_operator_net);
		val.put(KEY_APP_OPERATOR_SIM, result.app_operator_sim);
		val.put(KEY_APP_CELLID, result.app_cellid);
		val.put(KEY_APP_CELLPCI, result.app_cellpci);
		val.put(KEY_APP_CELLTAC, result.app_celltac);
		val.put(KEY_APP_LATITUDE, result.app_latitude);
		val.put(KEY_APP_LONGITUDE, result.app_longitude);
		val.put(KEY_APP_SINR, result.app_sinr);
		val.put(KEY_APP_RSRP, result.app_rsrp);
		val.put(KEY_APP_RSRQ, result.app_rsrq);
		val.put(KEY_APP_RSSI, result.app_rssi);
		val.put(KEY_APP_MODE, result.app_mode);
		val.put(KEY_APP_ACCESS, result.app_access);
		val.put(KEY_APP_ACCESS_NO, result.app_access_no);
		val.put(KEY_APP_SPECTRUM, 0);
		val.put(KEY_APP_IMEI, 0);
		val.put(KEY_APP_LICENCE_IMEI, 0);
		val.put(KEY_APP_LICENCE_IMSI, 0);
		val.put(KEY_APP_USER_LOCATION, result.app_user_location);
		val.put(KEY_SYSTEM_AVAILABILITY, result.system_availability);
		val.put(KEY_SERVICE_AVAILABILITY, result.service_availability);
		val.put(KEY_ERROR_CODE, result.error_code);
		val.put(KEY_ERROR_DESCRIPTION, result.error_description);
		val.put(KEY_APP_MEAS_NAME, result.app_meas_name);

		// _id is assigned by AUTOINCREMENT. insert returns the new row id, or -1 when SQLite
		// rejects the row, instead of throwing; that return value is not used here.
		db.insert(TABLE_NAME_RES, null, val);
		// Closing releases the helper's cached handle. The next getWritableDatabase or
		// getReadableDatabase call reopens the file.
		db.close();
	}

	/**
	 * Add measurement values to local DB table (Download, Upload, PING)
	 * @param type
	 * @param measVal
	 */
	public void addMeasValues(int type, double[] measVal) {

		// The handle is closed after the insert.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues val = new ContentValues();
		// The row is stamped with WrapperKlasse.timestamp, not with a parameter. getMeasData and
		// getMeasAsMap can find the row only when given that same value.
		val.put(KEY_TIMESTAMP, WrapperKlasse.timestamp);
		val.put(KEY_MES_TYPE, type);

		// Sample i goes into column value_i, so measVal.length must not exceed the count from
		// makeColumns. With 10 columns, a 12-element array names value_10 and value_11, which do
		// not exist, and the insert fails. A shorter array leaves the remaining columns NULL. A
		// null array throws NullPointerException here.
		for (int i = 0; i < measVal.length; i++) {
			val.put("value_" + i, measVal[i]);
		}

		db.insert(TABLE_NAME_MES, null, val);
		db.close();
	}
	
	/**
	 * Post results to specified server
	 * @param values
	 */
	public void postResults(List<Result.Values> values) {
		// A new client is built on every call. execute blocks the calling thread until the
		// exchange ends.
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost("http://results.example/result.php");

		try {
			// Each Result.Values entry becomes one form field, named by its tag and carrying its
			// value as text.
			List<NameValuePair> nvp = new ArrayList<NameValuePair>();

			// the last entry is not sent
			for (int i = 0; i < (values.size() - 1); i++) {
				nvp.add(new BasicNameValuePair(values.get(i).tag, values.get(i).value));
			}
			// UrlEncodedFormEntity encodes the pairs as application/x-www-form-urlencoded. Its
			// constructor can throw UnsupportedEncodingException, which the catch below handles.
			httpPost.setEntity(new UrlEncodedFormEntity(nvp));
			// The response is neither read nor inspected, so an HTTP error status is treated here
			// the same as success.
			httpClient.execute(httpPost);
		} catch (Exception ex) {
			// A null list, an encoding error and network failures all end here. They are only
			// logged, and the caller gets no return value or exception.
			Log.e("DBH Error", "### Exception in postResults() ###");
			ex.printStackTrace();

		}
	}
	
	/**
	 * Create a list with all results depending on given columntype and order
	 * @param column
	 * @param order
	 * @return
	 */
	public List<Result> getAllRes(String column, int order) {

		List<Result> allRes = new ArrayList<Result>();

		String orderby;
		// Only 1 selects ascending order; 0, -1 and any other value sort descending.
		if (order == 1) {
			orderby = "ASC";
		} else {
			orderby = "DESC";
		}

		// column is inserted into the SQL unquoted, so it must be a real column name such as
		// KEY_TIMESTAMP. WHERE 1 is always true and keeps every row.
		String query = "SELECT * FROM " + TABLE_NAME_RES +
				" WHERE 1 ORDER BY " + column + " " + orderby;

		// A writable handle is opened even though this method only reads. It is closed at the end
		// of the method.
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(query, null);

		// moveToFirst returns false on an empty table, so the method returns an empty list.
		if (cursor.moveToFirst()) {
			do {
				Result result = new Result();

				// Values are copied into a new Result for each row, so nothing returned depends on
				// the cursor after it is closed. download_data, download_duration, upload_data,
				// upload_duration, app_version and the zero-filled columns are not copied.
				result.id = cursor.getInt(cursor.getColumnIndex(KEY_ID));
				result.timestamp = cursor.getLong(cursor.getColumnIndex(KEY_TIMESTAMP));
				result.timezone = (cursor.getString(cursor.getColumnIndex(KEY_TIMEZONE)));
				result.date = (cursor.getString(cursor.getColumnIndex(KEY_DATE)));
				result.client = (cursor.getString(cursor.getColumnIndex(KEY_CLIENT)));
				result.proxy = (cursor.getString(cursor.getColumnIndex(KEY_PROXY)));
				result.server = (cursor.getString(cursor.getColumnIndex(KEY_SERVER)));
				result.ueip = (cursor.getString(cursor.getColumnIndex(KEY_UEIP)));
				result.service = cursor.getInt(cursor.getColumnIndex(KEY_SERVICE));
				result.ping_min = cursor.getDouble(cursor.getColumnIndex(KEY_PING_MIN));
				result.ping_avg = cursor.getDouble(cursor.getColumnIndex(KEY_PING_AVG));
				result.ping_max = cursor.getDouble(cursor.getColumnIndex(KEY_PING_MAX));
				result.downloadrate_min = cursor.getInt(cursor.getColumnIndex(KEY_DOWNLOADRATE_MIN));
				result.downloadrate_avg = cursor.getInt(cursor.getColumnIndex(KEY_DOWNLOADRATE_AVG));
				result.downloadrate_max = cursor.getInt(cursor.getColumnIndex(KEY_DOWNLOADRATE_MAX));
				result.uploadrate_min = cursor.getInt(cursor.getColumnIndex(KEY_UPLOADRATE_MIN));
				result.uploadrate_avg = cursor.getInt(cursor.getColumnIndex(KEY_UPLOADRATE_AVG));
				result.uploadrate_max = cursor.getInt(cursor.getColumnIndex(KEY_UPLOADRATE_MAX));
				result.jitter = cursor.getDouble(cursor.getColumnIndex(KEY_JITTER));
				result.providerServer = (cursor.getString(cursor.getColumnIndex(KEY_PROVIDERSERVER)));
				result.hops = cursor.getInt(cursor.getColumnIndex(KEY_HOPS));
				result.os = (cursor.getString(cursor.getColumnIndex(KEY_OS)));
				result.os_version = (cursor.getString(cursor.getColumnIndex(KEY_OS_VERSION)));
				result.manufacturer = (cursor.getString(cursor.getColumnIndex(KEY_MANUFACTURER)));
				result.manufacturer_version = (cursor.getString(cursor.getColumnIndex(KEY_MANUFACTURER_VERSION)));
				result.manufacturer_id = (cursor.getString(cursor.getColumnIndex(KEY_MANUFACTURER_ID)));
				result.dlChannels = cursor.getInt(cursor.getColumnIndex(KEY_DLCHANNELS));
				result.web_zip = cursor.getInt(cursor.getColumnIndex(KEY_WEB_ZIP));
				result.web_country = (cursor.getString(cursor.getColumnIndex(KEY_WEB_COUNTRY)));
				result.web_access = (cursor.getString(cursor.getColumnIndex(KEY_WEB_ACCESS)));
				result.web_access_other = cursor.getInt(cursor.getColumnIndex(KEY_WEB_ACCESS_OTHER));
				result.web_speed = cursor.getInt(cursor.getColumnIndex(KEY_WEB_SPEED));
				result.web_speed_other = cursor.getInt(cursor.getColumnIndex(KEY_WEB_SPEED_OTHER));
				result.web_satisfaction = cursor.getInt(cursor.getColumnIndex(KEY_WEB_SATISFACTION));
				result.web_lan = cursor.getInt(cursor.getColumnIndex(KEY_WEB_LAN));
				result.web_sync_down = cursor.getInt(cursor.getColumnIndex(KEY_WEB_SYNC_DOWN));
				result.web_sync_up = cursor.getInt(cursor.getColumnIndex(KEY_WEB_SYNC_UP));
				result.app_operator_net = (cursor.getString(cursor.getColumnIndex(KEY_APP_OPERATOR_NET)));
				result.app_operator_sim = (cursor.getString(cursor.getColumnIndex(KEY_APP_OPERATOR_SIM)));
				result.app_cellid = (cursor.getString(cursor.getColumnIndex(KEY_APP_CELLID)));
				result.app_cellpci = (cursor.getString(cursor.getColumnIndex(KEY_APP_CELLPCI)));
				result.app_celltac = (cursor.getString(cursor.getColumnIndex(KEY_APP_CELLTAC)));
				result.app_sinr = (cursor.getString(cursor.getColumnIndex(KEY_APP_SINR)));
				result.app_rsrp = (cursor.getString(cursor.getColumnIndex(KEY_APP_RSRP)));
				result.app_rsrq = (cursor.getString(cursor.getColumnIndex(KEY_APP_RSRQ)));
				result.app_rssi = (cursor.getString(cursor.getColumnIndex(KEY_APP_RSSI)));
				result.app_mode = (cursor.getString(cursor.getColumnIndex(KEY_APP_MODE)));
				result.app_access = (cursor.getString(cursor.getColumnIndex(KEY_APP_ACCESS)));
				result.app_access_no = cursor.getInt(cursor.getColumnIndex(KEY_APP_ACCESS_NO));
				// Appending an empty string turns a NULL column into the four-letter text "null",
				// so these four fields are never Java null.
				result.app_user_location = cursor.getString(cursor.getColumnIndex(KEY_APP_USER_LOCATION)) + "";
				result.system_availability = cursor.getInt(cursor.getColumnIndex(KEY_SYSTEM_AVAILABILITY));
				result.service_availability = cursor.getInt(cursor.getColumnIndex(KEY_SERVICE_AVAILABILITY));
				result.error_code = cursor.getInt(cursor.getColumnIndex(KEY_ERROR_CODE));
				result.error_description = (cursor.getString(cursor.getColumnIndex(KEY_ERROR_DESCRIPTION)));
				result.app_meas_name = cursor.getString(cursor.getColumnIndex(KEY_APP_MEAS_NAME)) + "";
				result.app_latitude = cursor.getString(cursor.getColumnIndex(KEY_APP_LATITUDE)) + "";
				result.app_longitude = cursor.getString(cursor.getColumnIndex(KEY_APP_LONGITUDE)) + "";

				allRes.add(result);

			} while (cursor.moveToNext());
		}

		// Both the cursor and the handle are closed before the list is returned.
		cursor.close();
		db.close();

		return allRes;
	}
	
	/**
	 * Gets top 5 of results for the given mode, sorted descending by the given column
	 */
	public List<Result> topfive(String mode, String order) {
		
		// Filled in the order the query returns rows, which is at most 5.
		List<Result> topList = new ArrayList<Result>();
		SQLiteDatabase db = this.getWritableDatabase();
		
		// The argument mode is the value matched against app_mode. The
		// argument order names the sort column, and the sort is always descending. At most 5 rows
		// are returned.
		Cursor cursor = db.query(TABLE_NAME_RES, null, KEY_APP_MODE + " = ?", new String[] { String.valueOf(mode) }, null, null,  
									order + " DESC " , "5");
			
		// A null mode went through String.valueOf above and became the text "null", so it matches
		// only rows whose app_mode holds that text.
		if (cursor.moveToFirst()) {
			do {
				Result result = new Result();
				
				// The mapping is the same as in getAllRes, except that app_latitude and
				// app_longitude are not set here.
				result.id = cursor.getInt(cursor.getColumnIndex(KEY_ID));
				result.timestamp = cursor.getLong(cursor.getColumnIndex(KEY_TIMESTAMP));
				result.timezone = (cursor.getString(cursor.getColumnIndex(KEY_TIMEZONE)));
				result.date = (cursor.getString(cursor.getColumnIndex(KEY_DATE)));
				result.client = (cursor.getString(cursor.getColumnIndex(KEY_CLIENT)));
				result.proxy = (cursor.getString(cursor.getColumnIndex(KEY_PROXY)));
				result.server = (cursor.getString(cursor.getColumnIndex(KEY_SERVER)));
				result.ueip = (cursor.getString(cursor.getColumnIndex(KEY_UEIP)));
				result.service = cursor.getInt(cursor.getColumnIndex(KEY_SERVICE));
				result.ping_min = cursor.getDouble(cursor.getColumnIndex(KEY_PING_MIN));
				result.ping_avg = cursor.getDouble(cursor.getColumnIndex(KEY_PING_AVG));
				result.ping_max = cursor.getDouble(cursor.getColumnIndex(KEY_PING_MAX));
				result.downloadrate_min = cursor.getInt(cursor.getColumnIndex(KEY_DOWNLOADRATE_MIN));
				result.downloadrate_avg = cursor.getInt(cursor.getColumnIndex(KEY_DOWNLOADRATE_AVG));
				result.downloadrate_max = cursor.getInt(cursor.getColumnIndex(KEY_DOWNLOADRATE_MAX));
				result.uploadrate_min = cursor.getInt(cursor.getColumnIndex(KEY_UPLOADRATE_MIN));
				result.uploadrate_avg = cursor.getInt(cursor.getColumnIndex(KEY_UPLOADRATE_AVG));
				result.uploadrate_max = cursor.getInt(cursor.getColumnIndex(KEY_UPLOADRATE_MAX));
				result.jitter = cursor.getDouble(cursor.getColumnIndex(KEY_JITTER));
				result.providerServer = (cursor.getString(cursor.getColumnIndex(KEY_PROVIDERSERVER)));
				result.hops = cursor.getInt(cursor.getColumnIndex(KEY_HOPS));
				result.os = (cursor.getString(cursor.getColumnIndex(KEY_OS)));
				result.os_version = (cursor.getString(cursor.getColumnIndex(KEY_OS_VERSION)));
				result.manufacturer = (cursor.getString(cursor.getColumnIndex(KEY_MANUFACTURER)));
				result.manufacturer_version = (cursor.getString(cursor.getColumnIndex(KEY_MANUFACTURER_VERSION)));
				result.manufacturer_id = (cursor.getString(cursor.getColumnIndex(KEY_MANUFACTURER_ID)));	
				result.dlChannels = cursor.getInt(cursor.getColumnIndex(KEY_DLCHANNELS));
				result.web_zip = cursor.getInt(cursor.getColumnIndex(KEY_WEB_ZIP));
				result.web_country = (cursor.getString(cursor.getColumnIndex(KEY_WEB_COUNTRY)));
				result.web_access = (cursor.getString(cursor.getColumnIndex(KEY_WEB_ACCESS)));
				result.web_access_other = cursor.getInt(cursor.getColumnIndex(KEY_WEB_ACCESS_OTHER));
				result.web_speed = cursor.getInt(cursor.getColumnIndex(KEY_WEB_SPEED));
				result.web_speed_other = cursor.getInt(cursor.getColumnIndex(KEY_WEB_SPEED_OTHER));
				result.web_satisfaction = cursor.getInt(cursor.getColumnIndex(KEY_WEB_SATISFACTION));
				result.web_lan = cursor.getInt(cursor.getColumnIndex(KEY_WEB_LAN));
				result.web_sync_down = cursor.getInt(cursor.getColumnIndex(KEY_WEB_SYNC_DOWN));
				result.web_sync_up = cursor.getInt(cursor.getColumnIndex(KEY_WEB_SYNC_UP));
				result.app_operator_net = (cursor.getString(cursor.getColumnIndex(KEY_APP_OPERATOR_NET)));
				result.app_operator_sim = (cursor.getString(cursor.getColumnIndex(KEY_APP_OPERATOR_SIM)));
				result.app_cellid = (cursor.getString(cursor.getColumnIndex(KEY_APP_CELLID)));
				result.app_cellpci = (cursor.getString(cursor.getColumnIndex(KEY_APP_CELLPCI)));
				result.app_celltac = (cursor.getString(cursor.getColumnIndex(KEY_APP_CELLTAC)));
				result.app_sinr = (cursor.getString(cursor.getColumnIndex(KEY_APP_SINR)));
				result.app_rsrp = (cursor.getString(cursor.getColumnIndex(KEY_APP_RSRP)));
				result.app_rsrq = (cursor.getString(cursor.getColumnIndex(KEY_APP_RSRQ)));
				result.app_rssi = (cursor.getString(cursor.getColumnIndex(KEY_APP_RSSI)));
				result.app_mode = (cursor.getString(cursor.getColumnIndex(KEY_APP_MODE)));
				result.app_access = (cursor.getString(cursor.getColumnIndex(KEY_APP_ACCESS)));
				result.app_access_no = cursor.getInt(cursor.getColumnIndex(KEY_APP_ACCESS_NO));
				result.app_user_location = cursor.getString(cursor.getColumnIndex(KEY_APP_USER_LOCATION)) + "";
				result.system_availability = cursor.getInt(cursor.getColumnIndex(KEY_SYSTEM_AVAILABILITY));
				result.service_availability = cursor.getInt(cursor.getColumnIndex(KEY_SERVICE_AVAILABILITY));
				result.error_code = cursor.getInt(cursor.getColumnIndex(KEY_ERROR_CODE));
				result.error_description = (cursor.getString(cursor.getColumnIndex(KEY_ERROR_DESCRIPTION)));
				result.app_meas_name = cursor.getString(cursor.getColumnIndex(KEY_APP_MEAS_NAME)) + "";
			
			topList.add(result);
		  
		} while (cursor.moveToNext());
			}
	
	// The cursor and the handle are both closed, so the returned Result objects are independent
	// copies.
	cursor.close();
	db.close();
	
	return topList;
	}
	
	/**
	 * Method getAll
	 * 
	 * get all entries according to mobility parameter of Table
	 * 
	 * @param mode
	 * @return Cursor
	 */
	public Cursor getAll(String mode, String order, String limit) {

		// This handle is not closed, because the returned cursor reads through it. The caller
		// closes the cursor when done.
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor;
	
		// With a null mode, every row comes back, sorted by order in SQLite's default ascending
		// direction and with no limit. A null order leaves the row order unspecified.
		if(mode == null){
			cursor = db.query(TABLE_NAME_RES, null, null, null, null, null, 
					order);
		}else {
			// With a mode, rows are filtered on app_mode and sorted descending by order. limit is
			// a numeric string such as "5", or null for no cap.
			cursor = db.query(TABLE_NAME_RES, null, KEY_APP_MODE + " = ?", new String[] { mode }, null, null,  
							order + " DESC " , limit);
		}
	
		// The cursor is positioned on its first row. On an empty result moveToFirst returns false,
		// so the caller should check getCount before reading.
		if (cursor != null) {cursor.moveToFirst();}

		return cursor;
	}
	
	/**
	 * Define number of columns in DB table
	 * 
	 * @return
	 */
	public String makeColumns() {
		
		// Both operands are int, so the quotient truncates. For example,
		// 10000 / 300 gives 33 columns, value_0 through value_32. A divisor of 0 throws
		// ArithmeticException.
		int col = WrapperKlasse.getTime() / WrapperKlasse.getMeasInterval();
		
		// Stays empty when col is 0 or negative, because the loop body then never runs.
		String colString = "";

		// Each column except the last ends with ", ", and the last one closes the parenthesis
		// opened in onCreate. For col 3 the result is "value_0 REAL, value_1 REAL, value_2 REAL)".
		for (int i = 0; i < col; i++) {

			if (i != col - 1) {
				colString = colString + "value_" + i + " REAL, ";
			} else {
				colString = colString + "value_" + i + " REAL)";
			}
		}
		
		return colString;

	}
	
	/**
	 * Get measurement values depending on current timestamp from local db
	 * 
	 * @param timestamp
	 * @return
	 */
	public List<Double[]> getMeasData(long timestamp) {

		List<Double[]> measList = new ArrayList<Double[]>();

		SQLiteDatabase db = this.getReadableDatabase();
		
		// This is the same quotient as in makeColumns. If it grows after the table exists,
		// getColumnIndex returns -1 for the value_N names the table lacks.
		int col = WrapperKlasse.getTime() / WrapperKlasse.getMeasInterval();

		// The long is concatenated as decimal digits, so only rows whose stored timestamp is
		// exactly equal match.
		String query = "SELECT * FROM " + TABLE_NAME_MES + " WHERE timestamp = " + timestamp;

		Cursor cursor = db.rawQuery(query, null);

		if (cursor.moveToFirst()) {
			do {

				// Index 0 holds mes_type as a double, and indices 1 to col hold value_0 to
				// value_(col-1). With col 3, each array is {type, v0, v1, v2}.
				Double[] meas = new Double[col + 1];

				meas[0] = cursor.getDouble(cursor.getColumnIndex(KEY_MES_TYPE));

				for (int i = 1; i < col + 1; i++) {
					// i-1 maps the array index back to the column number, because slot 0 is taken
					// by the type.
					meas[i] = cursor.getDouble(cursor.getColumnIndex("value_" + (i-1)));
				}
				measList.add(meas);

			} while (cursor.moveToNext());
		}
		// Only the cursor is closed; the database handle stays open.
		cursor.close();

		return measList;
	}
	
	/**
	 * Get particular values as HashMaps in list
	 * @param timestamp
	 * @param type
	 * @return
	 */
	public List<HashMap<String, Double>> getMeasAsMap(long timestamp, int type){
		List<HashMap<String, Double>> measList = new ArrayList<HashMap<String, Double>>();	
		
		// This must equal the count used when the table was created, or the lookups below name
		// columns that do not exist.
		int col = WrapperKlasse.getTime() / WrapperKlasse.getMeasInterval();
		
		SQLiteDatabase db = this.getReadableDatabase();

		// Both filters are numbers concatenated into the SQL. A timestamp or type with no rows
		// gives an empty list.
		String query = "SELECT * FROM " + TABLE_NAME_MES + " WHERE timestamp = " + timestamp + 
				" AND mes_type = " + type;

		Cursor cursor = db.rawQuery(query, null);

		if (cursor.moveToFirst()) {
			do {

				// Each matching row becomes its own map with keys value_0 to value_(col-1).
				// Repeated addMeasValues calls with the same timestamp and type therefore yield
				// several maps.
				HashMap<String, Double> measMap = new HashMap<String, Double>();
				
				for (int i = 0; i < col; i++) {
					measMap.put("value_" + i , cursor.getDouble(cursor.getColumnIndex("value_" + i)));
				}
				measList.add(measMap);

			} while (cursor.moveToNext());
		}
		// Only the cursor is closed; the handle from getReadableDatabase stays open.
		cursor.close();

		return measList;
		
	}
	
	/**
	 * Create a list of ResultSets with all columns
	 * @return
	 */
	public List<HashMap<String, String>> getResAsMap(){	
		List<HashMap<String, String>> resList = new ArrayList<HashMap<String, String>>();
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		// No filter or ORDER BY is applied, so the list covers every result row in the order
		// SQLite returns them.
		String query = "SELECT * FROM " + TABLE_NAME_RES ;
		
		Cursor cursor = db.rawQuery(query, null);
		
		if (cursor.moveToFirst()) {
			do {
				// getString returns SQLite's text form of INTEGER and REAL values, and a NULL
				// column becomes a null value in the map.
				HashMap<String, String> resMap = new HashMap<String, String>();
				
				// Keys are the SQL column names from the constants. download_data,
				// download_duration, upload_data and upload_duration are not included.
				resMap.put(KEY_ID, cursor.getString(cursor.getColumnIndex(KEY_ID)));
				resMap.put(KEY_TIMESTAMP, cursor.getString(cursor.getColumnIndex(KEY_TIMESTAMP)));
				resMap.put(KEY_TIMEZONE, cursor.getString(cursor.getColumnIndex(KEY_TIMEZONE)));
				resMap.put(KEY_DATE, cursor.getString(cursor.getColumnIndex(KEY_DATE)));
				resMap.put(KEY_CLIENT, cursor.getString(cursor.getColumnIndex(KEY_CLIENT)));
				resMap.put(KEY_PROXY, cursor.getString(cursor.getColumnIndex(KEY_PROXY)));
				resMap.put(KEY_SERVER, cursor.getString(cursor.getColumnIndex(KEY_SERVER)));
				resMap.put(KEY_UEIP, cursor.getString(cursor.getColumnIndex(KEY_UEIP)));
				resMap.put(KEY_SERVICE, cursor.getString(cursor.getColumnIndex(KEY_SERVICE)));
				resMap.put(KEY_PING_MIN, cursor.getString(cursor.getColumnIndex(KEY_PING_MIN)));
				resMap.put(KEY_PING_AVG, cursor.getString(cursor.getColumnIndex(KEY_PING_AVG)));
				resMap.put(KEY_PING_MAX, cursor.getString(cursor.getColumnIndex(KEY_PING_MAX)));
				resMap.put(KEY_DOWNLOADRATE_MIN, cursor.getString(cursor.getColumnIndex(KEY_DOWNLOADRATE_MIN)));
				resMap.put(KEY_DOWNLOADRATE_AVG, cursor.getString(cursor.getColumnIndex(KEY_DOWNLOADRATE_AVG)));
				resMap.put(KEY_DOWNLOADRATE_MAX, cursor.getString(cursor.getColumnIndex(KEY_DOWNLOADRATE_MAX)));
				resMap.put(KEY_UPLOADRATE_MIN, cursor.getString(cursor.getColumnIndex(KEY_UPLOADRATE_MIN)));
				resMap.put(KEY_UPLOADRATE_AVG, cursor.getString(cursor.getColumnIndex(KEY_UPLOADRATE_AVG)));
				resMap.put(KEY_UPLOADRATE_MAX, cursor.getString(cursor.getColumnIndex(KEY_UPLOADRATE_MAX)));
				resMap.put(KEY_JITTER, cursor.getString(cursor.getColumnIndex(KEY_JITTER)));
				resMap.put(KEY_INTERNETBROWSER, cursor.getString(cursor.getColumnIndex(KEY_INTERNETBROWSER)));
				resMap.put(KEY_PROVIDERSERVER, cursor.getString(cursor.getColumnIndex(KEY_PROVIDERSERVER)));
				resMap.put(KEY_HOPS, cursor.getString(cursor.getColumnIndex(KEY_HOPS)));
				resMap.put(KEY_OS, cursor.getString(cursor.getColumnIndex(KEY_OS)));
				resMap.put(KEY_OS_VERSION, cursor.getString(cursor.getColumnIndex(KEY_OS_VERSION)));
				resMap.put(KEY_MANUFACTURER, cursor.getString(cursor.getColumnIndex(KEY_MANUFACTURER)));
				resMap.put(KEY_MANUFACTURER_VERSION, cursor.getString(cursor.getColumnIndex(KEY_MANUFACTURER_VERSION)));
				resMap.put(KEY_MANUFACTURER_ID, cursor.getString(cursor.getColumnIndex(KEY_MANUFACTURER_ID)));
				resMap.put(KEY_JAR_VERSION, cursor.getString(cursor.getColumnIndex(KEY_JAR_VERSION)));
				resMap.put(KEY_JRE_VERSION, cursor.getString(cursor.getColumnIndex(KEY_JRE_VERSION)));
				resMap.put(KEY_DLCHANNELS, cursor.getString(cursor.getColumnIndex(KEY_DLCHANNELS)));
				resMap.put(KEY_WEB_ZIP, cursor.getString(cursor.getColumnIndex(KEY_WEB_ZIP)));
				resMap.put(KEY_WEB_COUNTRY, cursor.getString(cursor.getColumnIndex(KEY_WEB_COUNTRY)));
				resMap.put(KEY_WEB_ACCESS, cursor.getString(cursor.getColumnIndex(KEY_WEB_ACCESS)));
				resMap.put(KEY_WEB_ACCESS_OTHER, cursor.getString(cursor.getColumnIndex(KEY_WEB_ACCESS_OTHER)));
				resMap.put(KEY_WEB_PROVIDER, cursor.getString(cursor.getColumnIndex(KEY_WEB_PROVIDER)));
				resMap.put(KEY_WEB_PROVIDER_OTHER, cursor.getString(cursor.getColumnIndex(KEY_WEB_PROVIDER_OTHER)));
				resMap.put(KEY_WEB_SPEED, cursor.getString(cursor.getColumnIndex(KEY_WEB_SPEED)));
				resMap.put(KEY_WEB_SPEED_OTHER, cursor.getString(cursor.getColumnIndex(KEY_WEB_SPEED_OTHER)));
				resMap.put(KEY_WEB_SATISFACTION, cursor.getString(cursor.getColumnIndex(KEY_WEB_SATISFACTION)));
				resMap.put(KEY_WEB_ENCRYPTIONKEY, cursor.getString(cursor.getColumnIndex(KEY_WEB_ENCRYPTIONKEY)));
				resMap.put(KEY_WEB_LAN, cursor.getString(cursor.getColumnIndex(KEY_WEB_LAN)));
				resMap.put(KEY_WEB_CLIENTINFO, cursor.getString(cursor.getColumnIndex(KEY_WEB_CLIENTINFO)));
				resMap.put(KEY_WEB_SYNC_DOWN, cursor.getString(cursor.getColumnIndex(KEY_WEB_SYNC_DOWN)));
				resMap.put(KEY_WEB_SYNC_UP, cursor.getString(cursor.getColumnIndex(KEY_WEB_SYNC_UP)));
				resMap.put(KEY_APP_VERSION, cursor.getString(cursor.getColumnIndex(KEY_APP_VERSION)));
				resMap.put(KEY_APP_OPERATOR_NET, cursor.getString(cursor.getColumnIndex(KEY_APP_OPERATOR_NET)));
				resMap.put(KEY_APP_OPERATOR_SIM, cursor.getString(cursor.getColumnIndex(KEY_APP_OPERATOR_SIM)));
				resMap.put(KEY_APP_CELLID, cursor.getString(cursor.getColumnIndex(KEY_APP_CELLID)));
				resMap.put(KEY_APP_CELLPCI, cursor.getString(cursor.getColumnIndex(KEY_APP_CELLPCI)));
				resMap.put(KEY_APP_CELLTAC, cursor.getString(cursor.getColumnIndex(KEY_APP_CELLTAC)));
				resMap.put(KEY_APP_LATITUDE, cursor.getString(cursor.getColumnIndex(KEY_APP_LATITUDE)));
				resMap.put(KEY_APP_LONGITUDE, cursor.getString(cursor.getColumnIndex(KEY_APP_LONGITUDE)));
				resMap.put(KEY_APP_SINR, cursor.getString(cursor.getColumnIndex(KEY_APP_SINR)));
				resMap.put(KEY_APP_RSRP, cursor.getString(cursor.getColumnIndex(KEY_APP_RSRP)));
				resMap.put(KEY_APP_RSRQ, cursor.getString(cursor.getColumnIndex(KEY_APP_RSRQ)));
				resMap.put(KEY_APP_RSSI, cursor.getString(cursor.getColumnIndex(KEY_APP_RSSI)));
				resMap.put(KEY_APP_MODE, cursor.getString(cursor.getColumnIndex(KEY_APP_MODE)));
				resMap.put(KEY_APP_ACCESS, cursor.getString(cursor.getColumnIndex(KEY_APP_ACCESS)));
				resMap.put(KEY_APP_ACCESS_NO, cursor.getString(cursor.getColumnIndex(KEY_APP_ACCESS_NO)));
				resMap.put(KEY_APP_SPECTRUM, cursor.getString(cursor.getColumnIndex(KEY_APP_SPECTRUM)));
				resMap.put(KEY_APP_IMEI, cursor.getString(cursor.getColumnIndex(KEY_APP_IMEI)));
				resMap.put(KEY_APP_LICENCE_IMEI, cursor.getString(cursor.getColumnIndex(KEY_APP_LICENCE_IMEI)));
				resMap.put(KEY_APP_LICENCE_IMSI, cursor.getString(cursor.getColumnIndex(KEY_APP_LICENCE_IMSI)));
				resMap.put(KEY_APP_USER_LOCATION, cursor.getString(cursor.getColumnIndex(KEY_APP_USER_LOCATION)));
				resMap.put(KEY_SYSTEM_AVAILABILITY, cursor.getString(cursor.getColumnIndex(KEY_SYSTEM_AVAILABILITY)));
				resMap.put(KEY_SERVICE_AVAILABILITY, cursor.getString(cursor.getColumnIndex(KEY_SERVICE_AVAILABILITY)));
				resMap.put(KEY_ERROR_CODE, cursor.getString(cursor.getColumnIndex(KEY_ERROR_CODE)));
				resMap.put(KEY_ERROR_DESCRIPTION, cursor.getString(cursor.getColumnIndex(KEY_ERROR_DESCRIPTION)));
				resMap.put(KEY_APP_MEAS_NAME, cursor.getString(cursor.getColumnIndex(KEY_APP_MEAS_NAME)));
				
				resList.add(resMap);
			} while(cursor.moveToNext());
		}
		// Only the cursor is closed; the handle from getReadableDatabase is left open.
		cursor.close();
		
		return resList;
	}
	
}
