package app.ssdp.packet;

import java.net.DatagramPacket;

/**
 * Recognises replies to an M-SEARCH request.
 */
public class SsdpResponseMatcher {
    /**
     * Matches only this exact status line. Any other status or HTTP version gives false.
     */
    public static boolean isSearchResponse(DatagramPacket p) {
        return "HTTP/1.1 200 OK".equals(SsdpHeaders.firstLine(p));
    }
}
