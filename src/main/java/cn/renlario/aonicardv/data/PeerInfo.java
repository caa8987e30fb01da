/*
 * Carries one peer's connection details in public mutable fields: whether the link is Wi-Fi
 * Direct, the device name, its IP as text and whether it is the receiving side.
 */
package cn.renlario.aonicardv.data;

public class PeerInfo {

    /**
     * {@code true}：WifiDirect连接
     */
    public boolean wifiP2p;
    /**
     * 设备名称
     */
    public String deviceName;
    /**
     * 设备IP
     */
    public String deviceIp;

    /**
     * 设备是否为接收端
     */
    public boolean receiver;

    public PeerInfo(boolean wifiP2p, String deviceName, String deviceIp, boolean receiver) {
        this.wifiP2p = wifiP2p;
        this.deviceName = deviceName;
        this.deviceIp = deviceIp;
        this.receiver = receiver;
    }

    @Override
    public String toString() {
        // Builds debug text under the label UpdateWifiName, e.g. UpdateWifiName{isWifiP2P=true,
        // devicesName='cam', deviceIp='x', isReceiver='false'}.
        return "UpdateWifiName{" + "isWifiP2P=" + wifiP2p + ", devicesName='" + deviceName + '\'' + ", deviceIp='" + deviceIp + '\'' + ", isReceiver='" + receiver + '\'' + '}';
    }
}
