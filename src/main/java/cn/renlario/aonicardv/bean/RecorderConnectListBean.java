/*
 * Holds one entry of a recorder connection list: Wi-Fi SSID, model, Wi-Fi password and whether the
 * entry is last. setProductImage reads none of these fields and only forwards its arguments to
 * ColorResUtils.
 */
package cn.renlario.aonicardv.bean;

import android.widget.TextView;

import cn.renlario.aonicardv.util.ColorResUtils;

/**
 * RecorderConnectList的bean类
 */
public class RecorderConnectListBean {
    private String  wifiSSID;
    private String  model;
    private String  wifiPassword;
    /**
     * Set by the constructor and setLast; only read back through isLast().
     */
    private boolean isLast; // 是否为最后一个
    /**
     * The password comes last among the arguments, after isLast, unlike the field order.
     */
    public RecorderConnectListBean(String wifiSSID, String model, boolean isLast,String wifiPassword){
        this.wifiSSID = wifiSSID;
        this.wifiPassword = wifiPassword;
        this.model = model;
        this.isLast = isLast;
    }

    public boolean isLast() {
        return isLast;
    }

    public String getModel() {
        return model;
    }

    public String getWifiPassword() {
        return wifiPassword;
    }

    public String getWifiSSID() {
        return wifiSSID;
    }

    public void setLast(boolean last) {
        isLast = last;
    }
    // 切换产品图片
    public void setProductImage(TextView tv,boolean isLast){
        // Uses the isLast parameter, not the field, so callers must pass the flag they want
        // applied.
        ColorResUtils.applyTextColor(2,tv,isLast);
    }
    public void setWifiPassword(String wifiPassword) {
        this.wifiPassword = wifiPassword;
    }

    @Override
    public String toString() {
        // The password is printed as plain text.
        return "RecorderConnectListBean{" +
                "wifiSSID='" + wifiSSID + '\'' +
                ", model='" + model + '\'' +
                ", isLast=" + isLast +
                ", wifiPassword='" + wifiPassword + '\'' +
                '}';
    }
}
