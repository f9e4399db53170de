/*
 * Parses a VAST XML string into an AdResponse by recursive descent over one XmlPullParser.
 * parseVast finds the first Ad, and parseAd picks its InLine or Wrapper child. parseInline fills
 * an Ad's fields directly, and parseCreatives, parseLinear and parseLinearChildren fill each
 * Linear creative, while Wrapper parsing is left to the subclass through parseWrapper. Each loop
 * calls next() until its own element's END_TAG and hands unknown children to
 * XmlParseHelper.skipElement.
 */
package com.jalnelin.ad.tracking;

import android.content.Context;

import app.dlna.device.XmlParseHelper;

import com.jalnelin.ad.model.Ad;
import com.jalnelin.ad.vast.AdSettings;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Reads a VAST 3 document: the first Ad, as an inline Ad or as a WrapperAd. Each parse method
 * starts on its element's start tag and leaves the parser on its end tag.
 */
public abstract class VastParser {

    protected VastParser() {
    }

    /** The first Ad of the document, or null when it has none. */
    public static AdResponse parse(Context context, AdSettings settings, String xml)
            throws IOException, XmlPullParserException {
        // parse always goes through WrapperParser, the subclass that supplies parseWrapper.
        return new WrapperParser(context, settings).parseVast(xml);
    }

    protected abstract WrapperAd parseWrapper(XmlPullParser parser) throws IOException, XmlPullParserException;

    /**
     * nextTag moves to the root start tag; require throws XmlPullParserException if that tag is
     * not VAST.
     */
    protected AdResponse parseVast(String xml) throws IOException, XmlPullParserException {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new StringReader(xml));
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, VastConstants.NAMESPACE, "VAST");
        // Children are consumed whole, so the END_TAG that ends this loop is the one closing VAST;
        // text and other events are passed over.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if ("Ad".equals(parser.getName())) {
                // Returns at the first Ad, so any later Ad element is never read.
                return parseAd(parser);
            }
            XmlParseHelper.skipElement(parser);
        }
        return null;
    }

    private AdResponse parseAd(XmlPullParser parser) throws IOException, XmlPullParserException {
        // When an Ad holds both InLine and Wrapper, the later one wins; with neither, null is
        // returned.
        AdResponse response = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if ("InLine".equals(parser.getName())) {
                response = parseInline(parser);
            } else if ("Wrapper".equals(parser.getName())) {
                response = parseWrapper(parser);
            } else {
                XmlParseHelper.skipElement(parser);
            }
        }
        return response;
    }

    protected Ad parseInline(XmlPullParser parser) throws IOException, XmlPullParserException {
        Ad ad = new Ad();
        // Repeated Error and Impression elements accumulate, while a second Creatives or
        // Extensions replaces the earlier list.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = parser.getName();
            if ("AdSystem".equals(tag)) {
                // readTextElement consumes through the element's end tag, so the loop resumes
                // after it.
                ad.adSystem = XmlParseHelper.readTextElement(parser, tag, VastConstants.NAMESPACE).trim();
            } else if ("Error".equals(tag)) {
                ad.errorUrls.add(XmlParseHelper.readTextElement(parser, tag, VastConstants.NAMESPACE).trim());
            } else if ("Impression".equals(tag)) {
                ad.impressionUrls.add(XmlParseHelper.readTextElement(parser, tag, VastConstants.NAMESPACE).trim());
            } else if ("Creatives".equals(tag)) {
                ad.creatives = parseCreatives(parser);
            } else if ("Extensions".equals(tag)) {
                ad.extensions = parseExtensions(parser);
            } else {
                XmlParseHelper.skipElement(parser);
            }
        }
        return ad;
    }

    /** The Linear creatives; other kinds are skipped. */
    protected List<VastNode.Creative> parseCreatives(XmlPullParser parser) throws IOException, XmlPullParserException {
        List<VastNode.Creative> creatives = new ArrayList<>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            // Children of Creatives other than Creative are skipped whole.
            if (!"Creative".equals(parser.getName())) {
                XmlParseHelper.skipElement(parser);
                continue;
            }
            // This inner loop walks one Creative's children; its exit consumes that Creative's
            // END_TAG, so the outer loop continues with the next sibling.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                // Every Linear is added, but Ad reads only the first creative in the list.
                if ("Linear".equals(parser.getName())) {
                    creatives.add(parseLinear(parser));
                } else {
                    XmlParseHelper.skipElement(parser);
                }
            }
        }
        return creatives;
    }

    private VastNode.Creative parseLinear(XmlPullParser parser) throws IOException, XmlPullParserException {
        VastNode.Creative linear = new VastNode.Creative();
        // skipoffset is null when absent, which Ad reads as not skippable.
        linear.skipOffset = parser.getAttributeValue(null, "skipoffset");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = parser.getName();
            if ("Duration".equals(tag)) {
                linear.duration = XmlParseHelper.readTextElement(parser, tag, VastConstants.NAMESPACE).trim();
            } else if ("TrackingEvents".equals(tag) || "VideoClicks".equals(tag) || "MediaFiles".equals(tag)) {
                // TrackingEvents, VideoClicks and MediaFiles share one child loop, so a child tag
                // is accepted in whichever of the three containers holds it.
                parseLinearChildren(parser, linear);
            } else {
                XmlParseHelper.skipElement(parser);
            }
        }
        return linear;
    }

    private void parseLinearChildren(XmlPullParser parser, VastNode.Creative linear) throws IOException, XmlPullParserException {
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = parser.getName();
            if ("Tracking".equals(tag)) {
                // The attribute is read before readTextElement moves the parser off the start tag,
                // where attributes can still be read.
                String event = parser.getAttributeValue(null, "event");
                String url = XmlParseHelper.readTextElement(parser, tag, VastConstants.NAMESPACE).trim();
                // Each event name maps to its URLs in document order; e.g. two Tracking
                // event="start" elements give a list of two. A Tracking without an event attribute
                // is stored under the null key.
                if (!linear.trackingEvents.containsKey(event)) {
                    linear.trackingEvents.put(event, new ArrayList<String>());
                }
                linear.trackingEvents.get(event).add(url);
            } else if ("ClickThrough".equals(tag)) {
                linear.clickThrough = XmlParseHelper.readTextElement(parser, tag, VastConstants.NAMESPACE).trim();
            } else if ("ClickTracking".equals(tag)) {
                linear.clickTracking.add(XmlParseHelper.readTextElement(parser, tag, VastConstants.NAMESPACE).trim());
            } else if ("MediaFile".equals(tag)) {
                // Each media file is kept as {type, url}; Ad reads index 0 as the MIME type and
                // index 1 as the URL.
                String type = parser.getAttributeValue(null, "type");
                linear.mediaFiles.add(new String[] {type, XmlParseHelper.readTextElement(parser, tag, VastConstants.NAMESPACE).trim()});
            } else {
                XmlParseHelper.skipElement(parser);
            }
        }
    }

    /** The type of each Extension. */
    protected List<String> parseExtensions(XmlPullParser parser) throws IOException, XmlPullParserException {
        List<String> extensions = new ArrayList<>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            // String.valueOf turns a missing type attribute into the text "null".
            extensions.add(String.valueOf(parser.getAttributeValue(null, "type")));
            XmlParseHelper.skipElement(parser);
        }
        return extensions;
    }
}
