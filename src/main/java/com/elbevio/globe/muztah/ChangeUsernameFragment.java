/*
 * Lets the user replace their username. The old-username field is filled from
 * rememberedCredentials, or from App.getUserNumber() when nothing is stored. On submit both names
 * are validated, and the email, old name and new name go to a ChangeUsernameAsyncTask, which calls
 * back onSuccess or onFailure. On success the new name is written back to rememberedCredentials
 * and the hosting activity finishes. The nested ChangeUsernameActivity hosts the fragment under a
 * tag and sets a custom action bar title.
 */
package com.elbevio.globe.muztah;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.globetel.yo.R;
import com.elbevio.globe.muztah.customfont.FluxTextView;
import com.elbevio.globe.muztah.wsclient.ChangeUsernameAsyncTask;
import com.elbevio.globe.muztah.wsclient.OnAsyncTaskFinishedListener;

import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.app.ProgressDialog;
import org.holoeverywhere.widget.Toast;

public class ChangeUsernameFragment extends BaseFragment implements View.OnClickListener, OnAsyncTaskFinishedListener{
	
	EditText newUsername, oldUsername, email;
	
	ProgressDialog progressDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.change_username_fragment, container, false);
		
		email = (EditText) view.findViewById(R.id.change_username_fragment_email);
		oldUsername = (EditText) view.findViewById(R.id.change_username_fragment_old_username);
		newUsername = (EditText) view.findViewById(R.id.change_username_fragment_new_username);
		// The empty-string default means a missing key leads to the fallback below.
		oldUsername.setText(getActivity().getSharedPreferences("rememberedCredentials", Context.MODE_PRIVATE).getString("username", ""));
		if(oldUsername.getText().toString().length() == 0)
		{
			oldUsername.setText(App.getUserNumber());
		}
		view.findViewById(R.id.change_username_fragment_submit_button).setOnClickListener(this);
		
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("Loading...");
		progressDialog.setCancelable(false);
		
		return view;
	}

	@Override
	public void onClick(View v) {

			// The new name is checked first, and && skips the second check once the first fails,
			// so only one toast appears even when both names are bad.
			if(isValidUsername(newUsername, "Username") 
					&& isValidUsername(oldUsername, "Old username"))
			{
				// Case is ignored, so changing "user01" to "USER01" is refused as the same name.
				if(oldUsername.getText().toString().equalsIgnoreCase(newUsername.getText().toString()))
				{
					toast("Please provide a different username from the current one.");
				}
				else
				{
					changeUsername();
				}
			}
		
	}
	
	
	/**
	 * Returns true only for 4 to 32 characters that are all ASCII letters or digits. The checks
	 * run in order and the first failing one shows its toast. For example, "ab" fails the minimum
	 * length, while "abc_d" passes the length checks but fails the pattern.
	 */
	private boolean isValidUsername(EditText username, String fieldName)
	{
		boolean isValid = false;
		if(username.getText().length() == 0)
		{
			toast(fieldName + " must not be empty.");
		}
		else if(username.getText().length() > 32)
		{
			toast(fieldName + " must not be longer than 32 characters.");
		}
		else if(username.getText().length() < 4)
		{
			toast(fieldName + " must be at least 4 characters.");
		}
		else if(!username.getText().toString().matches("^[a-zA-Z0-9][a-zA-Z0-9]*$"))
		{
			toast(getResources().getString(R.string.login_error_incorrect_username_format));
		}
		else
		{
			isValid = true;
		}
		return isValid;
	}
	
	private void changeUsername()
	{
		// The dialog was made non-cancelable in onCreateView, so the user waits until one of the
		// callbacks dismisses it.
		progressDialog.show();						
		new ChangeUsernameAsyncTask()
		.setParams(getActivity(), email.getText().toString(), oldUsername.getText().toString(), newUsername.getText().toString(), this)
		.execute();
	}

	@Override
	public void onSuccess(String msg) {
		progressDialog.dismiss();
		Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
		// The name saved is whatever the field holds when the callback arrives, read fresh at that
		// moment.
		getActivity().getSharedPreferences("rememberedCredentials", Context.MODE_PRIVATE)
		.edit().putString("username", newUsername.getText().toString()).commit();
		getActivity().finish();
	}

	@Override
	public void onFailure(String error) {
		progressDialog.dismiss();
		toast(error);
	}

	public static class ChangeUsernameActivity extends BaseActivity{
		
		
		private FluxTextView actionbar;
		String TAG = "changeUsername";
		
		@Override
		@SuppressLint("InlinedApi")
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// On re-creation the fragment manager restores the tagged fragment. A new one is added
			// only when none is found, so two copies never stack.
			if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
				
				getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ChangeUsernameFragment(), TAG).commit();
			}
			
	        // Shows only the custom view, which contains the title view looked up below.
	        getSupportActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);	
	        getSupportActionBar().setCustomView(R.layout.actionbar_custom);
			actionbar = (FluxTextView)findViewById(R.id.action_bar_title);
			actionbar.setText("Username");
			
		}
		
		public static void startActivity(Context context){
			Intent intent = new Intent(context,ChangeUsernameActivity.class);
			context.startActivity(intent);
		}
		
		/**
		 * Starts from the fragment's activity, so the fragment must be attached when this is
		 * called.
		 */
		public static void startActivity(Fragment fragment){
			startActivity(fragment.getActivity());
		}
		
		public void onClickBack(View v)
		{
			onBackPressed();
		}
		
	}
	
}
