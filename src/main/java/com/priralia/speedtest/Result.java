/*
 * Gathers the values of one measurement run from the static getters of WrapperKlasse into a fresh
 * Result, flattens a Result into an ordered list of tag/value strings, and writes such a list to
 * the Android log. The intended order is makeResultSet(), then getResults() on the returned
 * object, then showResults() on that list. Neither method reads the fields of the instance it is
 * called on: makeResultSet always builds a new Result, and getResults reads only its parameter.
 * Numeric fields are turned into decimal text only when getResults runs, while string fields are
 * passed on unchanged.
 */
package com.priralia.speedtest;

import android.util.Log;

import java.util.ArrayList;
import java.util.TimeZone;

/**
 * Holds one measurement record as public fields that are written directly, without setters; the
 * field names match the tags that getResults emits.
 */
public class Result {
	public int id;
	public long timestamp;
	public String timezone;
	public String date;
	public String client;
	public String proxy;
	public String server;
	public String ueip;
	public int service;
	public double ping_min;
	public double ping_avg;
	public double ping_max;
	public int downloadrate_min;
	public int downloadrate_avg;
	public int downloadrate_max;
	public long download_data;
	public long download_duration;
	public int uploadrate_min;
	public int uploadrate_avg;
	public int uploadrate_max;
	public long upload_data;
	public long upload_duration;
	public double jitter;
	public String providerServer;
	public int hops;
	public String os;
	public String os_version;
	public String manufacturer;
	public String manufacturer_version;
	public String manufacturer_id;
	public int dlChannels;
	public int web_zip;
	public String web_country;
	public String web_access;
	public int web_access_other;
	public int web_speed;
	public int web_speed_other;
	public int web_satisfaction;
	public long web_local_lan_download_data;
	public long web_local_lan_upload_data;
	public int web_lan;
	public int web_sync_down;
	public int web_sync_up;
	public String app_version;
	public String app_operator_net;
	public String app_operator_sim;
	public String app_cellid;
	public String app_cellpci;
	public String app_celltac;
	public String app_latitude;
	public String app_longitude;
	public String app_sinr;
	public String app_rsrp;
	public String app_rsrq;
	public String app_rssi;
	public String app_mode;
	public String app_access;
	public int app_access_no;
	public String app_user_location;
	public int system_availability;
	public int service_availability;
	public int error_code;
	public String error_description;
	public String app_meas_name;

	ArrayList<String> tags;
	
	public Result() {
		// Default-Constructor of class
	}

