/*
 * Groups the Wi-Fi Direct events a listener handles: P2P enabled state, discovered peers,
 * disconnection, device changes and connection info, plus channel loss inherited from
 * ChannelListener.
 */
package cn.renlario.aonicardv.wifip2p;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import java.util.Collection;

public interface WifiP2pCallback extends WifiP2pManager.ChannelListener {
    void onWifiP2pStateChanged(boolean enabled);
    void onPeersAvailable(Collection<WifiP2pDevice> peers);
    void onDisconnected();
    void onDeviceChanged(WifiP2pDevice device);
    void onConnectionInfoAvailable(WifiP2pInfo info);
}
