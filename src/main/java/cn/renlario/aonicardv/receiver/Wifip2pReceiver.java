/*
 * Turns each Wi-Fi P2P system broadcast into a call on the WifiP2pCallback given at construction.
 * onReceive first maps the action to a small type code and then dispatches on it. State changes
 * and this-device changes are answered straight from intent extras. Peer and connection changes go
 * back to the WifiP2pManager on the stored channel, and the callback is reached later from a
 * listener. Actions other than the four P2P ones produce no callback.
 */
package cn.renlario.aonicardv.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

import cn.renlario.aonicardv.wifip2p.WifiP2pCallback;

/**
 * Forwards Wi-Fi P2P broadcasts to the callback. The callback, manager and channel are given to
 * the constructor, since every branch uses them without a null check.
 */
public class Wifip2pReceiver extends BroadcastReceiver {

    private WifiP2pManager wifiP2pManager;
    private WifiP2pManager.Channel channel;
    private WifiP2pCallback callback;

    public Wifip2pReceiver(WifiP2pManager wifiP2pManager, WifiP2pManager.Channel channel, WifiP2pCallback callback) {
        this.wifiP2pManager = wifiP2pManager;
        this.channel = channel;
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("Wifip2pReceiver", "接收到广播： " + intent.getAction());
        String action = intent.getAction();
        // The state extra is read for every broadcast, but only the state-changed branch uses it;
        // it is -1 when absent.
        int p2pState = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
        int type = -1;
        // Actions are first mapped to codes 0 to 3; any other action leaves type at -1, which
        // matches no case below, so nothing is called.
        switch (action) {
            case WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION:
                type = 0;
                break;
            case WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION:
                type = 1;
                break;
            case WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION:
                type = 2;
                break;
            case WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION:
                type = 3;
                break;
        }
        switch (type) {
            case 0: // WifiP2p是否打开
                // Only WIFI_P2P_STATE_ENABLED reports true; disabled, the -1 default and any other
                // value report false.
                if (p2pState == WifiP2pManager.WIFI_P2P_STATE_ENABLED){
                    callback.onWifiP2pStateChanged(true);
                }else{
                    callback.onWifiP2pStateChanged(false);
                }
                break;
            case 1: // 当该广播接收者接收到对等点列表发生变化的广播时
                // The peer list is not in the intent; requestPeers fetches it asynchronously, and
                // the callback gets the device collection when the listener fires, after onReceive
                // has returned.
                wifiP2pManager.requestPeers(channel, new WifiP2pManager.PeerListListener() {
                    @Override
                    public void onPeersAvailable(WifiP2pDeviceList peers) {
                        callback.onPeersAvailable(peers.getDeviceList());
                    }
                });
                break;
            case 2:
                // 该应用程序的WiFi状态发生变化，通过获取NetworkInfo对象，
                // 可以判断出您的设备是否已连接到另一个WiFi节点
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                // When connected, group details come from requestConnectionInfo, again through an
                // asynchronous listener; any other network state is reported as a disconnect at
                // once.
                if(networkInfo.isConnected()){
                    wifiP2pManager.requestConnectionInfo(channel, new WifiP2pManager.ConnectionInfoListener() {
                        @Override
                        public void onConnectionInfoAvailable(WifiP2pInfo info) {
                            callback.onConnectionInfoAvailable(info);
                        }
                    });
                } else {
                    callback.onDisconnected();
                }
                break;
            case 3: // 通过这个方法，您将知道这个设备的详细信息改变了
                // This extra describes this phone's own P2P device, not a peer.
                WifiP2pDevice wifiP2pDevice = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
                callback.onDeviceChanged(wifiP2pDevice);
                break;
        }
    }
}
