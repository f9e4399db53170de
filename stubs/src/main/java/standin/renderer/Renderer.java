/*
 * Acts as a media renderer for tests in one process: the HTTP handler passes control requests to
 * control(), which updates the shared uri and state under the object lock, and the getters read
 * them back under the same lock.
 */
package standin.renderer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for a UPnP media renderer on the network (a device, not rebuilt here): it serves its
 * device description and answers the AVTransport SOAP actions, keeping the URI and the transport
 * state it is given. It answers SSDP M-SEARCH on the multicast group where that reaches it, and
 * announce() and byebye() send its NOTIFY both to the group and straight to this machine's port
 * 1900, where multicast does not reach the control point.
 */
public class Renderer {

    public static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
    private static final String GROUP = "239.255.255.250";

    private final String friendlyName;
    private final boolean avTransport;
    private final String udn = "uuid:" + UUID.randomUUID();
    private final HttpServer http;
    private MulticastSocket ssdp;
    private final List<String> actions = new ArrayList<>();
    private String uri = "";
    private String state = "NO_MEDIA_PRESENT";
    private long playingSince;

    public Renderer(String friendlyName, boolean avTransport) throws IOException {
        this.friendlyName = friendlyName;
        this.avTransport = avTransport;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
        try {
            ssdp = new MulticastSocket(new InetSocketAddress(GROUP, 1900));
            ssdp.joinGroup(InetAddress.getByName(GROUP));
            Thread listener = new Thread(this::answerSearches, "renderer-ssdp");
            listener.setDaemon(true);
            listener.start();
        } catch (IOException e) {
            ssdp = null; // no multicast here: announce() reaches the control point directly
        }
    }

