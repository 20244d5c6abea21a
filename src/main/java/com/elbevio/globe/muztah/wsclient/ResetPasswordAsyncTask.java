/*
 * Requests a password reset for an account through a SOAP call and reports the result to a
 * listener. setParams stores the email and parrot id. The background step sends them as two string
 * properties, reads the code from RegAppResponse, and keeps the enum's readable text as the error
 * when the code is not "200". On success the listener's onSuccess receives null; on failure
 * onFailure receives the error text.
 */
package com.elbevio.globe.muztah.wsclient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ResetPasswordAsyncTask extends BaseAsyncTask {

	/**
	 * Constant names are "c" plus the server code and are looked up with valueOf. Unlike
	 * registration, no server description serves as a fallback for unknown codes.
	 */
	public enum ResetPasswordResponseCodes {
		c200("New password was sent to your email address"),
		c300("Email not registered"),
		c302("Ref ID is alreading existing"),
		c400("Required fields are not specified"),
		c402("No parrot id specified"),
		c404("Email or parrot id is not found"),
		c405("Esprit ID is not found"),
		c407("Invalid email address format"),
		c408("Invalid parrot id format"),
		c409("Pending request"),
        c500("Incorrect secret answer."),
        c601("No active subscription"),
		c602("Cap reached"),
		c700("Version number is required"),
		c800("Sorry, there was a problem.  Please try again later."),
		c990("Validation error"),
		c999("Server error"),
		c1("Pending Activation"),
		c2("Active"),
		c3("Active First Expiry"),
		c4("Expired"),
		c5("Pending Deactivation"),
		c6("Free Trial Active"),
		c7("Failed Activation"),
		c8("Failed Deactivation"),
		c9("Free Trial First Expiry"),
		c10("Temporary Deactivated"),
		c11("Opt out");

		public String readableForm;

		ResetPasswordResponseCodes(String readableForm) {
			this.readableForm = readableForm;
		}
	}

	private String email;
    private String username;
    private String answer;

    boolean success = false;
    private String error;
	private OnAsyncTaskFinishedListener callback;

	private static String WS_METHOD_NAME = "resetPassword2";

	/**
	 * The parrotId argument is stored in username and sent under the name "username". Must be
	 * called before the task runs, because onPostExecute uses callback directly.
	 */
	public ResetPasswordAsyncTask setParams(String email, String parrotId,
			OnAsyncTaskFinishedListener callback) {
		this.email = email;
		this.username = parrotId;
		this.callback = callback;
		return this;
	}

	private void resetPassword() throws Exception {
		List<NameValuePair> nvp = new ArrayList<NameValuePair>();
		nvp.add(new BasicNameValuePair("username", username));
		nvp.add(new BasicNameValuePair("email", email));

		SoapObject result = callService(createRequest(nvp), RequestType.PASSWORD, WS_METHOD_NAME);
		SoapObject res = (SoapObject) result.getProperty("RegAppResponse");
		String respCode = res.getPrimitivePropertySafelyAsString("code");

		// valueOf runs before success is set. A code missing from the enum therefore throws here,
		// success stays false, and doInBackground substitutes its generic message. A listed code
		// maps normally, e.g. "300" yields "Email not registered".
		String ret = ResetPasswordResponseCodes.valueOf("c" + respCode).readableForm;
		success = respCode.equals("200");
		if (!success) {
			error = ret;
		}
	}

	private SoapObject createRequest(List<NameValuePair> nvp) throws Exception {
		SoapObject request = new SoapObject(getNamespace(RequestType.PASSWORD), WS_METHOD_NAME);
		// Each pair becomes one string-typed property named after the pair, in list order, so the
		// request carries username and then email.
		for (NameValuePair p : nvp) {
			PropertyInfo params = new PropertyInfo();
			params.setName(p.getName());
			params.setValue(p.getValue());
			params.setType(PropertyInfo.STRING_CLASS);
			request.addProperty(params);
		}
		return request;
	}

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            resetPassword();
        } catch (Exception e) {
            e.printStackTrace();
            error = "Sorry, there was a problem.  Please try again later.";
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void voids) {
        if (success) {
            callback.onSuccess(null);
        } else {
            callback.onFailure(error);
        }
    }
}
