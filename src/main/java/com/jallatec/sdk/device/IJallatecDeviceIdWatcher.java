package com.jallatec.sdk.device;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Callback for device ID changes. Codes follow HTTP status meanings: 200 success, 400 bad
 * parameters, 500 internal error. jallatecId may be null, so callers must handle null.
 */
public interface IJallatecDeviceIdWatcher {

    /**
     * 用于annotation注释返回值
     */
    @IntDef({IJallatecDeviceIdWatcher.CODE_SUCCESS, IJallatecDeviceIdWatcher.CODE_ERROR_PARAMS,
            IJallatecDeviceIdWatcher.CODE_ERROR_INTERNAL})
    @Retention(RetentionPolicy.SOURCE)
    @interface Code {
    }

    /**
     * Action string that is broadcast to indicate that
     * the jallatecId has been changed
     **/
    public static final String ACTION_GKUI_ECARXID_CHANGED = "jallatec.intent.action.ECARXID_CHANGED";

    /**
     * 请求返回成功
     */
    public static final int CODE_SUCCESS = 200;

    /**
     * 请求参数错误
     */
    public static final int CODE_ERROR_PARAMS = 400;

    /**
     * 内部错误，和http5xx原因类似
     */
    public static final int CODE_ERROR_INTERNAL = 500;

    /**
     * 由于设备ID更新，触发该事件
     *
     * @param jallatecId 返回值可能为null
     * @param code    @Code
     */
    void onChanged(String jallatecId, @Code int code);
}
