/*
 * Classifies SSDP packets: NOTIFY by an exact start line, and alive, update or byebye by an exact,
 * case-sensitive match on the NTS header value.
 */
package app.ssdp.packet;

import java.net.DatagramPacket;

public class SsdpMessageTypes {

    public static boolean isAlive(DatagramPacket p) {
        return "ssdp:alive".equals(SsdpHeaders.header(p, "NTS"));
    }

    public static boolean isUpdate(DatagramPacket p) {
        return "ssdp:update".equals(SsdpHeaders.header(p, "NTS"));
    }

    public static boolean isByeBye(DatagramPacket p) {
        return "ssdp:byebye".equals(SsdpHeaders.header(p, "NTS"));
    }

    public static boolean isNotify(DatagramPacket p) {
        return "NOTIFY * HTTP/1.1".equals(SsdpHeaders.firstLine(p));
    }
}
