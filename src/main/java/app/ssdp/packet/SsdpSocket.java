/*
 * Wraps one multicast socket for SSDP: the constructor joins the group, receive returns one
 * datagram, and send multicasts a text message to the group.
 */
package app.ssdp.packet;

import app.dlna.util.DlnaNetworkUtil;
import com.jalnelin.core.util.AppLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.net.SocketException;

/**
 * Multicast socket on port 1900 that joins the SSDP group 239.255.255.250:1900,
 * on the interface found by DlnaNetworkUtil or else on the one of the local
 * host address.
 */
public class SsdpSocket {

    private String tag = SsdpSocket.class.getSimpleName();
    SocketAddress group;
    NetworkInterface networkInterface;
    MulticastSocket socket;

    public SsdpSocket() throws IOException {
        // getLocalHost may throw UnknownHostException, an IOException that propagates out of the
        // constructor.
        InetAddress inetAddress = InetAddress.getLocalHost();

        group = new InetSocketAddress("239.255.255.250", 1900);

        networkInterface = DlnaNetworkUtil.findWlanInterface();

        if (networkInterface == null) {
            networkInterface = NetworkInterface.getByInetAddress(inetAddress);
        }

        // Binding to port 1900 lets the socket receive group notifications as well as replies to
        // its own searches.
        socket = new MulticastSocket(1900);
        // In this API, true asks to disable loopback of the socket's own multicast sends.
        socket.setLoopbackMode(true);
        try {
            socket.joinGroup(group, networkInterface);
        } catch (IOException e) {
            // The socket is closed before rethrowing so the port is released.
            socket.close();
            throw e;
        }
    }

    public DatagramPacket receive() throws IOException {
        // Each call uses a fresh 1024-byte buffer, and any datagram longer than that is cut to the
        // buffer size.
        final byte[] buf = new byte[1024];
        DatagramPacket recv = new DatagramPacket(buf, buf.length);
        socket.receive(recv);
        return recv;
    }

    public void send(final String message) {
        DatagramPacket sendUDP = new DatagramPacket(message.getBytes(), message.length(), group);
        try {
            socket.send(sendUDP);
        } catch (SocketException e) {
            // Send failures are only logged; the caller is not told.
            AppLog.error(tag, e.getLocalizedMessage());
        } catch (IOException e) {
            AppLog.error(tag, e.getLocalizedMessage());
        }
    }
}
