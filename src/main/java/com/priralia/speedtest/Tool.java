/*
 * Collects the facts a speed test records about its environment and hands each one to a
 * WrapperKlasse setter. Server-side facts come from plain HTTP GET requests. getSRVPool asks
 * WrapperKlasse.getDestAddress() for a destination and an alternative server, and getServerFile,
 * getExtIpAddr and getProvider then query those servers, so getSRVPool has to run first. Device
 * facts come from TelephonyManager, WifiManager, Build, the network interfaces and PackageManager.
 * The connection, URL, reader and text buffers are instance fields reused by every HTTP method, so
 * one instance must not run two requests at once. Most failures are caught and logged; some
 * methods then store a fallback value and others store nothing.
 */
package com.priralia.speedtest;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

public class Tool{

    /**
     * These are shared by every HTTP method, and each call overwrites them; the finally blocks
     * disconnect whatever conn holds at that moment.
     */
    private HttpURLConnection conn;
    private URL url;
    private BufferedReader br;
    /**
     * input is the current response line and tmp the joined body. readLine drops line terminators,
     * so the lines of a multi-line body are joined with no separator.
     */
    private String input;
    private String tmp;
    private String dslProvider;
    private String ipAddrExt;
    private String provider;
    private String netOp;
    private String bssid;
    private String name;
    private int api;
    private String code;
    private int mcc;
    private String providerServer;
    private boolean simReady;


