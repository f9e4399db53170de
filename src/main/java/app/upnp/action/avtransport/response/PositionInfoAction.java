/*
 * Requests GetPositionInfo from a device's AVTransport service and turns the SOAP reply into track
 * and timing fields. ActionQueue passes the response body to handleResponse, which parses it with
 * a namespace-aware pull parser. The recursive walk descends through Body and
 * GetPositionInfoResponse and stores the text of each known child. Subclasses receive the
 * filled-in object through onPositionInfo, which runs only after a parse that throws no exception;
 * getters return null for any field the reply lacked.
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

abstract public class PositionInfoAction extends UpnpAction {

    /**
     * Log tag equal to the action name, GetPositionInfo, unless a subclass overrides
     * getActionName.
     */
    private String tag = getActionName();
    private UpnpMediaDevice device;
    private UpnpServiceImpl service;

    /**
     * Fields hold the raw strings sent by the device; nothing here converts times or counts.
     */
    private String track;
    private String trackDuration;
    private String trackUri;
    private String relTime;
    private String absTime;
    private String relCount;
    private String absCount;

    public PositionInfoAction(UpnpMediaDevice device) {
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
        return "GetPositionInfo";
    }

    abstract public void onPositionInfo(PositionInfoAction action);

    /**
     * A null or empty body skips parsing, so onPositionInfo is not called for it.
     */
    @Override
    protected void handleResponse(String response) {
        super.handleResponse(response);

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
            // Moves to the root start tag, so parseElements begins inside the envelope and meets
            // Body as its first child.
            parser.nextTag();

            parseElements(parser);
            // Reached only when parsing threw no XML or IO exception; on a parse error the message
            // is logged and the subclass gets no callback.
            onPositionInfo(this);

        } catch (XmlPullParserException e) {
            AppLog.error(tag, e.getLocalizedMessage());
        } catch (IOException e) {
            AppLog.error(tag, e.getLocalizedMessage());
        }
    }

    /**
     * Each call reads one element's children up to that element's end tag. Container names recurse
     * into the same walk, known leaves take their text through readText, and anything else is
     * skipped whole with skipElement, so nested content cannot end the loop early. Matching uses
     * local names only, so any namespace prefix is accepted.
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

            } else if ("Track".equals(name)) {
                this.track = XmlParseHelper.readText(parser);

            } else if ("TrackDuration".equals(name)) {
                this.trackDuration = XmlParseHelper.readText(parser);

            } else if ("TrackMetaData".equals(name)) {
                // Read and discarded only so the parser moves past the element.
                XmlParseHelper.readText(parser);

            } else if ("TrackURI".equals(name)) {
                this.trackUri = XmlParseHelper.readText(parser);

            } else if ("RelTime".equals(name)) {
                this.relTime = XmlParseHelper.readText(parser);

            } else if ("AbsTime".equals(name)) {
                this.absTime = XmlParseHelper.readText(parser);

            } else if ("RelCount".equals(name)) {
                this.relCount = XmlParseHelper.readText(parser);

            } else if ("AbsCount".equals(name)) {
                this.absCount = XmlParseHelper.readText(parser);

            } else {
                AppLog.debug(tag, "TAG SKIPPED: prefix: " + prefix + ", name: " + name);
                XmlParseHelper.skipElement(parser);
            }
        }
    }


    public String getAbsCount() {
        return absCount;
    }

    public String getAbsTime() {
        return absTime;
    }

    public String getRelCount() {
        return relCount;
    }

    public String getRelTime() {
        return relTime;
    }

    public String getTrack() {
        return track;
    }

    public String getTrackDuration() {
        return trackDuration;
    }

    public String getTrackUri() {
        return trackUri;
    }
}
