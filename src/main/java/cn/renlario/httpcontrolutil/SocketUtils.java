/*
 * Binds sockets to one of two Android networks, a mobile one and a Wi-Fi one, which callers first
 * store in shared static fields through the setters. Each public bind method picks its field and
 * passes it to a private overload that takes either a Socket or a raw integer descriptor. Both
 * overloads return 0 once the network's bindSocket succeeds. They return -1 when the network is
 * unset, the device is below API level 23 (M), or the bind throws. A separate helper closes a
 * batch of Closeables.
 */
package cn.renlario.httpcontrolutil;

import android.net.Network;
import android.os.Build;
import android.util.Log;

import java.io.Closeable;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;

public class SocketUtils {

    private static String TAG = SocketUtils.class.getSimpleName();

    /**
     * These stay null until the setters run, so a bind call made before then returns -1 without
     * touching the socket.
     */
    public static Network mobileNetwork;
    public static Network wifiNetwork;

    private static int bindSocketToNetwork(Socket socket, Network net) {
        if (net == null)
            return -1;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return -1;
        }

        try {
            net.bindSocket(socket);
        } catch(Exception e) {
            Log.e(TAG, "--------------------------------failed to bind Socket to Net error is :" + e.getMessage());
            return -1;
        }
        return 0;
    }

    private static int bindSocketToNetwork(int socketfd, Network net) {
        if (net == null)
            return -1;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return -1;
        }
        Log.d(TAG, "start bindSocketToNetwork");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //获取FileDescriptor对象
            FileDescriptor fd = new FileDescriptor();
            Field field = null;
            try {
                // Network.bindSocket needs a FileDescriptor, so the integer is written into a new
                // FileDescriptor's private descriptor field by reflection; if that field is absent
                // or inaccessible, the exception is caught and -1 is returned.
                field = FileDescriptor.class.getDeclaredField("descriptor");
                field.setAccessible(true);
                //通过反射设置socketfd
                field.setInt(fd, socketfd);
                net.bindSocket(fd);
                Log.d(TAG, "bindSocketToNetwork success: network"+net +"+socketfd"+socketfd);
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
        return 0;
    }

    public static int bindSocketToMobileNetwork(Socket socket) {
        return bindSocketToNetwork(socket, mobileNetwork);
    }

    public static int bindSocketToMobileNetwork(int socketfd) {
        return bindSocketToNetwork(socketfd, mobileNetwork);
    }

    public static int bindSocketToWifiNetwork(Socket socket) {
        return bindSocketToNetwork(socket, wifiNetwork);
    }

    public static int bindSocketToWifiNetwork(int socketfd) {
        return bindSocketToNetwork(socketfd, wifiNetwork);
    }

    public static void closeResources(Closeable... closeables) {
        // Elements are closed in order, and an IOException from one is ignored so the rest still
        // get closed.
        for (Closeable closeable : closeables) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    public static void setMobileNetWork(Network mobileNetwork) {
        SocketUtils.mobileNetwork = mobileNetwork;
    }
    public static void setWifiNetwork(Network wifiNetwork) {
        SocketUtils.wifiNetwork = wifiNetwork;
    }

}
