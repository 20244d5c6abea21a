/*
 * Logs a user in by sending the username and encrypted password to a SOAP login method, then
 * reports the parrotId or an error to a listener. setParams stores the credentials, listener and
 * context. The background step builds the request, checks the nested response code, and sets
 * success and ret. onPostExecute then routes ret to onSuccess or onFailure.
 */
package com.elbevio.globe.muztah.wsclient;

import android.content.Context;
import android.util.Log;

import com.elbevio.globe.muztah.util.CryptoUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class TwoStepLoginAsyncTask extends BaseAsyncTask {

	/**
	 * The key passed to CryptoUtils.encrypt for the password. It is package-private, so other
	 * classes in this package can see it.
	 */
	static final String PWD_KEY = "CHANGE_ME_KEY_16";
	
	private String id;
	private String password;

	private boolean success;
	private String ret;
	private OnAsyncTaskFinishedListener callback;

	private static final String WS_METHOD_NAME = "login";

	public TwoStepLoginAsyncTask setParams(Context ctx, String id,
			String password, OnAsyncTaskFinishedListener callback) {
		this.id = id;
		this.password = password;
		this.callback = callback;
		this.setContext(ctx);
		return this;
	}

    private void authenticate() throws Exception {
		List<NameValuePair> nvp = new ArrayList<NameValuePair>();
		nvp.add(new BasicNameValuePair("username", id));
		// Only the password is encrypted; the username is sent as given.
		nvp.add(new BasicNameValuePair("password", CryptoUtils.encrypt(PWD_KEY, password)));

		SoapObject result = callService(createRequest(nvp), RequestType.LOGIN, WS_METHOD_NAME);
		SoapObject res = (SoapObject) result.getProperty("UnameResponse");

        String respCode =
                ((SoapObject)res.getProperty("response"))
                    .getPrimitivePropertyAsString("code");
        // Success needs both code "200" and a parrotId element. A 200 without one leaves success
        // false, and onFailure receives whatever the safe getter returned. Every non-200 code
        // yields the same fixed message, whatever the code.
        if (respCode.equals("200")) {
            ret = res.getPrimitivePropertySafelyAsString("parrotId");
            success = res.hasProperty("parrotId");
        } else {
			ret = "Invalid Username or Password. Please try again.";
        }
        // Writes the outcome, and the returned parrotId or message, to the verbose log.
        Log.v("TwoStepLoginAsyncTask", "SUCCESS: " + success + "\nNumber: " + ret);
	}

	private SoapObject createRequest(List<NameValuePair> nvp) throws Exception {
		SoapObject req = new SoapObject(getNamespace(RequestType.LOGIN), WS_METHOD_NAME);
		for (NameValuePair p : nvp) {
			PropertyInfo params = new PropertyInfo();
			params.setName(p.getName());
			params.setValue(p.getValue());
			params.setType(PropertyInfo.STRING_CLASS);
			req.addProperty(params);
		}
		return req;
	}

    @Override
    protected Void doInBackground(Void... voids) {
		try {
            authenticate();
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
