package com.jalnelin.ad.tracking;

import android.content.Context;

import app.dlna.device.XmlParseHelper;

import com.jalnelin.ad.vast.AdSettings;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class WrapperParser extends VastParser {
  public WrapperParser(Context context, AdSettings ad_Settings) {
    super();
  }

  /**
   * The parser must sit on the Wrapper start tag. Each branch must leave it on its child's end
   * tag, or the loop stops early.
   */
  protected WrapperAd parseWrapper(XmlPullParser a_Parser)
      throws IOException, XmlPullParserException {

    a_Parser.require(XmlPullParser.START_TAG, VastConstants.NAMESPACE, "Wrapper");

    WrapperAd r_Wrapper = new WrapperAd();

    while (a_Parser.next() != XmlPullParser.END_TAG) {

      // Text, whitespace and other non-start events between children are ignored.
      if (a_Parser.getEventType() != XmlPullParser.START_TAG) {
        continue;
      }

      String a_Tag = a_Parser.getName();

      if ("AdSystem".equals(a_Tag)) {
        // A repeated single-value tag overwrites the earlier value.
        r_Wrapper.adSystem =
            XmlParseHelper.readTextElement(a_Parser, "AdSystem", VastConstants.NAMESPACE);

      } else if ("VASTAdTagURI".equals(a_Tag)) {
        r_Wrapper.adTagUri =
            XmlParseHelper.readTextElement(a_Parser, "VASTAdTagURI", VastConstants.NAMESPACE);

      } else if ("Error".equals(a_Tag)) {
        // Error and Impression may repeat, and each one is appended in document order.
        r_Wrapper.errorUrls.add(
            XmlParseHelper.readTextElement(a_Parser, "Error", VastConstants.NAMESPACE));

      } else if ("Impression".equals(a_Tag)) {
        r_Wrapper.impressionUrls.add(
            XmlParseHelper.readTextElement(a_Parser, "Impression", VastConstants.NAMESPACE));

      } else if ("Creatives".equals(a_Tag)) {
        r_Wrapper.creatives = parseCreatives(a_Parser);

      } else if ("Extensions".equals(a_Tag)) {
        r_Wrapper.extensions = parseExtensions(a_Parser);

      } else {
        // Unknown elements are skipped with all their children.
        XmlParseHelper.skipElement(a_Parser);
      }
    }

    return r_Wrapper;
  }
}