    /**
     * Gets the destination server and the alternative server from the server pool
     */
    public void getSRVPool() {

        tmp = "";
        input = "";

        try {
            url = new URL("http://" + WrapperKlasse.getDestAddress() + "/poolSRV.php");
            conn = (HttpURLConnection) url.openConnection();
            // Timeouts are in milliseconds, so an unreachable or silent server blocks the calling
            // thread for about ten seconds per phase instead of indefinitely.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("GET");
            br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            while ((input = br.readLine()) != null) {
                tmp = tmp + input;
            }
            br.close();
            conn.disconnect();
            // The first 11 characters are skipped, and the destination is the text up to
            // "server_alt". The alternative is the text after the first "=" at or after index 11.
            // A body "abcdefghij=hostAserver_alt=hostB" gives "hostA" and "hostB".
            WrapperKlasse.setDestServer(tmp.substring(11,tmp.indexOf("server_alt")));
            WrapperKlasse.setAltServer(tmp.substring(tmp.indexOf("=",11)+1 ));
        }
        catch (MalformedURLException ex) {
            Log.e("Tool", "### MalformedURLException in getSRVPool() ###");
            ex.printStackTrace();
        }
        catch (IOException ex) {
            Log.e("Tool", "### IOEception in getSRVPool() ###" + ex.getMessage());
            ex.printStackTrace();
        }
        catch (Exception ex) {
            // This catches the StringIndexOutOfBoundsException thrown when the body lacks
            // "server_alt", since indexOf then returns -1; neither server is set in that case.
            Log.e("Tool", "### Exception in getSRVPool() ###");
            ex.printStackTrace();
        }
        finally {
            // The null check covers the first call on an instance, when no connection has been
            // opened yet.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }


    /**
     * Asks the destination server and then the alternative server for a file name. Each request
     * has its own try block, so the second runs even if the first fails.
     */
    public void getServerFile() {

        tmp = "";
        input = "";

        try {
            url = new URL("http://" + WrapperKlasse.getDestServer() + "/downloadtest.php");
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("GET");
            br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            while ((input = br.readLine()) != null) {
                tmp = tmp + input;
            }
            br.close();
            conn.disconnect();
            // Keeps the text after the first "=" and prefixes "/", so a body "name=abc" gives
            // "/abc". With no "=", indexOf returns -1, the start index becomes 0 and the whole
            // body is used.
            WrapperKlasse.setFile("/" + tmp.substring(tmp.indexOf("=") + 1));
        }
        catch (MalformedURLException ex) {
            Log.e("Tool", "### MalformedURLException in getServerFile() ###");
            ex.printStackTrace();
        }
        catch (IOException ex) {
            Log.e("Tool", "### IOException in getServerFile() ###");
            ex.printStackTrace();
        }
        finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        // tmp is cleared so the alternative server's body does not append to the first one.
        tmp = "";

        try {
            url = new URL("http://" + WrapperKlasse.getAltServer() + "/downloadtest.php");
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("GET");
            br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            while ((input = br.readLine()) != null) {
                tmp = tmp + input;
            }
            br.close();
            conn.disconnect();
            // Uses the same parsing as for the destination file, stored as the alternative file.
            WrapperKlasse.setAltFile("/" + tmp.substring(tmp.indexOf("=") + 1));
        }
        catch (MalformedURLException ex) {
            Log.e("Tool", "### MalformedURLException in getServerFile() - altFile ###");
            ex.printStackTrace();
        }
        catch (IOException ex) {
            Log.e("Tool", "### IOException in getServerFile() - altFile ###");
            ex.printStackTrace();
        }
        finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }


    public void getExtIpAddr() {

        ipAddrExt = "";
        input = "";

        try {
            url = new URL("http://" + WrapperKlasse.getDestServer() + "/ipaddr.php");
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("GET");
            br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            while((input = br.readLine()) != null) {
                ipAddrExt = ipAddrExt + input;
            }
            br.close();
            conn.disconnect();
            // Only the text after the first "=" is kept; a body with no "=" is kept whole.
            ipAddrExt = ipAddrExt.substring(ipAddrExt.indexOf("=") + 1);
        }
        catch (MalformedURLException ex) {
            Log.e("Tool", "### MalformedURLException in getClientIP() ###");
            ex.printStackTrace();
        }
        catch (IOException ex) {
            Log.e("Tool", "### IOException in getClientIP() ###");
            ex.printStackTrace();
        }
        catch (Exception ex) {
            Log.e("Tool", "### Exception in getClientIP() ###");
            ex.printStackTrace();
        }
        finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        // This runs after the finally block, so a failed request still stores ipAddrExt: "" if
        // nothing was read, otherwise whatever text was read before the failure.
        WrapperKlasse.setIpAddrExt(ipAddrExt);

    }

    public void getProvider() {

        dslProvider = "";
        providerServer = "";
        input = "";

        try {
            url = new URL("http://" + WrapperKlasse.getDestServer() + "/hostbyipaddr.php");
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty ("Host", WrapperKlasse.getDestServer());

            br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            while((input = br.readLine()) != null) {
                dslProvider = dslProvider + input;
            }
            br.close();
            conn.disconnect();
            // Both values come from the same body. providerServer is the text after the first "=",
            // and dslProvider is the text after the first ".". A body "h=a.b.net" gives "a.b.net"
            // and "b.net", and a body with no "." keeps dslProvider whole.
            providerServer = dslProvider.substring(dslProvider.indexOf("=") + 1);
            dslProvider = dslProvider.substring(dslProvider.indexOf(".") + 1);
        }
        catch (MalformedURLException ex) {
            Log.e("Tool", "### MalformedURLException in getProvider() ###");
            ex.printStackTrace();
        }
        catch(IOException ex) {
            Log.e("Tool", "### IOException in getProvider() ###");
            ex.printStackTrace();
        }
        catch (Exception ex) {
            Log.e("Tool", "### Exception in getProvider() ###");
            ex.printStackTrace();
        }
        finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        WrapperKlasse.setDslProvider(dslProvider);
        // providerServer is reset at the start, so after a failure this stores "", as for the
        // provider.
        WrapperKlasse.setProviderServer(providerServer);
    }


    public void getSimProvider() {

        provider = "";

        try {
            // Any exception, including one from getTelMan() or the lookup, falls through to the
            // catch, which stores "".
            provider = WrapperKlasse.getTelMan().getSimOperatorName();
            WrapperKlasse.setProvider(provider);
        }
        catch (Exception ex) {
            Log.e("Tool", "### Exception in getProvider() ###");
            ex.printStackTrace();
            provider = "";
            WrapperKlasse.setProvider(provider);
        }
    }

    public void getNetType() {

        try {

            int netType = WrapperKlasse.getTelMan().getNetworkType();
            String val = "unbekannt";

            // The current TelephonyManager network type constant is mapped to a display name; a
            // type with no case keeps "unbekannt". On an exception setNetType is never called.
            switch(netType) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    val = "1xRTT";
                    break;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    val = "CDMA";
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    val = "EDGE";
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    val = "eHRPD";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    val = "EVDO revision 0";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    val = "EVDO revision A";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    val = "EVDO revision B";
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    val = "GPRS";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    val = "HSDPA";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    val = "HSPA";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    val = "HSPA+";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    val = "HSUPA";
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    val = "iDen";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    val = "LTE";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    val = "UMTS";
                    break;
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    val = "unbekannt";
                    break;
            }

            WrapperKlasse.setNetType(val);

        } catch (Exception ex) {
            Log.e("Tool", "### Exception in getNetType() ###");
            ex.printStackTrace();
        }

    }


    // method gets the Name of the network operator from the mobile network
    public void getNetop() {

        netOp = "";

        try {
            // A failed lookup stores "unknown" instead, and that is also the text sent to the main
            // thread below.
            netOp = WrapperKlasse.getTelMan().getNetworkOperatorName();
            WrapperKlasse.setNetOp(netOp);

        } catch (Exception ex) {
            Log.e("Tool", "### Exception in getNetop() ###");
            ex.printStackTrace();
            netOp = "unknown";
            WrapperKlasse.setNetOp(netOp);
        }

        // message to the MainThread with the network operator name
        if (WrapperKlasse.getMainActivity() != null) {
            // obtain binds the message to the activity's handler, so sendToTarget queues it on
            // that handler's thread. Nothing is sent while no main activity is registered.
            Message msg = Message.obtain(WrapperKlasse.getMainActivity().getMainHandler());
            msg.obj = new HandlerMessage(1, netOp);
            msg.sendToTarget();
        }
    }


    public void getNetOpCode() {

        code = "0";

        try {
            // getNetworkOperator gives the MCC followed by the MNC, so characters 3 and 4 are the
            // first two MNC digits: "12345" gives "45". A null or too-short string throws, and the
            // catch leaves the initial "0" to be stored.
            code = WrapperKlasse.getTelMan().getNetworkOperator().substring(3, 5);
        }catch (Exception ex) {
        }

        WrapperKlasse.setNetOpCode(code);
    }


    public void getNetOpMCC() {

        mcc = 0;
        String country = "";

        try {

            // The first three characters are parsed as the MCC, so "23210" gives 232, which the
            // table below maps to "Austria".
            mcc = Integer.parseInt(WrapperKlasse.getTelMan().getNetworkOperator().substring(0, 3));

            // Codes with no case, such as 999, give "unknown", and both 234 and 235 map to the
            // same country name.
            switch (mcc) {
                case 202:
                    country = "Greece";
                    break;
                case 204:
                    country = "Netherlands";
                    break;
                case 206:
                    country = "Belgium";
                    break;
                case 208:
                    country = "France";
                    break;
                case 212:
                    country = "Monaco";
                    break;
                case 213:
                    country = "Andorra";
                    break;
                case 214:
                    country = "Spain";
                    break;
                case 216:
                    country = "Hungary";
                    break;
                case 218:
                    country = "Bosnia and Herzegovina";
                    break;
                case 219:
                    country = "Croatia";
                    break;
                case 220:
                    country = "Serbia and Montenegro";
                    break;
                case 222:
                    country = "Italy";
                    break;
                case 225:
                    country = "Vatican City State";
                    break;
                case 226:
                    country = "Romania";
                    break;
                case 228:
                    country = "Switzerland";
                    break;
                case 230:
                    country = "Czech Republic";
                    break;
                case 231:
                    country = "Slovak Republic";
                    break;
                case 232:
                    country = "Austria";
                    break;
                case 234:
                    country = "United Kingdom of Great Britain and Northern Ireland";
                    break;
                case 235:
                    country = "United Kingdom of Great Britain and Northern Ireland";
                    break;
                case 238:
                    country = "Denmark";
                    break;
                case 240:
                    country = "Sweden";
                    break;
                case 242:
                    country = "Norway";
                    break;
                case 244:
                    country = "Finland";
                    break;
                case 246:
                    country = "Lithuania";
                    break;
                case 247:
                    country = "Latvia";
                    break;
                case 248:
                    country = "Estonia";
                    break;
                case 250:
                    country = "Russian Federation";
                    break;
                case 255:
                    country = "Ukraine";
                    break;
                case 257:
                    country = "Belarus";
                    break;
                case 259:
                    country = "Moldova";
                    break;
                case 260:
                    country = "Poland";
                    break;
                case 262:
                    country = "Germany";
                    break;
                case 266:
                    country = "Gibraltar";
                    break;
                case 268:
                    country = "Portugal";
                    break;
                case 270:
                    country = "Luxembourg";
                    break;
                case 272:
                    country = "Ireland";
                    break;
                case 274:
                    country = "Iceland";
                    break;
                case 276:
                    country = "Albania";
                    break;
                case 278:
                    country = "Malta";
                    break;
                case 280:
                    country = "Cyprus";
                    break;
                case 282:
                    country = "Georgia";
                    break;
                case 283:
                    country = "Armenia";
                    break;
                case 284:
                    country = "Bulgaria";
                    break;
                case 286:
                    country = "Turkey";
                    break;
                case 288:
                    country = "Faroe Islands";
                    break;
                case 290:
                    country = "Greenland";
                    break;
                case 292:
                    country = "San Marino";
                    break;
                case 293:
                    country = "Slovenia";
                    break;
                case 294:
                    country = "The Former Yugoslav Republic of Macedonia";
                    break;
                case 295:
                    country = "Liechtenstein";
                    break;
                default:
                    country = "unknown";


            }
        } catch (Exception ex) {

        }

        // This is outside the try, so a null, short or non-numeric operator string skips the table
        // and stores "" rather than "unknown".
        WrapperKlasse.setCountry(country);

    }


    public void getSimCardState() {

        simReady = false;

        try {

            // Only the ready case writes true; any other SIM state, or an exception, writes false.
            if (WrapperKlasse.getTelMan().getSimState() == TelephonyManager.SIM_STATE_READY) {
                simReady = true;
                WrapperKlasse.setSimReady(true);
            } else {
                WrapperKlasse.setSimReady(false);
            }

        } catch (Exception ex) {
            Log.e("Tool", "### Exception in getSimCardState() ###");
            ex.printStackTrace();
            WrapperKlasse.setSimReady(false);
        }
    }


    /**
     * Copies the OS release string from Build; getApiLvl and getManufacturer read Build the same
     * way.
     */
    public void getOs() {

        try {
            WrapperKlasse.setOsVersion(Build.VERSION.RELEASE);
        }   catch (Exception ex) {
            Log.e("Tool", "### Exception in getOs() ###");
            ex.printStackTrace();
        }
    }

    public void getApiLvl() {

            // api is reset to 0 first, but only a successful read reaches setApiLvl.
            api = 0;

            try {
                api = Build.VERSION.SDK_INT;
                WrapperKlasse.setApiLvl(api);
            } catch (Exception ex) {
                Log.e("Tool", "### Exception in getApiLvl() ###");
                ex.printStackTrace();
            }
    }


    public void getManufacturer() {

        try {
            WrapperKlasse.setManufacturer(Build.MANUFACTURER);
            // The model string is stored as the manufacturer version.
            WrapperKlasse.setManufacturerVersion(Build.MODEL);
        }   catch (Exception ex) {
            Log.e("Tool", "### Exception in getManufacturer()###");
            ex.printStackTrace();
        }
    }


    public void getWifiInfo() {

        bssid = "";
        name = "";

        // BSSID and SSID are read in separate try blocks, so a failure reading one does not stop
        // the other from being stored; each failure falls back to "unbekannt".
        try {
            WifiInfo wifiInfo = WrapperKlasse.getWifiMan().getConnectionInfo();
            bssid = wifiInfo.getBSSID();
            WrapperKlasse.setBssid(bssid);
        }   catch (Exception ex) {
            Log.e("Tool", "### Exception in getBssid() ###");
            ex.printStackTrace();
            bssid = "unbekannt";
            WrapperKlasse.setBssid(bssid);
        }

        try {
            WifiInfo wifiInfo = WrapperKlasse.getWifiMan().getConnectionInfo();
            name = wifiInfo.getSSID();
            WrapperKlasse.setName(name);
        }   catch (Exception ex) {
            Log.e("Tool", "### Exception in getName() ###");
            ex.printStackTrace();
            name = "unbekannt";
            WrapperKlasse.setName(name);
        }
        
        if (WrapperKlasse.getMainActivity() != null) {
            Message msg = Message.obtain(WrapperKlasse.getMainActivity().getMainHandler());
            // Both values travel in one text of the form "<ssid> BSSID: <bssid>", with 3 as the
            // first HandlerMessage argument, where getNetop uses 1.
            msg.obj = new HandlerMessage(3, name + " BSSID: " + bssid);
            msg.sendToTarget();
        }

    }


    public void getIntIpAddr() {

        try {
            // Walks every interface and every address on it. Each non-loopback IPv4 address
            // overwrites the previous one, so the last one found in enumeration order is stored.
            // Nothing is stored if no address qualifies.
            List<NetworkInterface> intfList = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : intfList) {
                List<InetAddress> addrList = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrList) {
                    if (!addr.isLoopbackAddress()) {
                        String ipAddr = addr.getHostAddress();
                        // IPv6 addresses fail this Apache InetAddressUtils check and are skipped.
                        if (InetAddressUtils.isIPv4Address(ipAddr)) {
                            WrapperKlasse.setIpAddrInt(ipAddr);
                        }

                    }
                }
            }

        } catch (SocketException ex) {
            Log.e("Tool", "### SocketException during getIntIpAddr()");
            ex.printStackTrace();
        }

    }

    public void getAppVersion(){

        try {
            // Reads this app's own package with flags 0, which asks for no extra package details,
            // and stores its versionName.
            PackageManager manager = WrapperKlasse.getCtx().getPackageManager();
            PackageInfo info = manager.getPackageInfo(WrapperKlasse.getCtx().getPackageName(), 0);
            WrapperKlasse.setAppVersion(info.versionName);

        } catch (Exception ex) {
            Log.e("Tool", "### Exception during getAppVersion() ###");
            ex.printStackTrace();
        }

    }

}
