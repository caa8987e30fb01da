/*
 * Wraps WifiManager and ConnectivityManager in one process-wide instance. It reads the current
 * Wi-Fi network name, checks whether that name equals a given SSID, switches Wi-Fi off and tests
 * whether a host answers ping. Both managers come from the application context, so the instance
 * does not keep the caller's Context. pingHost runs on its own thread and reports to the listener
 * from that thread.
 */
package cn.renlario.aonicardv.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import cn.renlario.aonicardv.i.listener.ResultListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class WifiConnectionManager {
    private WifiManager wifiManager;
    private ConnectivityManager connectivityManager;

    private static WifiConnectionManager instance;

    public static WifiConnectionManager getInstance(Context context) {
        // The instance is created on the first call and then reused; contexts passed in on later
        // calls are ignored.
        if (instance == null) {
            synchronized (WifiConnectionManager.class) {
                instance = new WifiConnectionManager(context);
            }
        }
        return instance;
    }

    private WifiConnectionManager(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiManager.getConnectionInfo();
    }

    public void disableWifi() {
        if (wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        }
    }

    public String getWifiExtraInfo() {
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetworkInfo == null) return null;

        String extraInfo = wifiNetworkInfo.getExtraInfo();
        if (StringUtil.isEmpty(extraInfo)) return null;
        // The extra info may hold the network name in double quotes; they are stripped so it
        // compares equal to a bare SSID.
        if (extraInfo.contains("\"")) {
            extraInfo = extraInfo.replace("\"", "");
        }
        return extraInfo;
    }

    public String getWifiSsid() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) return null;

        String ssid = wifiInfo.getSSID();
        // WifiInfo.getSSID wraps a UTF-8 SSID in double quotes; removing them gives the bare name.
        return ssid.replace("\"", "");
    }

    /**
     * The SSID from WifiManager is tried first, and only if it is empty does the connectivity
     * extra info decide; when both are empty, the result is false.
     */
    public boolean isConnectedTo(String ssid) {
        String wifiSsid = getWifiSsid();
        if (!StringUtil.isEmpty(wifiSsid)) {
            return wifiSsid.equals(ssid);
        }

        String wifiExtraInfo = getWifiExtraInfo();
        if (!StringUtil.isEmpty(wifiExtraInfo)) {
            return wifiExtraInfo.equals(ssid);
        }

        return false;
    }

    public boolean isWifiEnabled() {
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    public void pingHost(final String hostName, final ResultListener listener) {
        if (listener == null) {
            return;
        }

        new Thread(() -> {
            String result = null;
            try {
                // ping sends 3 echo requests and stops after at most 30 seconds; hostName is
                // appended to the command as given.
                Process process = Runtime.getRuntime().exec("ping -c 3 -w 30 " + hostName);
                InputStream input = process.getInputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(input));
                // 获得信息的结果
                StringBuffer stringBuffer = new StringBuffer();
                String content = "";
                // Output is read to the end before waitFor, so the child process cannot stall on a
                // full output pipe.
                while ((content = in.readLine()) != null) {
                    stringBuffer.append(content);
                }
                Log.i("llcTest", "result content : " + stringBuffer.toString());
                // ping的状态
                int status = process.waitFor();
                Log.i("llcTest", "result status : " + status);
                // Exit status 0 means ping got at least one reply. Any other status, or an IO or
                // interrupt error, goes to onFail with a short message.
                if (status == 0) {
                    result = "successful~";
                    listener.onSuccess();
                } else {
                    result = "failed~ cannot reach the IP address";
                    listener.onFail("failed~ cannot reach the IP address");
                }
            } catch (IOException e) {
                result = "failed~ IOException";
                listener.onFail("failed~ IOException");
            } catch (InterruptedException e) {
                result = "failed~ InterruptedException";
                listener.onFail("failed~ InterruptedException");
            } finally {
                Log.i("llcTest", "result = " + result);
            }
        }).start();
    }
}
