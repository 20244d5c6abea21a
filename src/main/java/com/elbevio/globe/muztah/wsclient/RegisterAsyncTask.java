/*
 * Registers a new account through a SOAP call and reports the outcome to a listener. Callers first
 * pass the form fields and listener to setParams. The background step then builds a request whose
 * single "user" property is an AccountRegistrationDTO carrying the already encrypted password,
 * sends it through the base class's callService, and reads the nested response code. Only code
 * "200" counts as success, and then the listener receives the new account's parrotId. Any other
 * outcome, including a thrown exception, sends a readable message to onFailure.
 */
package com.elbevio.globe.muztah.wsclient;

import com.elbevio.globe.muztah.util.CryptoUtils;
import com.elbevio.globe.muztah.wsclient.dto.AccountRegistrationDTO;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class RegisterAsyncTask extends BaseAsyncTask {

	/**
	 * Maps server codes to display text. Each constant name is "c" plus the numeric code, so a
	 * lookup is valueOf("c" + code). Codes 200 and 201 are both listed, but register treats only
	 * 200 as success.
	 */
	public enum RegisterResponseCodes {
		c200("Accepted for processing"),
		c201("Accepted and sent activation code"),
		c301("Ref ID is null"),
		c302("Ref ID is alreading existing"),
		c401("Email address is not specified"),
		c402("Email address is invalid / not unique"),
		c403("Invalid mobile number format"),
		c404("Mobile number is not specified"),
		c405("Mobile number is not unique"),
		c406("Subscription type is not specified"),
		c407("User password is not specified"),
		c408("Payment Type is null or invalid"),
		c409("Invalid password format"),
		c500("Server internal error"),
		c501("Username is not unique"),
		c600("Esprit account is required"),
		c601("Pending Registration"),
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

		RegisterResponseCodes(String readableForm) {
			this.readableForm = readableForm;
		}
	}

    private String email;
    private String username;
    private String firstName;
    private String lastName;
    private String location;
    private String occupation;
    private String password;
    private String paymentType;
    private String secretQuestion;
    private String answer;

    private boolean success;
    private String ret;
    private OnAsyncTaskFinishedListener callback;

    private static final String WS_METHOD_NAME = "register";

	/**
	 * Must be called before the task runs, because onPostExecute calls the listener without a null
	 * check. Returns this so the call can be chained.
	 */
	public RegisterAsyncTask setParams(String email, String username,
                                       String fname, String lname,
                                       String location, String occupation, String password,
                                       String paymentType, String secretQuestion, String answer,
                                       OnAsyncTaskFinishedListener callback) {
		this.email = email;
		this.username = username;
        this.firstName = fname;
        this.lastName = lname;
        this.location = location;
        this.occupation = occupation;
		this.password = password;
        this.paymentType = paymentType;
        this.secretQuestion = secretQuestion;
        this.answer = answer;
		this.callback = callback;
		return this;
	}

    private void register() throws Exception {
		SoapObject request = createRequest();
        SoapObject userRes = callService(request, RequestType.REGISTRATION, WS_METHOD_NAME);

        // The response is nested: HatchUserResponse holds a response element with the code and
        // description, and on success also a user element with the parrotId.
        SoapObject resp = (SoapObject) userRes.getProperty("HatchUserResponse");
        String respCode = ((SoapObject) resp.getProperty("response"))
                .getPrimitivePropertySafelyAsString("code");
        // success and ret are fields because onPostExecute reads them after the background step
        // returns.
        success = respCode.equals("200");

        // A known code uses the enum text: "402" becomes c402 and "Email address is invalid / not
        // unique". An unlisted code such as "203" makes valueOf throw, so the server's own
        // description is used instead.
        try {
            ret = RegisterResponseCodes.valueOf("c" + respCode).readableForm;
        } catch (Exception e) {
            ret = ((SoapObject)resp.getProperty("response"))
                    .getPrimitivePropertySafelyAsString("description");
        }

        // On success the readable text is replaced, so onSuccess receives the parrotId rather than
        // "Accepted for processing".
        if (success) {
            SoapObject user = (SoapObject) resp.getProperty("user");
            String parrotId = user.getPrimitivePropertySafelyAsString("parrotId");
            ret = parrotId;
        }
	}

	private SoapObject createRequest() throws Exception {
		SoapObject req = new SoapObject(getNamespace(RequestType.REGISTRATION), WS_METHOD_NAME);
        PropertyInfo params = new PropertyInfo();
        // The password is encrypted with the key constant held by ChangePasswordAsyncTask before
        // it goes into the DTO. The other fields are passed as given.
        AccountRegistrationDTO user = new AccountRegistrationDTO(email, username,
                firstName, lastName, location, occupation,
                CryptoUtils.encrypt(ChangePasswordAsyncTask.PWD_KEY, password),
                paymentType, secretQuestion, answer);
        params.setName("user");
        params.setValue(user);
        req.addProperty(params);
		return req;
	}

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            register();
        } catch (Exception e) {
            e.printStackTrace();
            ret = "Sorry, there was a problem.  Please try again later.";
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void voids) {
        if (success) {
            callback.onSuccess(ret);
        } else {
            callback.onFailure(ret);
        }
    }
}
