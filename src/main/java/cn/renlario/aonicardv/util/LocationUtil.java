/*
 * Reports whether GPS or network location is enabled, asking the system LocationManager about each
 * provider.
 */
package cn.renlario.aonicardv.util;

import android.content.Context;
import android.location.LocationManager;

public class LocationUtil {

    //判断定位是否已打开（GPS或者网络）
    public static final boolean isLocationEnabled(Context context){
        LocationManager locationManager = (LocationManager)
                context.getSystemService(Context.LOCATION_SERVICE);
        boolean isGps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetWork = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // One enabled provider is enough to return true.
        return isGps||isNetWork;

    }
}
