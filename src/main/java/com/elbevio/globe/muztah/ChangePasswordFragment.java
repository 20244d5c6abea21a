/*
 * Lets the user set a new password. onClickChangePwd reads three fields, checks them in order and
 * stops at the first failure with a toast; otherwise it shows a progress dialog and starts a
 * ChangePasswordAsyncTask, which reports back through onSuccess or onFailure. Between the request
 * and the callback the new password is held in savedPassword. onSuccess writes it to two
 * preference stores and resets the Linphone presence. The progress dialog is built in
 * onCreateView, so that must run before any click or callback.
 */
package com.elbevio.globe.muztah;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.globetel.yo.R;
import com.elbevio.globe.muztah.wsclient.ChangePasswordAsyncTask;
import com.elbevio.globe.muztah.wsclient.OnAsyncTaskFinishedListener;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.ProgressDialog;
import org.holoeverywhere.widget.Toast;
import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCore;
import org.linphone.core.OnlineStatus;

public class ChangePasswordFragment extends BaseFragment implements
		OnAsyncTaskFinishedListener {

	/**
	 * Shown while the request runs and hidden again in both callbacks.
	 */
	private ProgressDialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage("Loading...");
		return inflater.inflate(R.layout.change_password_fragment, null);
	}

	/**
	 * The fields are looked up through the activity, not the fragment's own view, so they must be
	 * in the activity's hierarchy when this runs.
	 */
	public void onClickChangePwd(View v) {
		String oldPassword = ((EditText) getActivity().findViewById(
				R.id.change_password_fragment_oldPassword)).getText()
				.toString();
		if (oldPassword.equals("")) {
			toast(getString(R.string.error_08_003));
			return;
		}

		String newPassword = ((EditText) getActivity().findViewById(
				R.id.change_password_fragment_newPassword)).getText()
				.toString();
		// The range is inclusive: 4 to 15 characters pass. "abc" (3) and any 16-character value
		// fail, and so does an empty new password.
		if (!(newPassword.length() >= 4 && newPassword.length() <= 15)) {
			toast(getString(R.string.error_password_less_than_four));
			return;
		}
		String newPasswordConfirm = ((EditText) getActivity().findViewById(
				R.id.change_password_fragment_newPasswordConfirm)).getText()
				.toString();
		if (newPasswordConfirm.equals("")) {
			toast(getString(R.string.error_08_006));
			return;
		}

		// The comparison is case-sensitive, so "Pass1" and "pass1" count as a mismatch.
		if (!newPassword.equals(newPasswordConfirm)) {
			toast(getString(R.string.error_08_007));
			return;
		}

		// Kept in a field because the callbacks receive only a message, not the password that was
		// sent.
		savedPassword = newPassword;
		dialog.show();
		new ChangePasswordAsyncTask()
				.setParams(oldPassword, newPassword, App.getUsername(),
						this).setContext(getActivity())
				.execute();
	}

	private String savedPassword;
	private AlertDialog success;

	@Override
	public void onSuccess(String msg) {
		this.dialog.hide();
		// The screen may have been left or recreated while the request ran, so this works from the
		// activity the request started in.
		Context context = dialog.getContext();

		Toast.makeText(context, "Password was changed successfully.",
				Toast.LENGTH_LONG).show();
		if (getActivity() != null) getActivity().onBackPressed();
		
		// The new password is stored under pref_passwd_key here and in the rememberedCredentials
		// file below.
		PreferenceManager
				.getDefaultSharedPreferences(context).edit()
				.putString("pref_passwd_key", savedPassword).commit();
		
		LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		// Presence is reset only while the Linphone manager still exists; otherwise this step is
		// skipped.
		if (lc != null) lc.setPresenceInfo(0, "", OnlineStatus.Online);
		
		context.getSharedPreferences("rememberedCredentials", Context.MODE_PRIVATE).edit().putString("password", savedPassword).commit();
		
		// The alert cannot be cancelled, and its button goes back from whatever activity is
		// attached when it is pressed.
		success = new AlertDialog.Builder(context)
				   .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
			           @Override
			           public void onClick(DialogInterface dialog, int which) { 
			        	   ChangePasswordFragment.this.getActivity().onBackPressed();
			           }})
				   .setTitle("Alert")
				   .setCancelable(false)
				   .create();
		success.setMessage("Password was changed successfully.");
	}

	@Override
	public void onFailure(String error) {
		// The progress dialog is hidden, but the fields keep their text so the user can correct
		// them.
		this.dialog.hide();
		toast(error);
	}
}
