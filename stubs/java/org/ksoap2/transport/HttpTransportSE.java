/*
 * Stand-in for the SOAP client library's HTTP transport: calls the service at a URL.
 */
package org.ksoap2.transport;

public class HttpTransportSE extends Transport {

	/** In milliseconds. */
	private static final int DEFAULT_TIMEOUT = 20000;

	public HttpTransportSE( String url ) {
		super(url, DEFAULT_TIMEOUT);
	}

	protected HttpTransportSE( String url, int timeout ) {
		super(url, timeout);
	}
}
