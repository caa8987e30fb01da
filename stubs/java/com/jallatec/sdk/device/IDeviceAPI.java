// Stand-in for the head-unit SDK's device interface (com.jallatec.sdk.device.IDeviceAPI; the vendor
// SDK is served by no registry here): only the initialisation the app calls.
package com.jallatec.sdk.device;

import android.content.Context;

public interface IDeviceAPI {

    /** Answers through the callback whether the device API is ready. */
    void init(Context context, InitCallback callback);

    interface InitCallback {
        void onInit(boolean success);
    }
}
