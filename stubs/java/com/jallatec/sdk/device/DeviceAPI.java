// Stand-in for the head-unit SDK's entry point (com.jallatec.sdk.device.DeviceAPI; the vendor SDK
// is served by no registry here): one instance per process. A phone has no head-unit service to
// bind, so there is nothing to wait for and init answers ready at once.
package com.jallatec.sdk.device;

import android.content.Context;

public class DeviceAPI implements IDeviceAPI {

    private static DeviceAPI instance;

    private DeviceAPI() {
    }

    public static synchronized DeviceAPI get(Context context) {
        if (instance == null) {
            instance = new DeviceAPI();
        }
        return instance;
    }

    @Override
    public void init(Context context, InitCallback callback) {
        callback.onInit(true);
    }
}
