/*
 * Calls getCountries on the registration service with an empty request and discards the response.
 * The listener is told of success whenever no exception is thrown, and otherwise it gets the
 * exception message.
 */
package com.elbevio.globe.muztah.wsclient;

import org.ksoap2.serialization.SoapObject;

public class GetCountriesAsyncTask extends BaseAsyncTask {

	private static final String TAG = GetCountriesAsyncTask.class.getSimpleName();
	private static final String WS_METHOD_NAME = "getCountries";

	private OnAsyncTaskFinishedListener callback;
	private String error;

	public GetCountriesAsyncTask setParams( OnAsyncTaskFinishedListener callback ) {
		this.callback = callback;
		return this;
	}

	private void getCountries() throws Exception {
		SoapObject soapRequest = createRequest();
		// The returned SoapObject is ignored; only whether the call throws affects the outcome.
		callService(soapRequest, RequestType.REGISTRATION, WS_METHOD_NAME);
	}

	private SoapObject createRequest() {
		SoapObject soapRequest = new SoapObject(getNamespace(RequestType.REGISTRATION), WS_METHOD_NAME);
		return soapRequest;
	}

	@Override
	protected Void doInBackground( Void... params ) {
		try {
			getCountries();
		} catch ( Exception e ) {
			e.printStackTrace();
			error = e.getMessage();
		}
		return null;
	}

	@Override
	protected void onPostExecute( Void result ) {
		// A null callback is allowed here: the result is dropped silently.
		if (callback != null) {
			if (error == null) {
				callback.onSuccess(null);
			} else {
				callback.onFailure(error);
			}
		}
	}

}
