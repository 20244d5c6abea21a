/*
 * Runs the reset-password form: the user enters an email and a number, the email is checked, and
 * ResetPasswordAsyncTask is started with this fragment as its listener. Each time the screen
 * resumes, onResume clears the form, hides the secret-question area and re-enables the inputs. A
 * success shows an alert about the emailed password, clears the form again and pops the back
 * stack, while a failure shows a toast. The nested ResetPasswordActivity hosts this fragment on
 * its own.
 */
package com.elbevio.globe.muztah;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.globetel.yo.R;
import com.elbevio.globe.muztah.customfont.FluxEditText;
import com.elbevio.globe.muztah.wsclient.OnAsyncTaskFinishedListener;
import com.elbevio.globe.muztah.wsclient.ResetPasswordAsyncTask;

import org.holoeverywhere.app.AlertDialog;

public class ResetPasswordFragment extends BaseFragment implements OnAsyncTaskFinishedListener, View.OnClickListener {

	private FluxEditText muztanumber;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment instance survives activity recreation, so the listener handed to a running
		// task is still the fragment attached to the new activity.
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.reset_password_fragment, null);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The views are looked up through the activity, which works because the fragment's view is
		// attached by the time onResume runs.
		View secretQuestionArea = getActivity().findViewById(R.id.reset_password_fragment_secretQuestionArea);
		((EditText) getActivity().findViewById(R.id.reset_password_fragment_email)).setText("");
		((EditText) getActivity().findViewById(R.id.reset_password_fragment_muztaNumber)).setText("");

		((EditText) getActivity().findViewById(R.id.reset_password_fragment_secretAnswer)).setText("");
		secretQuestionArea.setVisibility(View.GONE);
	
		getActivity().findViewById(R.id.reset_password_fragment_email).setEnabled(true);
		getActivity().findViewById(R.id.reset_password_fragment_muztaNumber).setEnabled(true);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// The submit button is the only view wired to onClick, so onClick needs no switch on the
		// view id.
		view.findViewById(R.id.reset_password_fragment_submitButton).setOnClickListener(this);
		
	}
	
	
	@Override
	public void onSuccess(String msg) {

		// The alert is shown first, and the back stack is popped only after the form has been
		// cleared.
		showAlertCheckEmail(); 
		((EditText) getActivity().findViewById(R.id.reset_password_fragment_email)).setText("");
		((EditText) getActivity().findViewById(R.id.reset_password_fragment_muztaNumber)).setText("");
		((EditText) getActivity().findViewById(R.id.reset_password_fragment_secretAnswer)).setText("");
		getActivity().findViewById(R.id.reset_password_fragment_email).setEnabled(true);
		getActivity().findViewById(R.id.reset_password_fragment_muztaNumber).setEnabled(true);
		((EditText) getActivity().findViewById(R.id.reset_password_fragment_email)).setText("");
		((EditText) getActivity().findViewById(R.id.reset_password_fragment_muztaNumber)).setText("");
		getActivity().getSupportFragmentManager().popBackStack();
		
	}
	
	private void showAlertCheckEmail() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
	    alertDialogBuilder.setTitle("Alert");
	
	    // set dialog message
	    alertDialogBuilder
	        .setMessage("New password was sent to your email address")
	        .setCancelable(false)
	        .setPositiveButton("Okay",new DialogInterface.OnClickListener() {
	            // The button only closes the dialog, which AlertDialog does by default, so nothing
	            // else happens.
	            public void onClick(DialogInterface dialog,int id) {
	            	
	            }
	          });
	
	    // create alert dialog
	    AlertDialog alertDialog = alertDialogBuilder.create();
	
	    // show it
	    alertDialog.show();
	}

	@Override
	public void onFailure(String error) {
		// A null error falls back to the generic error_03_003 message.
		toast((error == null) ? getString(R.string.error_03_003) : error);
	}

	@Override
	public void onClick(View v) {
		String email = 					((EditText) getActivity().findViewById(R.id.reset_password_fragment_email)).getText().toString();
		String muztaNumber = 					((EditText) getActivity().findViewById(R.id.reset_password_fragment_muztaNumber)).getText().toString();
	
		// Only the email is checked, so the number is passed on as entered, even when it is empty.
		if (email.equals("")) {
			toast(getString(R.string.error_03_002));
		} else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			toast(getString(R.string.error_03_001));
		} else {
			new ResetPasswordAsyncTask()
				.setParams(email, muztaNumber, this)
				.setContext(this.getActivity())	
				.execute()
			;
		}
	}
	
	public static class ResetPasswordActivity extends BaseActivity {
		private static final String TAG = "resetPassword";
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// A blank LinearLayout becomes the content view, and the fragment is placed into
			// android.R.id.content, the platform's content frame.
			setContentView(new LinearLayout(this), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			// After recreation the fragment manager restores the tagged fragment, so this check
			// keeps a second copy from being added.
			if (getSupportFragmentManager().findFragmentByTag(TAG) == null)
				getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ResetPasswordFragment(), TAG).commit();
		}
	}
	

}
