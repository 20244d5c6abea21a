/*
 * Sends a password change for a username to the password service and reports the outcome through a
 * listener on the UI thread. setParams must run before execute. doInBackground encrypts both
 * passwords with PWD_KEY, wraps them in a ChangePasswordDTO, calls the service and sets success
 * and error. onPostExecute then reads those two fields.
 */
package com.elbevio.globe.muztah.wsclient;

import com.elbevio.globe.muztah.util.CryptoUtils;
import com.elbevio.globe.muztah.wsclient.dto.ChangePasswordDTO;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ChangePasswordAsyncTask extends BaseAsyncTask {

	private static final String WS_METHOD_NAME = "changePassword";

	/**
	 * This key hides the base class getEncryptionKey value and is the one used to encrypt the
	 * passwords.
	 */
	static final String PWD_KEY = "PLACEHOLDER_KEY";

	private OnAsyncTaskFinishedListener callback;

	/** These variables are specific for this task **/
	private String newPassword;
	private String oldPassword;
	private String username;
	private String email;
	private String error;
	boolean success = false;

	/**
	 * Fills the task's inputs and returns the task for chaining; the callback must not be null,
	 * because onPostExecute calls it unconditionally.
	 */
	public ChangePasswordAsyncTask setParams( String oldPassword, String newPassword, String username, OnAsyncTaskFinishedListener callback ) {
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
		this.username = username;
		this.callback = callback;
		return this;
	}

	private void changePassword() throws Exception {

		SoapObject soapRequest = createRequest();
		SoapObject soapResponse = callService(soapRequest, RequestType.PASSWORD, WS_METHOD_NAME);

		// The result is nested under RegAppResponse, and its code property is read as a string.
		SoapObject changePasswordSuccessObj = (SoapObject) soapResponse.getProperty("RegAppResponse");
		String code = changePasswordSuccessObj.getPrimitivePropertySafelyAsString("code");

		// Success depends only on the code being "200". The message is found by prefixing "c", so
		// code 404 maps to c404. A code with no matching constant makes valueOf throw, and
		// doInBackground catches that.
		success = code.equals("200");
		String ret = RegisterResponseCodes.valueOf("c" + code).readableForm;
		if (!success) {
			error = ret;
		}
	}

	private SoapObject createRequest() throws Exception {

		SoapObject soapRequest = new SoapObject(getNamespace(RequestType.PASSWORD), WS_METHOD_NAME);
		PropertyInfo pi = new PropertyInfo();
		// Both passwords are encrypted before the DTO is built, while the username is sent as
		// given.
		ChangePasswordDTO changePass = new ChangePasswordDTO(CryptoUtils.encrypt(
				PWD_KEY, oldPassword), CryptoUtils.encrypt(PWD_KEY, newPassword), username);
		pi.setName("changePasswordParam");
		pi.setValue(changePass);
		soapRequest.addProperty(pi);

		return soapRequest;
	}

	@Override
	protected Void doInBackground( Void... params ) {
		try {
			changePassword();
		} catch ( Exception e ) {
			e.printStackTrace();
			error = "Sorry, there was a problem.  Please try again later.";
		}
		return null;
	}

	@Override
	protected void onPostExecute( Void result ) {
		if (success) {
			callback.onSuccess(null);
		} else {
			callback.onFailure(error);
		}
	}

	/**
	 * Each constant name is "c" plus a server response code, and valueOf depends on that naming.
	 */
	public enum RegisterResponseCodes {
		c302("Ref ID is alreading existing"),
		c402("No esprit id specified"),
		c403("No new password specified"),
		c404("Specified old password do not match"),
		c405("Esprit ID not found"),
		c407("Pending request"),
		c600("Esprit account is required"),
		c601("No active subscription"),
		c602("Cap reached"),
		c700("Version number is required"),
		c800("Sorry, there was a problem.  Please try again later."),
		c950("Email not found"),
		c990("Validation error"),
		c999("Server error");

		public String readableForm;

		RegisterResponseCodes( String readable ) {
			this.readableForm = readable;
		}
	}

}
