/*
 * Stand-in for the SOAP client library's envelope: writes a SOAP 1.1 envelope around bodyOut and
 * reads a reply into bodyIn (the body's element, or a SoapFault for a soap:Fault body).
 */
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * This stub ignores the version given to the constructor and only speaks SOAP 1.1, while ksoap2
 * also handles 1.0 and 1.2.
 */
public class SoapEnvelope {

	/** SOAP 1.1, the only version this client speaks. */
	public static final int VER11 = 110;

	/** Namespace of the SOAP 1.1 envelope. */
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** The reply body after a call: the body's element, or a SoapFault. */
	public Object bodyIn;

	/** The request body sent by a call. */
	public Object bodyOut;

	/** version: VER11, the only one. */
	public SoapEnvelope( int version ) {
	}

	/**
	 * Writes the whole envelope with bodyOut inside its Body.
	 */
	public void write( XmlSerializer xml ) throws IOException {
		xml.startDocument("UTF-8", null);
		xml.setPrefix("soap", ENV);
		xml.startTag(ENV, "Envelope");
		xml.startTag(ENV, "Body");
		writeBody(xml);
		xml.endTag(ENV, "Body");
		xml.endTag(ENV, "Envelope");
		xml.endDocument();
	}

	/**
	 * Reads an envelope (namespace processing on) and keeps its body in bodyIn; a Header is skipped.
	 */
	public void parse( XmlPullParser parser ) throws IOException, XmlPullParserException {
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
		parser.nextTag();
		if (parser.getName().equals("Header")) {
			skip(parser);
			parser.nextTag();
		}
		parser.require(XmlPullParser.START_TAG, ENV, "Body");
		bodyIn = null;
		if (parser.nextTag() == XmlPullParser.START_TAG) {
			if (ENV.equals(parser.getNamespace()) && parser.getName().equals("Fault")) {
				SoapFault fault = new SoapFault();
				fault.parse(parser);
				bodyIn = fault;
			} else {
				parseBody(parser);
			}
		}
	}

	/** Writes bodyOut; the serialization envelope knows how. */
	protected void writeBody( XmlSerializer xml ) throws IOException {
	}

	/** Reads the body's element, the parser being on its start tag. */
	protected void parseBody( XmlPullParser parser ) throws IOException, XmlPullParserException {
		skip(parser);
	}

	/** Moves past the end tag of the element whose start tag the parser is on. */
	static void skip( XmlPullParser parser ) throws IOException, XmlPullParserException {
		int depth = parser.getDepth();
		while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() > depth) {
		}
	}
}
