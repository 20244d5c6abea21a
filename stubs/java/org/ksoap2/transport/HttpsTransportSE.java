/*
 * Stand-in for the SOAP client library's HTTPS transport: calls https://host:port/file, trusting
 * what the platform's default TLS settings trust.
 */
package org.ksoap2.transport;

public class HttpsTransportSE extends HttpTransportSE {

	/** Timeout in milliseconds; file is the path (and query) on the host. */
	public HttpsTransportSE( String host, int port, String file, int timeout ) {
		super("https://" + host + ":" + port + file, timeout);
	}
}
