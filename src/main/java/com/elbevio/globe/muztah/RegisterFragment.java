/*
 * Collects a sign-up form, checks it field by field and sends it to the server through
 * RegisterAsyncTask, with this fragment as the listener for the result. onClickRegisterButton
 * stops at the first check that fails and shows its message as a toast. Only when every check
 * passes does it show the progress dialog and start the task, and onSuccess or onFailure dismisses
 * that dialog. On success, the dialog's OK button clears the form, saves the new username and
 * password with two flags in the "rememberedCredentials" preferences and opens the login screen.
 */
package com.elbevio.globe.muztah;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.globetel.yo.R;
import com.elbevio.globe.muztah.wsclient.OnAsyncTaskFinishedListener;
import com.elbevio.globe.muztah.wsclient.RegisterAsyncTask;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.ProgressDialog;
import org.holoeverywhere.widget.AdapterView;
import org.holoeverywhere.widget.Spinner;

public class RegisterFragment extends BaseFragment implements OnAsyncTaskFinishedListener {
	/**
	 * When true, onCreateView prefills every field with sample values; nothing in this class sets
	 * it.
	 */
	private boolean autoFill = false;
	private Spinner spinner;
	private EditText etLocation;
	private ProgressDialog progress;
	/**
	 * The username is kept in a field rather than a local so that the success dialog's button can
	 * still save it after the task has finished.
	 */
	private String username;
	/**
	 * The password is kept for the same reason: the success dialog saves it after the task has
	 * finished.
	 */
	private String password;
	private AlertDialog success;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The progress dialog is created once per fragment and then shown and dismissed around
		// each registration request.
		progress = new ProgressDialog(getActivity());
		progress.setMessage("Loading");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.register_fragment, null);
		spinner = (Spinner) v.findViewById(R.id.register_fragment_Location);
		etLocation = (EditText) v.findViewById(R.id.register_fragment_location_edittext);;
		// Whenever an entry is chosen, its text is copied into the location text box, which acts
		// as the spinner's visible label.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String selected = spinner.getSelectedItem().toString();
				etLocation.setText(selected);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
			
			
        });

		spinner.setSelection(0);
		// Tapping the location text box opens the spinner's list instead of editing text.
		etLocation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				spinner.performClick();
			}
		});
		((EditText) v.findViewById(R.id.register_fragment_SecretQuestion)).setText("What is 1 + 1?");
		((EditText) v.findViewById(R.id.register_fragment_SecretAnswer)).setText("2");

		if (autoFill) {
			((EditText) v.findViewById(R.id.register_fragment_FirstName)).setText("first");
			((EditText) v.findViewById(R.id.register_fragment_LastName)).setText("last");
			((EditText) v.findViewById(R.id.register_fragment_Occupation)).setText("");
			((EditText) v.findViewById(R.id.register_fragment_Email)).setText("test.user@mail.example");
			((EditText) v.findViewById(R.id.register_fragment_username)).setText("username");
			((EditText) v.findViewById(R.id.register_fragment_Password)).setText("password");
			((EditText) v.findViewById(R.id.register_fragment_PasswordConfirm)).setText("password");
			((EditText) v.findViewById(R.id.register_fragment_SecretQuestion)).setText("test");
			((EditText) v.findViewById(R.id.register_fragment_SecretAnswer)).setText("test");
			((CheckBox) v.findViewById(R.id.register_fragment_checkbox)).setChecked(true);
		}
		
		return v;
	}
	
	/**
	 * Clears every form field and unticks the checkbox. The views are looked up through the
	 * activity, so the fragment's view must be attached.
	 */
	public void resetFields() {
		((EditText) getActivity().findViewById(R.id.register_fragment_FirstName)).setText("");
		((EditText) getActivity().findViewById(R.id.register_fragment_LastName)).setText("");
		((EditText) getActivity().findViewById(R.id.register_fragment_Occupation)).setText("");
		((EditText) getActivity().findViewById(R.id.register_fragment_Email)).setText("");
		((EditText) getActivity().findViewById(R.id.register_fragment_username)).setText("");
		((EditText) getActivity().findViewById(R.id.register_fragment_Password)).setText("");
		((EditText) getActivity().findViewById(R.id.register_fragment_PasswordConfirm)).setText("");
		((EditText) getActivity().findViewById(R.id.register_fragment_SecretQuestion)).setText("");
		((EditText) getActivity().findViewById(R.id.register_fragment_SecretAnswer)).setText("");
		((EditText) getActivity().findViewById(R.id.register_fragment_username)).setText("");
		((CheckBox) getActivity().findViewById(R.id.register_fragment_checkbox)).setChecked(false);
	}

	public void onClickRegisterButton(View v) {
		String email = 					((EditText) getActivity().findViewById(R.id.register_fragment_Email)).getText().toString();
		
		// The checks run in this order: email present, email format, username length, username
		// characters, password length, confirmation present, confirmation equal, secret answer
		// present, checkbox ticked, location chosen.
		if (email.equals("")) {
			toast(getString(R.string.error_01_002));
		} else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			toast(getString(R.string.error_01_001)); return;
		} else {
			String firstName = 				((EditText) getActivity().findViewById(R.id.register_fragment_FirstName)).getText().toString();
			username = 					((EditText) getActivity().findViewById(R.id.register_fragment_username)).getText().toString();
			String lastName = 				((EditText) getActivity().findViewById(R.id.register_fragment_LastName)).getText().toString();
			// The country code comes from the country_codes array at the same index as the spinner
			// selection, so the array has to line up with the spinner's entries; for example,
			// position 2 picks the third code.
			String location = 				getResources().getStringArray(R.array.country_codes)[((Spinner) getActivity().findViewById(R.id.register_fragment_Location)).getSelectedItemPosition()];
			String occupation = 			((EditText) getActivity().findViewById(R.id.register_fragment_Occupation)).getText().toString();
			password = 				((EditText) getActivity().findViewById(R.id.register_fragment_Password)).getText().toString();
			
			Log.v("RegisterFragment", username);

			// Usernames of 4 to 32 characters pass the length check, so "abc" fails. The pattern
			// after it allows only ASCII letters and digits, so "john_doe" is rejected and "John2"
			// passes.
			if (username.length() < 4 || username.length() > 32) {
				// Toast: Username should be 4-32 characters long
				toast(getString(R.string.error_username_less_than_four));
				
			} else if (!username.matches("^[a-zA-Z0-9][a-zA-Z0-9]*$")) {
				// Toast: Username should contain only letters and numbers
				toast(getString(R.string.login_error_incorrect_username_format));
			} else {
				
			// The bounds are inclusive, so a 4-character password passes and a 16-character one
			// fails.
			if (password.length() < 4 || password.length() > 15) {
				// Toast: Password should be 4-15 characters long
				toast(getString(R.string.error_password_less_than_four));
			} else {
			
			// These three fields are read only after the username and password checks have passed.
			String passwordConfirm = 		((EditText) getActivity().findViewById(R.id.register_fragment_PasswordConfirm)).getText().toString();
			String secretQuestion = 		((EditText) getActivity().findViewById(R.id.register_fragment_SecretQuestion)).getText().toString();
			String secretAnswer = 			((EditText) getActivity().findViewById(R.id.register_fragment_SecretAnswer)).getText().toString();

			if (passwordConfirm.equals("")) {
				toast(getString(R.string.error_01_005));
			} else if (!password.equals(passwordConfirm)) {
				toast(getString(R.string.error_01_006));
			} 
			else if (secretAnswer.equals("")) {
				toast(getString(R.string.error_01_008));
			} else if (!((CheckBox) getActivity().findViewById(R.id.register_fragment_checkbox)).isChecked()) {
				toast(getString(R.string.error_01_009));
			} else if (spinner.getSelectedItemPosition() == 0) {
				// Spinner position 0 counts as no location chosen, even though the listener has
				// copied its text into the location box.
				toast(getString(R.string.error_01_010));
			} else {
				progress.show();
				// The task reports back to this fragment through onSuccess or onFailure, which
				// dismiss the progress dialog shown just above.
				new RegisterAsyncTask().setParams(email, username, firstName, lastName, location, occupation, password, "Top-up", "What is 1 + 1?", "2", this).setContext(this.getActivity()).execute();
			}
			}
		  }
		}
	}

	@Override
	public void onSuccess(String parrotId) {
		progress.dismiss();
		// The dialog is built once and then reused, and only its message changes on each call, so
		// a later success shows the new number in the same dialog.
		if (success == null) {
			success = new AlertDialog.Builder(getActivity())
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						resetFields();
						
						// commit writes the preferences synchronously, so the credentials and both
						// flags are stored before the login activity starts.
						getRememberedCredentialsPreference()
							.edit()
							.putString("username", RegisterFragment.this.username)
							.putString("password", RegisterFragment.this.password)
							.putBoolean("fromLogout", true)
							.putBoolean("fromRegister", true)
							.commit();
						IntentUtil.startActivity(getActivity(), LoginActivity.class);
					}
				})
				.setTitle("Success")
				.setCancelable(false)
				.create();
		}
		success.setMessage("Registration successful with Yo! number " + parrotId);
		success.show();
	}

	private SharedPreferences getRememberedCredentialsPreference() {
		return getActivity().getSharedPreferences("rememberedCredentials", Context.MODE_PRIVATE);
	}
	
	@Override
	public void onFailure(String error) {
		progress.dismiss();
		toast(error);
	}
}
