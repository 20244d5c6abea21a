/*
 * Stand-in for the SOAP client library's serialization envelope: writes the request SoapObject as
 * an element in its namespace with a child element per property (a KvmSerializable value nested
 * the same way), and reads the reply's body element into a SoapObject tree.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.Hashtable;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {

	public SoapSerializationEnvelope( int version ) {
		super(version);
	}

	public void setOutputSoapObject( SoapObject soapObject ) {
		bodyOut = soapObject;
	}

	@Override
	protected void writeBody( XmlSerializer xml ) throws IOException {
		SoapObject request = (SoapObject) bodyOut;
		xml.setPrefix("n0", request.namespace);
		write(xml, request.namespace, request.name, request);
	}

	@Override
	protected void parseBody( XmlPullParser parser ) throws IOException, XmlPullParserException {
		String namespace = parser.getNamespace();
		String name = parser.getName();
		Object body = read(parser);
		bodyIn = body instanceof SoapObject ? body : new SoapObject(namespace, name);
	}

	/** Writes value as the element name; children carry no namespace. */
	private void write( XmlSerializer xml, String namespace, String name, Object value ) throws IOException {
		// Unlike ksoap2, this stub writes no xsi:type attributes, only element names and text.
		xml.startTag(namespace, name);
		if (value instanceof SoapObject) {
			for (PropertyInfo property : ((SoapObject) value).properties)
				write(xml, "", property.name, property.value);
		} else if (value instanceof KvmSerializable) {
			KvmSerializable object = (KvmSerializable) value;
			for (int i = 0; i < object.getPropertyCount(); i++) {
				PropertyInfo info = new PropertyInfo();
				object.getPropertyInfo(i, new Hashtable<Object, Object>(), info);
				write(xml, "", info.name, object.getProperty(i));
			}
		} else if (value != null) {
			xml.text(value.toString());
		}
		xml.endTag(namespace, name);
	}

	/**
	 * Reads the element the parser is on: a SoapObject when it has child elements, else its text.
	 */
	private Object read( XmlPullParser parser ) throws IOException, XmlPullParserException {
		SoapObject object = null;
		StringBuilder text = new StringBuilder();
		String namespace = parser.getNamespace();
		String name = parser.getName();
		int event;
		while ((event = parser.next()) != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				if (object == null)
					object = new SoapObject(namespace, name);
				PropertyInfo property = new PropertyInfo();
				property.name = parser.getName();
				property.value = read(parser);
				object.addProperty(property);
			} else if (event == XmlPullParser.TEXT) {
				text.append(parser.getText());
			}
		}
		return object != null ? object : text.toString();
	}
}
