/*
 * Produces sockets tied to one Android Network, so their traffic goes over that network even when
 * another network is the default. Only the no-argument createSocket performs the binding;
 * RetrofitFactory.bindNetwork installs this factory in the OkHttp client.
 */
package cn.renlario.aonicardv.net;

import android.net.Network;
import android.os.Build;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.SocketFactory;

public class BoundSocketFactory extends SocketFactory {

    private Network network;

    public BoundSocketFactory(Network network) {
        this.network = network;
    }

    @Override
    public Socket createSocket() throws IOException {
        Socket socket = new Socket();
        try {
            // Binding runs only on API levels above M and with a non-null network; otherwise a
            // plain unbound socket is returned.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && network!=null) {
                network.bindSocket(socket);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return socket;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return null;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        return null;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return null;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return null;
    }
}
