/*
 * Fetches the secret question for an email and an identifier from the password service. setParams
 * chooses the SOAP method and the name of the identifier parameter, so it must run before execute.
 * The background call stores Question and description, and onPostExecute turns those into success
 * or failure for the listener.
 */
package com.elbevio.globe.muztah.wsclient;

import com.elbevio.globe.muztah.App;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class GetSecretQuestionAsyncTask extends BaseAsyncTask {

	/**
	 * Set by setParams.
	 */
	private String wsMethodName;

	private String parrotIdParamname;

	private OnAsyncTaskFinishedListener callback;

	/** These variables are specific for this task **/
	private String parrotId;
	private String email;
	private String secretQuestion;
	private String error;

	public GetSecretQuestionAsyncTask setParams( String email, String parrotId, OnAsyncTaskFinishedListener callback ) {
		
		// When App.isYoNumber accepts the id, the task calls getSecretQuestion with a parrotId
		// parameter. Otherwise it calls getSecretQuestion2 with the same value sent as username.
		if( App.isYoNumber(parrotId) ){
			wsMethodName = "getSecretQuestion";
			parrotIdParamname = "parrotId";
			
		}else{
			wsMethodName = "getSecretQuestion2";
			parrotIdParamname = "username";
		}
		
		
		this.email = email;
		this.parrotId = parrotId;
		this.callback = callback;
		return this;
	}

	private void getSecretQuestion() throws Exception {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair(parrotIdParamname, parrotId));

		SoapObject soapRequest = createRequest(params);
		SoapObject soapResponse = callService(soapRequest, RequestType.PASSWORD, wsMethodName);

		// Question and description are read independently, and description becomes the failure
		// message if no question arrives.
		secretQuestion = soapResponse.getPrimitivePropertySafelyAsString("Question");
		error = soapResponse.getPrimitivePropertySafelyAsString("description");
	}

	private SoapObject createRequest( List<NameValuePair> params ) {

		SoapObject soapRequest = new SoapObject(getNamespace(RequestType.PASSWORD), wsMethodName);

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
			getSecretQuestion();
		} catch ( Exception e ) {
			e.printStackTrace();
			// An exception from the call leaves secretQuestion null, so onPostExecute reports this
			// generic message.
			error = "Sorry, there was a problem.  Please try again later.";
		}
		return null;
	}

	@Override
	protected void onPostExecute( Void result ) {
		// A non-empty question means success, an empty one means failure with a null message, and
		// a null question means failure with the stored error.
		if (secretQuestion != null) {
			if (!secretQuestion.equals(""))
				callback.onSuccess(secretQuestion);
			else
				callback.onFailure(null);
		}else{
			callback.onFailure(error);
		}
	}

}
