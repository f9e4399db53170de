/*
 * Builds a WrapperAd from a pull parser that is positioned on a Wrapper start tag, reading child
 * elements until the matching end tag. Text children fill the ad system and tag URI, while Error
 * and Impression entries append to lists. Creatives and Extensions go to the inherited
 * sub-parsers, and any other element is skipped.
 */
package com.jalnelin.ad.tracking;

import android.content.Context;

import app.dlna.device.XmlParseHelper;

import com.jalnelin.ad.vast.AdSettings;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class WrapperParser extends VastParser {
  public WrapperParser(Context context, AdSettings settings) {
    super();
  }

  protected WrapperAd parseWrapper(XmlPullParser parser)
      throws IOException, XmlPullParserException {

    // Throws XmlPullParserException unless the current event is a Wrapper start tag in the VAST
    // namespace.
    parser.require(XmlPullParser.START_TAG, VastConstants.NAMESPACE, "Wrapper");

    WrapperAd wrapper = new WrapperAd();

    // Relies on every branch consuming its whole child element, so the next END_TAG seen here is
    // the one closing Wrapper.
    while (parser.next() != XmlPullParser.END_TAG) {

      // Text, whitespace and other non-start events between children are ignored.
      if (parser.getEventType() != XmlPullParser.START_TAG) {
        continue;
      }

      String tag = parser.getName();

      if ("AdSystem".equals(tag)) {
        wrapper.adSystem =
            XmlParseHelper.readTextElement(parser, "AdSystem", VastConstants.NAMESPACE);

      } else if ("VASTAdTagURI".equals(tag)) {
        // A repeated VASTAdTagURI overwrites the earlier value, so the last one wins.
        wrapper.adTagUri =
            XmlParseHelper.readTextElement(parser, "VASTAdTagURI", VastConstants.NAMESPACE);

      } else if ("Error".equals(tag)) {
        wrapper.errorUrls.add(
            XmlParseHelper.readTextElement(parser, "Error", VastConstants.NAMESPACE));

      } else if ("Impression".equals(tag)) {
        wrapper.impressionUrls.add(
            XmlParseHelper.readTextElement(parser, "Impression", VastConstants.NAMESPACE));

      } else if ("Creatives".equals(tag)) {
        wrapper.creatives = parseCreatives(parser);

      } else if ("Extensions".equals(tag)) {
        wrapper.extensions = parseExtensions(parser);

      } else {
        XmlParseHelper.skipElement(parser);
      }
    }

    return wrapper;
  }
}