	/**
	 * Builds the list from res alone, so the receiver can be any Result. The list follows the
	 * order of the field declarations, and every tag matches its field name except dlChannels,
	 * whose tag is "dlchannels". String fields that makeResultSet left unset, such as app_mode
	 * when neither WiFi nor mobile is active, are passed on as null values rather than as empty
	 * strings.
	 */
	public ArrayList<Values> getResults(Result res) {
		ArrayList<Values> results = new ArrayList<Values>();
		results.add(new Values("timestamp", Long.valueOf(res.timestamp).toString()));
		results.add(new Values("timezone", res.timezone));
		results.add(new Values("date", res.date));
		results.add(new Values("client", res.client));
		results.add(new Values("proxy", res.proxy));
		results.add(new Values("server", res.server));
		results.add(new Values("ueip", res.ueip));
		results.add(new Values("service", Integer.valueOf(res.service).toString()));
		results.add(new Values("ping_min", Double.valueOf(res.ping_min).toString()));
		results.add(new Values("ping_avg", Double.valueOf(res.ping_avg).toString()));
		results.add(new Values("ping_max", Double.valueOf(res.ping_max).toString()));
		results.add(new Values("downloadrate_min", Integer.valueOf(res.downloadrate_min).toString()));
		results.add(new Values("downloadrate_avg", Integer.valueOf(res.downloadrate_avg).toString()));
		results.add(new Values("downloadrate_max", Integer.valueOf(res.downloadrate_max).toString()));
		results.add(new Values("download_data", Long.valueOf(res.download_data).toString()));
		results.add(new Values("download_duration", Long.valueOf(res.download_duration).toString()));
		results.add(new Values("uploadrate_min", Integer.valueOf(res.uploadrate_min).toString()));
		results.add(new Values("uploadrate_avg", Integer.valueOf(res.uploadrate_avg).toString()));
		results.add(new Values("uploadrate_max", Integer.valueOf(res.uploadrate_max).toString()));
		results.add(new Values("upload_data", Long.valueOf(res.upload_data).toString()));
		results.add(new Values("upload_duration", Long.valueOf(res.upload_duration).toString()));
		
		results.add(new Values("jitter", Double.valueOf(res.jitter).toString()));
		results.add(new Values("providerServer", res.providerServer));
		results.add(new Values("hops", Integer.valueOf(res.hops).toString()));
		results.add(new Values("os", res.os));
		results.add(new Values("os_version", res.os_version));
		results.add(new Values("manufacturer", res.manufacturer));
		results.add(new Values("manufacturer_version", res.manufacturer_version));
		results.add(new Values("manufacturer_id", res.manufacturer_id));
		results.add(new Values("dlchannels", Integer.valueOf(res.dlChannels).toString()));
		results.add(new Values("web_zip", Integer.valueOf(res.web_zip).toString()));
		results.add(new Values("web_country", res.web_country));
		results.add(new Values("web_access", res.web_access));
		results.add(new Values("web_access_other", Integer.valueOf(res.web_access_other).toString()));
		results.add(new Values("web_speed", Integer.valueOf(res.web_speed).toString()));
		results.add(new Values("web_speed_other", Integer.valueOf(res.web_speed_other).toString()));
		results.add(new Values("web_satisfaction", Integer.valueOf(res.web_satisfaction).toString()));
		results.add(new Values("web_local_lan_download_data", String.valueOf(res.web_local_lan_download_data)));
		results.add(new Values("web_local_lan_upload_data", String.valueOf(res.web_local_lan_upload_data)));
		results.add(new Values("web_lan", Integer.valueOf(res.web_lan).toString()));
		results.add(new Values("web_sync_down", Integer.valueOf(res.web_sync_down).toString()));
		results.add(new Values("web_sync_up", Integer.valueOf(res.web_sync_up).toString()));
		
		results.add(new Values("app_version", res.app_version));
		results.add(new Values("app_operator_net", res.app_operator_net));
		results.add(new Values("app_operator_sim", res.app_operator_sim));
		results.add(new Values("app_cellid", res.app_cellid));
		results.add(new Values("app_cellpci", res.app_cellpci));
		results.add(new Values("app_celltac", res.app_celltac));
		results.add(new Values("app_latitude", res.app_latitude));
		results.add(new Values("app_longitude", res.app_longitude));
		results.add(new Values("app_sinr", res.app_sinr));
		results.add(new Values("app_rsrp", res.app_rsrp));
		results.add(new Values("app_rsrq", res.app_rsrq));
		results.add(new Values("app_rssi", res.app_rssi));
		results.add(new Values("app_mode", res.app_mode));
		results.add(new Values("app_access", res.app_access));
		results.add(new Values("app_access_no", Integer.valueOf(res.app_access_no).toString()));
		results.add(new Values("app_user_location", res.app_user_location));
		results.add(new Values("system_availability", Integer.valueOf(res.system_availability).toString()));
		results.add(new Values("service_availability", Integer.valueOf(res.service_availability).toString()));
		results.add(new Values("error_code", Integer.valueOf(res.error_code).toString()));
		results.add(new Values("error_description", res.error_description));
		results.add(new Values("app_meas_name", res.app_meas_name));
		return results;
	}

