// Stand-in for the head-unit SDK's driving/entertainment state data
// (com.jallatec.sdk.device.drivefunstate.IDrivingJoyLimit; the vendor SDK is served by no registry
// here): IDeviceState returns it; the app reads none of its members.
package com.jallatec.sdk.device.drivefunstate;

public interface IDrivingJoyLimit {
}