    public String getLocation() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/description.xml";
    }

    public synchronized List<String> actions() {
        return new ArrayList<>(actions);
    }

    public synchronized String uri() {
        return uri;
    }

    public synchronized String state() {
        return state;
    }

    public void announce() throws IOException {
        notify("ssdp:alive");
    }

    public void byebye() throws IOException {
        notify("ssdp:byebye");
    }

    public void stop() {
        http.stop(0);
        if (ssdp != null) {
            ssdp.close();
        }
    }

    private void notify(String nts) throws IOException {
        String message = "NOTIFY * HTTP/1.1\r\nHOST: " + GROUP + ":1900\r\nCACHE-CONTROL: max-age=1800\r\nLOCATION: " + getLocation()
                + "\r\nNT: urn:schemas-upnp-org:device:MediaRenderer:1\r\nNTS: " + nts + "\r\nUSN: " + udn + "\r\n\r\n";
        byte[] bytes = message.getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket out = new DatagramSocket()) {
            out.send(new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), 1900));
            try {
                out.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName(GROUP), 1900));
            } catch (IOException e) {
                // no route for multicast: the direct copy is enough on this machine
            }
        }
    }

    private void answerSearches() {
        byte[] buf = new byte[2048];
        while (!ssdp.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                ssdp.receive(in);
                String request = new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8);
                // Every M-SEARCH gets a reply whatever its ST header asks for, and without waiting
                // out its MX delay, unlike a UPnP device, which answers only matching search
                // targets.
                if (request.startsWith("M-SEARCH")) {
                    String reply = "HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: " + getLocation()
                            + "\r\nST: urn:schemas-upnp-org:device:MediaRenderer:1\r\nUSN: " + udn + "\r\n\r\n";
                    byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
                    try (DatagramSocket out = new DatagramSocket()) {
                        out.send(new DatagramPacket(bytes, bytes.length, in.getSocketAddress()));
                    }
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body;
        if (path.equals("/description.xml")) {
            body = description();
        } else if (avTransport && path.equals("/control/AVTransport") && "POST".equals(exchange.getRequestMethod())) {
            String soapAction = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPACTION")).replace("\"", "");
            String action = soapAction.substring(soapAction.indexOf('#') + 1);
            body = control(action, arguments(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        } else {
            // The SCPD, icon and event URLs listed in the description all end here with 404,
            // whereas a real renderer serves them.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
        exchange.sendResponseHeaders(body.contains("<s:Fault>") ? 500 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String description() {
        // Only AVTransport is listed, and no service at all when avTransport is false, while a
        // UPnP MediaRenderer also carries RenderingControl and ConnectionManager services.
        String service = !avTransport ? "" : "<service><serviceType>" + AV_TRANSPORT + "</serviceType>"
                + "<serviceId>urn:upnp-org:serviceId:AVTransport</serviceId><SCPDURL>/AVTransport.xml</SCPDURL>"
                + "<controlURL>/control/AVTransport</controlURL><eventSubURL>/event/AVTransport</eventSubURL></service>";
        return "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><specVersion><major>1</major><minor>0</minor></specVersion>"
                + "<device><deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType><friendlyName>" + friendlyName + "</friendlyName>"
                + "<manufacturer>Stand-in</manufacturer><modelName>Renderer</modelName><UDN>" + udn + "</UDN>"
                + "<iconList><icon><mimetype>image/png</mimetype><width>48</width><height>48</height><depth>24</depth><url>/icons/48.png</url></icon>"
                + "<icon><mimetype>image/jpeg</mimetype><width>120</width><height>120</height><depth>24</depth><url>/icons/120.jpg</url></icon></iconList>"
                + "<serviceList>" + service + "</serviceList></device></root>";
    }

    private static Map<String, String> arguments(String body) {
        Map<String, String> args = new LinkedHashMap<>();
        Matcher m = Pattern.compile("<(\\w+)>([^<]*)</\\1>").matcher(body);
        while (m.find()) {
            args.put(m.group(1), m.group(2).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                    .replace("&apos;", "'").replace("&amp;", "&"));
        }
        return args;
    }

    private synchronized String control(String action, Map<String, String> args) {
        actions.add(action);
        String out = "";
        // InstanceID and every argument but CurrentURI are ignored, and any action besides these
        // five gets fault 401, although AVTransport also requires actions such as Seek and
        // GetMediaInfo.
        switch (action) {
            case "SetAVTransportURI":
                uri = args.getOrDefault("CurrentURI", "");
                state = "STOPPED";
                break;
            case "Play":
                if (uri.isEmpty()) {
                    return fault("701", "Transition not available");
                }
                state = "PLAYING";
                playingSince = System.currentTimeMillis();
                break;
            case "Stop":
                state = uri.isEmpty() ? state : "STOPPED";
                break;
            case "GetTransportInfo":
                out = "<CurrentTransportState>" + state + "</CurrentTransportState><CurrentTransportStatus>OK</CurrentTransportStatus><CurrentSpeed>1</CurrentSpeed>";
                break;
            case "GetPositionInfo": {
                long seconds = "PLAYING".equals(state) ? (System.currentTimeMillis() - playingSince) / 1000 : 0;
                String time = String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
                out = "<Track>" + (uri.isEmpty() ? 0 : 1) + "</Track><TrackDuration>NOT_IMPLEMENTED</TrackDuration><TrackMetaData></TrackMetaData>"
                        + "<TrackURI>" + uri.replace("&", "&amp;").replace("<", "&lt;") + "</TrackURI><RelTime>" + time + "</RelTime><AbsTime>" + time
                        + "</AbsTime><RelCount>2147483647</RelCount><AbsCount>2147483647</AbsCount>";
                break;
            }
            default:
                return fault("401", "Invalid Action");
        }
        return envelope("<u:" + action + "Response xmlns:u=\"" + AV_TRANSPORT + "\">" + out + "</u:" + action + "Response>");
    }

    private static String fault(String code, String description) {
        return envelope("<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail><UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\">"
                + "<errorCode>" + code + "</errorCode><errorDescription>" + description + "</errorDescription></UPnPError></detail></s:Fault>");
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>"
                + body + "</s:Body></s:Envelope>";
    }
}
