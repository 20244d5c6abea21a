/*
 * Base for tasks that make one SOAP call to the account web service in the background. A subclass
 * builds a SoapObject in doInBackground and passes it to callService with a RequestType and a
 * method name. The RequestType selects the WSDL path and namespace, and useHttps selects the
 * transport and port. The timeout and HTTPS settings belong to each instance and must be set
 * before execute runs. REGISTRATION and CHANGE_USERNAME share the registration path and namespace.
 */
package com.elbevio.globe.muztah.wsclient;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;


import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.Header;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.HttpsTransportSE;
import org.ksoap2.transport.Transport;

public abstract class BaseAsyncTask extends AsyncTask<Void, Void, Void> {

	private static final String TAG = BaseAsyncTask.class.getSimpleName();

	public enum RequestType {
		REGISTRATION, PASSWORD, LOGIN, CHANGE_USERNAME
	}

	/** Context must be set **/
	private Context context;
	/**
	 * Default of 10000 used only by the HTTPS branch of callService; the plain HTTP transport is
	 * built without it.
	 */
	private int httpsTimeout = 10000;
	private boolean useHttps = true;

	private static final String PWD_KEY = "PLACEHOLDER_KEY";
	private static final String WSDL_URL_DOMAIN = "account.service.example";
	private static final String WSDL_URL_PATH_REGISTRATION = "/ws/registrationService?wsdl";
	private static final String WSDL_URL_PATH_PASSWORD = "/ws/passwordService?wsdl";
	private static final String WSDL_URL_PATH_LOGIN = "/ws/loginService?wsdl";
	private static final String WS_NAMESPACE_REGISTRATION = "http://registration.service.hatch.globe.com/";
	private static final String WS_NAMESPACE_PASSWORD = "http://password.service.hatch.globe.com/";
	private static final String WS_NAMESPACE_LOGIN = "http://login.service.hatch.globe.com/";

	private static final int WSDL_PORT_HTTP = 3307;
	private static final int WSDL_PORT_HTTPS = 443;

	public BaseAsyncTask() {
		super();
	}

	public BaseAsyncTask setContext( Context context ) {
		this.context = context;
		return this;
	}

	public int getHttpsTimeout() {
		return httpsTimeout;
	}

	/** Timeout passed to the HTTPS transport **/
	public void setHttpsTimeout( int httpsTimeout ) {
		this.httpsTimeout = httpsTimeout;
	}

	public boolean isUsingHttps() {
		return this.useHttps;
	}

	public void setUseHttps(boolean useHttps) {
		this.useHttps = useHttps;
	}

	public static String getDomain() {
		return WSDL_URL_DOMAIN;
	}

	public int getPort() {
		return (isUsingHttps()) ? WSDL_PORT_HTTPS : WSDL_PORT_HTTP;
	}

	public String getUrlPath( RequestType requestType ) {
		switch (requestType) {
			// CHANGE_USERNAME falls through to the registration path, so username updates go to
			// the registration service.
			case REGISTRATION:
			case CHANGE_USERNAME:
				return WSDL_URL_PATH_REGISTRATION;
			case PASSWORD:
				return WSDL_URL_PATH_PASSWORD;
			case LOGIN:
				return WSDL_URL_PATH_LOGIN;
			default:
				break;
		}
		return null;
	}

	public String getNamespace( RequestType requestType ) {
		switch (requestType) {
			// Kept in step with getUrlPath, so each request type is sent to the same service whose
			// namespace it uses.
			case REGISTRATION:
			case CHANGE_USERNAME:
				return WS_NAMESPACE_REGISTRATION;
			case PASSWORD:
				return WS_NAMESPACE_PASSWORD;
			case LOGIN:
				return WS_NAMESPACE_LOGIN;
			default:
				break;
		}
		return null;
	}

	public String getEncryptionKey() {
		return PWD_KEY;
	}

	/**
	 * The SOAP action is the namespace plus the method name, for example the login
	 * namespace followed by "login". Returns null when the body is neither a SoapObject nor a
	 * SoapFault; a SoapFault is rethrown with its message.
	 */
	public final SoapObject callService( SoapObject soapRequest, RequestType requestType, String methodName ) throws Exception {
		Log.d(TAG, "WSDL_URL: " + WSDL_URL_DOMAIN + ":" + getPort() + getUrlPath(requestType));
		Log.d(TAG, "NAMESPACE + METHOD: " + getNamespace(requestType) + methodName);

		SoapObject responseObject = null;

		// The envelope uses SOAP 1.1, and the caller's request object becomes its outgoing body.
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.setOutputSoapObject(soapRequest);

		Transport httpTransport;
		// The HTTPS transport takes host, port, path and timeout separately, while the HTTP
		// transport takes one assembled URL string.
		if (useHttps) {
			// secured request
			httpTransport = new HttpsTransportSE(WSDL_URL_DOMAIN, getPort(),
					getUrlPath(requestType), getHttpsTimeout());
		} else {
			// unsecured request
			httpTransport = new HttpTransportSE("http://" + WSDL_URL_DOMAIN + ":" + getPort() + getUrlPath(requestType));
		}

		httpTransport.debug = true;
		// The action joins namespace and method with no separator, so the namespace must end with
		// a slash, as each constant here does.
		httpTransport.call(getNamespace(requestType) + methodName, soapEnvelope);

		// bodyIn is filled by the call above, and any body type other than these two leaves the
		// result null.
		if (soapEnvelope.bodyIn instanceof SoapObject) {
			responseObject = (SoapObject) soapEnvelope.bodyIn;
		} else if (soapEnvelope.bodyIn instanceof SoapFault) {
			SoapFault sFault = (SoapFault) soapEnvelope.bodyIn;
			throw new Exception(sFault.getMessage());
		}

		return responseObject;
	}

	private void printResponse(InputStream is) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
			Log.d(TAG, "HTTP RESPONSE:\n" + sb.toString());
		} catch (Exception e) {
			return;
		}
	}

	private void printResponse(Header[] headers) {
		for (Header h : headers) {
			printResponse(h.getName() + " " + h.getValue());
		}
	}

	private void printResponse(String response) {
		Log.d(TAG, "HTTP RESPONSE:\n" + response);
	}

}
