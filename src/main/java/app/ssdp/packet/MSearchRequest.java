/*
 * Builds the text of an SSDP M-SEARCH request. The target is written as a raw line, so callers
 * pass the whole "ST:" header.
 */
package app.ssdp.packet;

public class MSearchRequest {
    String searchTarget;
    int mx = 3;

    public MSearchRequest(String st) {
        this.searchTarget = st;
    }

    @Override
    public String toString() {
        String mxH = "MX:" + mx;
        String req = "M-SEARCH * HTTP/1.1\r\n";
        String host = "Host:239.255.255.250:1900\r\n";
        String man = "Man:\"ssdp:discover\"\r\n";
        return req + host + man + searchTarget + "\r\n" + mxH + "\r\n\r\n";
    }
}
