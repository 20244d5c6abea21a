/*
 * Asks the registration service to rename a user identified by email and old username. The
 * listener gets the server's description on both success and failure. A new name shorter than four
 * characters is rejected locally with no network call. setParams also stores the context through
 * the base class and must run before execute.
 */
package com.elbevio.globe.muztah.wsclient;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ChangeUsernameAsyncTask extends BaseAsyncTask {

	private static final String WS_METHOD_NAME = "update";

	public static String PWD_KEY = "PLACEHOLDER_KEY";

	private OnAsyncTaskFinishedListener callback;

	/** These variables are specific for this task **/
	private String oldUsername;
	private String newUsername;
	private String email;
	private boolean success;
	private String ret;

	public ChangeUsernameAsyncTask setParams( Context context, String email, String oldUsername, String newUsername, OnAsyncTaskFinishedListener callback ) {
		this.callback = callback;
		this.email = email;
		this.oldUsername = oldUsername;
		this.newUsername = newUsername;

		this.setContext(context);
		return this;
	}

	private void changeUsername() throws Exception {

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// For example, "abc" has length 3 and fails here; a null newUsername would throw and be
		// reported as the generic failure.
		if (newUsername.length() < 4) {
			success = false;
			ret = "New username too short";
		} else {
			params.add(new BasicNameValuePair("oldUsername", oldUsername));
			params.add(new BasicNameValuePair("newUsername", newUsername));
			params.add(new BasicNameValuePair("email", email));

			// Each pair becomes one String-typed SOAP property named oldUsername, newUsername or
			// email.
			SoapObject soapRequest = createRequest(params);
			SoapObject soapResponse = callService(soapRequest, RequestType.CHANGE_USERNAME, WS_METHOD_NAME);

			// The reply is unwrapped from UpdateUsernameResponse. Success means responseCode is
			// "200", and description becomes the message for either outcome.
			soapResponse = (SoapObject) soapResponse.getProperty("UpdateUsernameResponse");
			success = soapResponse.getPropertySafelyAsString("responseCode").equals("200");
			ret = soapResponse.getPropertySafelyAsString("description");
		}
	}

	private SoapObject createRequest( List<NameValuePair> params ) throws Exception {

		SoapObject soapRequest = new SoapObject(getNamespace(RequestType.CHANGE_USERNAME), WS_METHOD_NAME);

		for (NameValuePair param : params) {

			PropertyInfo property = new PropertyInfo();
			property.setName(param.getName());
			property.setValue(param.getValue());
			property.setType(String.class);

			soapRequest.addProperty(property);
		}

		return soapRequest;
	}

	@Override
	protected Void doInBackground( Void... params ) {
		try {
			changeUsername();
		} catch ( Exception e ) {
			// success is cleared explicitly here, so a failure partway through is never reported
			// as a success.
			e.printStackTrace();
			success = false;
			ret = "Sorry, there was a problem.  Please try again later.";
		}
		return null;
	}

	@Override
	protected void onPostExecute( Void result ) {
		if (success) {
			callback.onSuccess(ret);
		} else {
			callback.onFailure(ret);
		}
	}

}
