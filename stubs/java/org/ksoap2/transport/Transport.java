/*
 * Stand-in for the SOAP client library's transport: POSTs the envelope to the service URL
 * (Content-Type text/xml, SOAPAction header) and reads the reply into the envelope's bodyIn.
 */
package org.ksoap2.transport;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class Transport {

	/** When set, a call keeps the raw request and response text in requestDump and responseDump. */
	public boolean debug;
	public String requestDump;
	public String responseDump;

	private final String url;
	private final int timeout;

	/** Timeout in milliseconds, for connecting and for reading. */
	protected Transport( String url, int timeout ) {
		this.url = url;
		this.timeout = timeout;
	}

	/**
	 * Sends the envelope with the SOAP action and parses the reply into envelope.bodyIn; a fault
	 * (also with HTTP status 500) becomes a SoapFault there. Any other failed status throws.
	 */
	public void call( String soapAction, SoapEnvelope envelope ) throws IOException, XmlPullParserException {
		ByteArrayOutputStream request = new ByteArrayOutputStream();
		XmlSerializer xml = Xml.newSerializer();
		xml.setOutput(request, "UTF-8");
		envelope.write(xml);
		xml.flush();
		byte[] body = request.toByteArray();

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();

			int status = connection.getResponseCode();
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (in == null)
				throw new IOException("HTTP " + status);
			ByteArrayOutputStream response = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;)
				response.write(buffer, 0, n);
			in.close();
			if (debug) {
				requestDump = new String(body, "UTF-8");
				responseDump = response.toString("UTF-8");
			}

			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(new ByteArrayInputStream(response.toByteArray()), null);
			try {
				envelope.parse(parser);
			} catch (XmlPullParserException e) {
				if (status != HttpURLConnection.HTTP_OK)
					throw new IOException("HTTP " + status);
				throw e;
			}
			if (status != HttpURLConnection.HTTP_OK && !(envelope.bodyIn instanceof SoapFault))
				throw new IOException("HTTP " + status);
		} finally {
			connection.disconnect();
		}
	}
}
