/*
 * Stand-in for the SOAP client library's fault: the soap:Fault of a reply; its message is the
 * fault string.
 */
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapFault extends IOException {

	private static final long serialVersionUID = 1L;

	public String faultcode;
	public String faultstring;

	@Override
	public String getMessage() {
		return faultstring;
	}

	/** Reads faultcode and faultstring of the Fault the parser is on; other children are skipped. */
	void parse( XmlPullParser parser ) throws IOException, XmlPullParserException {
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			if (name.equals("faultcode")) {
				faultcode = parser.nextText();
			} else if (name.equals("faultstring")) {
				faultstring = parser.nextText();
			} else {
				SoapEnvelope.skip(parser);
			}
		}
	}
}
