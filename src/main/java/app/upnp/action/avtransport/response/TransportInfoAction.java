/*
 * Requests GetTransportInfo from a device's AVTransport service and extracts CurrentTransportState
 * from the SOAP reply. handleResponse passes the body to a namespace-aware pull parser, whose
 * recursive walk descends through Body and GetTransportInfoResponse and stores the state text. The
 * object is then handed to the subclass's onTransportInfo. An enabled flag kept in this class
 * decides whether a newer conflicting action can remove it from the queue.
 */
package app.upnp.action.avtransport.response;

import app.ssdp.device.UpnpMediaDevice;
import app.ssdp.device.UpnpServiceImpl;
import app.dlna.device.XmlParseHelper;
import app.upnp.action.UpnpAction;
import com.jalnelin.core.util.AppLog;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

abstract public class TransportInfoAction extends UpnpAction {

    private String tag = getActionName();
    private UpnpMediaDevice device;
    private UpnpServiceImpl service;

    private String currentTransportState;
    /**
     * Separate from the base class's private flag; nothing in this class changes it.
     */
    private boolean enabled = true;

    public TransportInfoAction(UpnpMediaDevice device) {
        this.device = device;
        this.service = device.findService("AVTransport");
    }

    @Override
    protected UpnpServiceImpl getService() {
        return this.service;
    }

    @Override
    protected UpnpMediaDevice getDevice() {
        return this.device;
    }

    @Override
    protected HashMap<String, String> getArguments() {
        HashMap<String, String> arguments = new HashMap<>();
        arguments.put("InstanceID", "0");
        return arguments;
    }

    @Override
    protected String getActionName() {
        return "GetTransportInfo";
    }

    abstract public void onTransportInfo(TransportInfoAction action);

    @Override
    protected void handleResponse(String response) {
        super.handleResponse(response);

        // A null or empty body is not parsed, and onTransportInfo is not called for it.
        if (response != null && response.length() > 0) {
            parseResponse(response);
        }
    }

    private void parseResponse(String response) {
        try {
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);

            XmlPullParser parser = parserFactory.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);

            parser.setInput(new StringReader(response));
            parser.nextTag();

            parseElements(parser);
            // Reached only if parsing threw no XML or IO exception; a failed parse is logged under
            // the action name and the subclass hears nothing.
            onTransportInfo(this);

        } catch (XmlPullParserException e) {
            AppLog.error(tag, e.getLocalizedMessage());
        } catch (IOException e) {
            AppLog.error(tag, e.getLocalizedMessage());
        }
    }

    /**
     * Reads children until the enclosing end tag. Containers recurse, CurrentTransportStatus and
     * CurrentSpeed are read and discarded, and unknown elements are skipped whole so their inner
     * end tags cannot stop the loop. Example: a Body holding GetTransportInfoResponse with
     * CurrentTransportState PLAYING leaves getCurrentTransportState returning PLAYING.
     */
    private void parseElements(XmlPullParser parser) throws IOException, XmlPullParserException {
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String prefix = parser.getPrefix();
            String name = parser.getName();

            if ("Envelope".equals(name) || "Body".equals(name) || (getActionName() + "Response").equals(name)) {
                parseElements(parser);

            } else if ("CurrentTransportState".equals(name)) {
                this.currentTransportState = XmlParseHelper.readText(parser);

            } else if ("CurrentTransportStatus".equals(name) || "CurrentSpeed".equals(name)) {
                XmlParseHelper.readText(parser);

            } else {
                AppLog.debug(tag, "TAG SKIPPED: prefix: " + prefix + ", name: " + name);
                XmlParseHelper.skipElement(parser);
            }
        }
    }

    /**
     * Reports this action's own flag instead of the base one. While it is true, a later
     * GetTransportInfo enqueue removes this one from the queue.
     */
    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Raw state text as the device sent it; null before a reply has been parsed or when the
     * element was absent.
     */
    public String getCurrentTransportState() {
        return currentTransportState;
    }
}
