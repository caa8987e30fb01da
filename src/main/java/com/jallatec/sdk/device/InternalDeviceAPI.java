package com.jallatec.sdk.device;

import android.content.ComponentName;

import java.util.List;

/**
 * Extends IDeviceAPI with internal identifiers and typed key lookups. A missing key yields null,
 * 0, 0.0 or false, so a stored zero or false looks the same as a missing key.
 */
public interface InternalDeviceAPI extends IDeviceAPI {

    String getXDSN();

    String getProjectCode();

    String getVIN();

    /**
     * @param key
     * @return if not find, it return null
     */
    String getStringValue(String key);

    /**
     * @param key
     * @return if not find, it return 0
     */
    int getIntValue(String key);

    /**
     * @param key
     * @return if not find, it return 0
     */
    double getDoubleValue(String key);

    /**
     * @param key
     * @return if not find, it return false
     */
    boolean getBooleanValue(String key);

    /**
     * @param key
     * @return if not find, it return 0
     */
    long getLongValue(String key);

    String getDVRID();

    String getICCID();

    String getIHUID();

    /**
     * @return the supported ComponentNames
     */
    List<ComponentName> getSupportedComponents();

    /**
     * 仅供内部使用
     */
    @Deprecated
    void attachJallatecIdWatcher(IJallatecDeviceIdWatcher watcher);

    /**
     * 仅供内部使用
     */
    @Deprecated
    void dettachJallatecIdWatcher();

}
