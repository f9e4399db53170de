/*
 * Downloads a UPnP device description over HTTP through a shared Volley queue and parses it with a
 * pull parser, writing each value straight into the given UpnpMediaDevice. fetchDevice returns
 * that device at once, and its fields fill in only when the response arrives. Parsing descends
 * from parseRoot into parseSpecVersion and parseDevice, then into the icon and service lists; each
 * level reads known child elements by name and skips the rest. Parse errors are logged and
 * swallowed, so the listener is still told of a partly filled device, while an HTTP error is only
 * logged and the listener is not called.
 */
package app.dlna.device;

import android.content.Context;
import android.util.Xml;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.ssdp.device.UpnpDeviceIcon;
import app.ssdp.device.UpnpMediaDevice;
import app.ssdp.device.UpnpServiceImpl;
import com.jalnelin.core.util.AppLog;
import com.jalnelin.core.util.RequestQueueProvider;

public class DeviceDescriptionFetcher {

	// We don't use namespaces
	public static final String NAMESPACE = null;
	
	private final String TAG = DeviceDescriptionFetcher.class.getSimpleName();

	private final Context context;
	private final UpnpMediaDevice device;
	private final String descriptionUrl;

	public DeviceDescriptionFetcher(Context context, String descriptionUrl, UpnpMediaDevice device) {
		// Keeps the application context rather than the one passed in, since the queued request
		// outlives this call.
		this.context = context.getApplicationContext();
		this.descriptionUrl = descriptionUrl;
		this.device = device;
	}

