package com.jallatec.sdk.device.drivefunstate;

/**
 * Device State接口
 * 1.IDrivingJoyLimit getDrivingJoyLimit()    获取车机的驾驶态和娱乐态的数据，该接口是同步接口
 */
public interface IDeviceState {

    /**
     * 获取车机的驾驶态和娱乐态的数据
     * @return IDrivingJoyLimit    返回null时，表明客户端获取数据失败
     */
    IDrivingJoyLimit getDrivingJoyLimit();
}