	/**
	 * Creates a new Result and fills it from the global state in WrapperKlasse, so it should be
	 * called only after the latency, download and upload runs have stored their figures there.
	 * Otherwise the getters return whatever they currently hold.
	 */
	public Result  makeResultSet() {
		Result res = new Result();
		res.timestamp = WrapperKlasse.getTimestamp();
		// getOffset returns milliseconds for the current instant, daylight saving included, so
		// dividing by 1000 gives seconds; UTC+2 gives 7200000 / 1000 = "7200".
		res.timezone = ""+(TimeZone.getDefault().getOffset(System.currentTimeMillis())/1000);
		res.date = WrapperKlasse.getDate();
		res.client = WrapperKlasse.getIpAddrExt();
		// proxy and server both receive the destination server, so the two fields are always
		// equal.
		res.proxy = WrapperKlasse.getDestServer();
		res.server = WrapperKlasse.getDestServer();
		res.ueip = WrapperKlasse.getIpAddrInt();
		// The service number is a constant, written identically into every record.
		res.service = 201;
		res.ping_min = WrapperKlasse.getMinTimeRtt();
		res.ping_avg = WrapperKlasse.getAvgTimeRtt();
		res.ping_max = WrapperKlasse.getMaxTimeRtt();
		res.downloadrate_min = WrapperKlasse.getMinDown();
		res.downloadrate_avg = WrapperKlasse.getAvgDown();
		res.downloadrate_max = WrapperKlasse.getMaxDown();
		res.download_data = WrapperKlasse.getDownloadData();
		res.download_duration = WrapperKlasse.getDownloadDuration();
		res.uploadrate_min = WrapperKlasse.getMinUp();
		res.uploadrate_avg = WrapperKlasse.getAvgUp();
		res.uploadrate_max = WrapperKlasse.getMaxUp();
		res.upload_data = WrapperKlasse.getUploadData();
		res.upload_duration = WrapperKlasse.getUploadDuration();
		res.jitter = WrapperKlasse.getJitter();
		res.providerServer = WrapperKlasse.getProviderServer();
		res.hops = WrapperKlasse.getHops();
		res.os = "Android";
		res.os_version = WrapperKlasse.getOsVersion();
		res.manufacturer = WrapperKlasse.getManufacturer();
		res.manufacturer_version = WrapperKlasse.getManufacturerVersion();
		res.manufacturer_id = WrapperKlasse.getManufacturerId();
		res.dlChannels = WrapperKlasse.ifd.getConnections();
		res.web_zip = 0; // wir machen keine Webmessung
		res.web_country = WrapperKlasse.getCountry();
		res.web_access = "mobile"; // wir machen keine Webmessung, daher nur Mobil
		res.web_access_other = 0; // wir machen keine Webmessung
		res.web_speed = WrapperKlasse.getSpeed();
		// The double from getSpeedOther is scaled by one million and truncated toward zero by the
		// int cast, so 2.5 becomes 2500000. Values above roughly 2147 saturate at
		// Integer.MAX_VALUE.
		res.web_speed_other = (int)(WrapperKlasse.getSpeedOther()*1000000);
		res.web_satisfaction = WrapperKlasse.getSatisfaction();
		res.web_local_lan_download_data = WrapperKlasse.getLocalDownloadData();
		res.web_local_lan_upload_data = WrapperKlasse.getLocalUploadData();
		res.web_lan = 0; // wir messen keine Webmessung im LAN; aus dem Grund nehmen wir 0
		res.web_sync_down = 0; // wir machen keine Webmessung
		res.web_sync_up = 0; // wir machen keine Webmessung
		res.app_version = WrapperKlasse.getAppVersion();
		res.app_operator_net = WrapperKlasse.getNetOp();
		res.app_operator_sim= WrapperKlasse.getNetOpCode();
		// Concatenating with an empty string turns the getter's value into text, and the same is
		// done for tac, latitude, longitude, rsrp and rsrq.
		res.app_cellid = ""+WrapperKlasse.getCellId();
		res.app_cellpci = "0"; // nicht implementiert
		res.app_celltac = ""+WrapperKlasse.getCellLac();
		res.app_latitude = ""+WrapperKlasse.getLatitude();
		res.app_longitude = ""+WrapperKlasse.getLongitude();
		res.app_sinr = "0"; // nicht implementiert
		res.app_rsrp = ""+WrapperKlasse.getRsrp();
		res.app_rsrq = ""+WrapperKlasse.getRsrq();
		// WiFi takes precedence over mobile. Under WiFi, the access type is filled only when the
		// SIM is ready, otherwise it is "" and 0. When neither status is set, app_mode, app_rssi
		// and app_access stay null and app_access_no stays 0.
		if (WrapperKlasse.getWifiStatus()) {
			res.app_mode = "WIFI";
			res.app_rssi = ""+WrapperKlasse.getWifiRssi();
			if (WrapperKlasse.getSimReady()) {
				res.app_access = WrapperKlasse.getNetType();
				res.app_access_no = WrapperKlasse.getNetTypeNo();
			} else {
				res.app_access = "";
				res.app_access_no = 0;
			}
		} else if (WrapperKlasse.getMobileStatus()) {
			res.app_mode= "WWAN";
			res.app_access = WrapperKlasse.getNetType();
			res.app_access_no = WrapperKlasse.getNetTypeNo();
			res.app_rssi = ""+WrapperKlasse.getMobilRssi();
		}
		res.app_user_location = WrapperKlasse.getInOut();
		// Both availability flags depend only on the error counter, not on the error list that is
		// checked below.
		if (WrapperKlasse.getErrCnt()==0) {
			res.system_availability = 1;
			res.service_availability = 1;
		} else {
			res.system_availability = 0;
			res.service_availability = 0;
		}
		// With an empty list the code is 0 and the description is empty.
		if (WrapperKlasse.getErrorList().size()==0) {
			res.error_code = 0;
			res.error_description = "";
		} else {
			// The description must start as "" because += on a null String would prepend the text
			// "null".
			res.error_description = "";
			// Every error is appended as "type: description; ", while error_code is overwritten
			// each time and ends as the type of the last element. Two errors of types 10 and 40
			// give code 40 and the description "10: a; 40: b; ".
			for (Error item : WrapperKlasse.getErrorList()) {
				res.error_code = item.type;
				res.error_description += item.type+": "+item.description+"; ";
			}
		}
		res.app_meas_name = WrapperKlasse.getMeasName();
		return res;
	}

	/**
	 * Logs each pair as "tag = value" at error level under the tag speedlog, between two separator
	 * lines, so the output stays visible with strict log filters.
	 */
	public void showResults(ArrayList<Values> results) {
		Log.e("speedlog", "===============================================");
		for (Values item : results) {
			Log.e("speedlog", item.tag+" = "+item.value);
		}
		Log.e("speedlog", "===============================================");
	}

	/**
	 * Non-static inner class, so each Values instance keeps a reference to the Result that created
	 * it. It can only be constructed through such an instance, as getResults does.
	 */
	class Values {
		String tag;
		String value;

		public Values(String tag , String value) {
			this.tag = tag;
			this.value = value;
		}
	}

}