	private void fetchDescription(final String url) {
		final StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				parseDescription(response);
				AppLog.logDebug(TAG, "Device ready: " + device.getFriendlyName() + ": " + url);
				// Runs after parseDescription has returned, whether or not parsing succeeded.
				device.getListener().onDeviceAdded(device);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				AppLog.error(TAG, "Device description failed: " + url + ": " + error);
			}
		}) {			
			// Lowers this request's priority in the shared queue, so higher-priority requests are
			// served first.
			@Override
			public Priority getPriority() {
				return Priority.LOW;
			}
		};

		// The request is only queued here; the listeners above run later, when Volley delivers the
		// result.
		RequestQueueProvider.getRequestQueue(context).add(stringRequest);
	}

	/**
	 * Must be called with the parser on the device start tag. Each branch consumes its whole child
	 * element, ending on that child's end tag, so the next END_TAG the loop sees is the device's
	 * own.
	 */
	private void parseDevice(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, NAMESPACE, "device");
		while (parser.next() != XmlPullParser.END_TAG) {
			// Skips text and whitespace between child elements.
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if ("deviceType".equals(name)) {
				device.deviceType = XmlParseHelper.readTextElement(parser, "deviceType", NAMESPACE);
			} else if ("friendlyName".equals(name)) {
				device.friendlyName = XmlParseHelper.readTextElement(parser, "friendlyName", NAMESPACE);
			} else if ("manufacturer".equals(name)) {
				device.manufacturer = XmlParseHelper.readTextElement(parser, "manufacturer", NAMESPACE);
			} else if ("manufacturerURL".equals(name)) {
				device.manufacturerUrl = XmlParseHelper.readTextElement(parser, "manufacturerURL", NAMESPACE);
			} else if ("modelDescription".equals(name)) {
				device.modelDescription = XmlParseHelper.readTextElement(parser, "modelDescription", NAMESPACE);
			} else if ("modelName".equals(name)) {
				device.modelName = XmlParseHelper.readTextElement(parser, "modelName", NAMESPACE);
			} else if ("modelNumber".equals(name)) {
				device.modelNumber = XmlParseHelper.readTextElement(parser, "modelNumber", NAMESPACE);
			} else if ("modelURL".equals(name)) {
				device.modelUrl = XmlParseHelper.readTextElement(parser, "modelURL", NAMESPACE);
			} else if ("serialNumber".equals(name)) {
				device.serialNumber = XmlParseHelper.readTextElement(parser, "serialNumber", NAMESPACE);
			} else if ("UDN".equals(name)) {
				device.udn = XmlParseHelper.readTextElement(parser, "UDN", NAMESPACE);
			} else if ("UPC".equals(name)) {
				device.upc = XmlParseHelper.readTextElement(parser, "UPC", NAMESPACE);
			} else if ("iconList".equals(name)) {
				parseIconList(parser);
			} else if ("serviceList".equals(name)) {
				parseServiceList(parser);
			} else if ("deviceList".equals(name)) {
				// Not implemented
				XmlParseHelper.skipElement(parser);
			} else if ("presentationURL".equals(name)) {
				device.presentationUrl = XmlParseHelper.readTextElement(parser, "presentationURL", NAMESPACE);
			} else {
				XmlParseHelper.skipElement(parser);
			}
		}
	}

	private void parseDescription(String response) {
		XmlPullParser parser = Xml.newPullParser();
		try {
			// With namespace processing off, tags are matched by their raw names and xmlns is
			// reported as an ordinary attribute, which parseRoot reads.
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(new StringReader(response));
			// Moves past the prolog and any whitespace to the root start tag; other leading
			// content throws and is logged below.
			parser.nextTag();
			parseRoot(parser);
		} catch (XmlPullParserException e) {
			AppLog.logError(TAG, e.getLocalizedMessage());
		} catch (IOException e) {
			AppLog.logError(TAG, e.getLocalizedMessage());
		}
	}

	/**
	 * Appends one icon for every icon element, even when children are missing; a width or height
	 * that is not an integer, such as "abc", is left unset instead of failing the parse.
	 */
	private void parseIcon(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, NAMESPACE, "icon");
		UpnpDeviceIcon deviceIcon = new UpnpDeviceIcon();
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if ("mimetype".equals(name)) {
				deviceIcon.mimetype = XmlParseHelper.readTextElement(parser, "mimetype", NAMESPACE);
			} else if ("width".equals(name)) {
				try {
					deviceIcon.width = Integer.parseInt(XmlParseHelper.readTextElement(parser, "width", NAMESPACE));
				} catch (NumberFormatException e) {
				}
			} else if ("height".equals(name)) {
				try {
					deviceIcon.height = Integer.parseInt(XmlParseHelper.readTextElement(parser, "height", NAMESPACE));
				} catch (NumberFormatException e) {
				}
			} else if ("depth".equals(name)) {
				try {
					// The depth text is read only to move the parser past the element; its value
					// is not stored.
					XmlParseHelper.readTextElement(parser, "depth", NAMESPACE);
				} catch (NumberFormatException e) {
				}
			} else if ("url".equals(name)) {
				deviceIcon.url = XmlParseHelper.readTextElement(parser, "url", NAMESPACE);
			} else {
				XmlParseHelper.skipElement(parser);
			}
		}
		// Added only after the icon's end tag is reached, so all of its fields are set by then.
		device.icons.add(deviceIcon);
	}

	private void parseIconList(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, NAMESPACE, "iconList");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if ("icon".equals(name)) {
				parseIcon(parser);
			} else {
				XmlParseHelper.skipElement(parser);
			}
		}
	}

	private void parseRoot(XmlPullParser parser) throws IOException, XmlPullParserException {
		// The attributes are read now, while the parser is still on the root start tag; the loop
		// moves past it.
		parser.require(XmlPullParser.START_TAG, NAMESPACE, "root");
		device.namespace = parser.getAttributeValue(null, "xmlns");
		device.configId = parser.getAttributeValue(null, "configId");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if ("specVersion".equals(name)) {
				parseSpecVersion(parser);
			} else if ("URLBase".equals(name)) {
				device.urlBase = XmlParseHelper.readTextElement(parser, "URLBase", NAMESPACE);
			} else if ("device".equals(name)) {
				parseDevice(parser);
			} else {
				XmlParseHelper.skipElement(parser);
			}
		}
	}

	/**
	 * SCPDURL and eventSubURL are read only to move past them; only the type, id and control URL
	 * are kept on the service.
	 */
	private void parseService(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, NAMESPACE, "service");
		UpnpServiceImpl deviceService = new UpnpServiceImpl();
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if ("serviceType".equals(name)) {
				deviceService.serviceType = XmlParseHelper.readTextElement(parser, "serviceType", NAMESPACE);
			} else if ("serviceId".equals(name)) {
				deviceService.serviceId = XmlParseHelper.readTextElement(parser, "serviceId", NAMESPACE);
			} else if ("SCPDURL".equals(name)) {
				XmlParseHelper.readTextElement(parser, "SCPDURL", NAMESPACE);
			} else if ("controlURL".equals(name)) {
				deviceService.controlUrl = XmlParseHelper.readTextElement(parser, "controlURL", NAMESPACE);
			} else if ("eventSubURL".equals(name)) {
				XmlParseHelper.readTextElement(parser, "eventSubURL", NAMESPACE);
			} else {
				XmlParseHelper.skipElement(parser);
			}
		}
		// Services are appended in document order, so a repeated fetch on the same device would
		// add them again.
		device.services.add(deviceService);
	}

	private void parseServiceList(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, NAMESPACE, "serviceList");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if ("service".equals(name)) {
				parseService(parser);
			} else {
				XmlParseHelper.skipElement(parser);
			}
		}
	}

	private void parseSpecVersion(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, NAMESPACE, "specVersion");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if ("major".equals(name)) {
				device.specVersionMajor = XmlParseHelper.readTextElement(parser, "major", NAMESPACE);
			} else if ("minor".equals(name)) {
				device.specVersionMinor = XmlParseHelper.readTextElement(parser, "minor", NAMESPACE);
			} else {
				XmlParseHelper.skipElement(parser);
			}
		}
	}

	/**
	 * Returns before the request completes. Calling it twice issues two requests, and both append
	 * icons and services to the same device.
	 */
	public UpnpMediaDevice fetchDevice() {
		// Fill device instance asynchronously
		fetchDescription(descriptionUrl);
		return device;
	}

}
