/*
 * Provides stateless pull-parser steps for reading a simple text element and for skipping an
 * element together with everything nested inside it.
 */
package app.dlna.device;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParseHelper {

	/**
	 * Returns "" when the element has no text, as in an empty element; in both cases the parser
	 * ends on the element's end tag.
	 */
	public static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
		String result = "";
		if (parser.next() == XmlPullParser.TEXT) {
			result = parser.getText();
			parser.nextTag();
		}
		return result;
	}

	public static String readTextElement(XmlPullParser parser, String tag, String namespace) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, namespace, tag);
		String text = readText(parser);
		parser.require(XmlPullParser.END_TAG, namespace, tag);
		return text;
	}

	/**
	 * Counts nesting from the current start tag. For example, on the a in a sequence of a, b, end
	 * b, end a, depth goes 1, 2, 1, 0 and the method stops on a's end tag.
	 */
	public static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}

		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
				case XmlPullParser.END_TAG:
					depth--;
					break;
				case XmlPullParser.START_TAG:
					depth++;
					break;
			}
		}
	}
}
