/*
 * Account settings screen: shows the user's number, name and cached balance, and lets the user
 * refresh the balance, set call forwarding, toggle auto sign-in, open related screens and sign
 * out. onCreate registers the fragment as a Linphone message listener, which onDestroy removes.
 * onCreateView binds the views and builds the call-forward dialog, and onViewCreated fills in
 * stored values and attaches click handling, so the views must exist before those later callbacks
 * run. A balance refresh sends a chat message, and the reply comes back through onMessageReceived,
 * which parses the amount, shows it and caches it under "balance" in the default preferences,
 * where onViewCreated reads it next time.
 */
package com.elbevio.globe.muztah;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.globetel.yo.R;
import com.elbevio.globe.muztah.customfont.FluxButton;
import com.elbevio.globe.muztah.customfont.FluxCheckedTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.LinphoneSimpleListener;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.OnlineStatus;

public class SettingsFragment extends BaseFragment implements View.OnClickListener, LinphoneSimpleListener.LinphoneOnMessageReceivedListener{
	private View logout, resetPassword, buyCredits;
	private TextView username, number, balance, yoCountactCount;
	private FrameLayout refresh;
	/**
	 * Built once in onCreateView and reused on every tap of the call-forward row; its number box
	 * keeps the last typed text between showings.
	 */
	private AlertDialog dialog;
	private EditText callForwardTextBox;
	private TextView callForward;
	private FluxButton logoutBtn;
	private FrameLayout fAQ;
	private FrameLayout explore;
	private FrameLayout updatePassword;
	private FrameLayout updateUsername;
	private FluxCheckedTextView autoSignin;
	/**
	 * Created in onCreate on the thread that creates the fragment; onMessageReceived posts its UI
	 * updates through it.
	 */
	private Handler handler;

	public static SettingsFragment newInstance() {
		return new SettingsFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Paired with removeListener in onDestroy, so balance replies reach this fragment only
		// while it exists.
		LinphoneManager.addListener(this);
		handler = new Handler();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Set on every resume so a name changed on another screen shows when the user comes back.
		username.setText(App.getUsername());
		
		// the Yo! contact count is only shown before the expiry date
		if (yoCountactCount != null && yoCountactCount.getVisibility() != View.GONE) {
			final SimpleDateFormat curFormater = new SimpleDateFormat("dd/MM/yyyy" , Locale.getDefault());	
			Date currentDate = new Date();
			Log.v("Current Date", currentDate.toGMTString());
			Date expirationDate;
			try {
				// Formatting and reparsing drops the time of day and leaves midnight of today, so
				// the check against the expiry, also parsed at midnight, works on whole days. On
				// the expiry day itself before() is false and the count is hidden.
				String strDate = curFormater.format(currentDate);
				currentDate = curFormater.parse(strDate);
				
				Log.v("Current Date Formatted", currentDate.toGMTString());
				String exprDate = "16/04/2013";
				expirationDate = curFormater.parse(exprDate);
				Log.v("Expiry Date", expirationDate.toGMTString());
				
				if(currentDate.before(expirationDate)) {
					yoCountactCount.setText("Yo! Contacts: " + ContactsUtil.countYoNumbers(getActivity()));
				} else {
					yoCountactCount.setVisibility(View.GONE);
				}
				
			} catch (ParseException e) {
				// A parse failure hides the count rather than leaving stale text.
				e.printStackTrace();
				yoCountactCount.setVisibility(View.GONE);
			}
			
		} 
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		LinphoneManager.removeListener(this);
	}
	
	/**
	 * Builds a two-line label: the title, then the forward target below it, or a fixed message
	 * when the target is null or empty.
	 */
	public void setCallForwardString(String newForward){
		if(newForward == null || newForward.equals("")){
			newForward = "Calls will not be forwarded";
		}
		SpannableString text = new SpannableString("Call Forward\n" + newForward);
		// Index 12 is the newline after the 12-character title, and 12 + length + 1 is the end of
		// the text, so the newline and the target shrink to 70 percent. For "12345" the full text
		// has 18 characters and the span covers 12 to 18.
		text.setSpan(new RelativeSizeSpan(0.7f), 12, 12 + newForward.length() + 1, 0);
		callForward.setText(text);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.settings_fragment, null);
		logout = view.findViewById(R.id.my_account_logout);
		number = (TextView) view.findViewById(R.id.my_account_number_text);
		username = (TextView) view.findViewById(R.id.my_account_username_text);
		resetPassword = view.findViewById(R.id.my_account_reset_password);
		buyCredits = view.findViewById(R.id.my_account_topup);
		balance = (TextView) view.findViewById(R.id.settings_fragment_balance);
		yoCountactCount = (TextView) view.findViewById(R.id.my_account_yo_contacts_count);
		refresh = (FrameLayout) view.findViewById(R.id.settings_fragment_refresh);
		view.findViewById(R.id.my_account_change_username).setOnClickListener(this);
		view.findViewById(R.id.settings_myProfile).setOnClickListener(this);
		
		callForward = (TextView) view.findViewById(R.id.my_account_forward);
		// The call-forward row is hidden, though its click handler and dialog are still set up
		// below.
		callForward.setVisibility(View.GONE);
		callForwardTextBox = new EditText(getActivity());
		callForwardTextBox.setInputType(InputType.TYPE_CLASS_NUMBER);
		dialog = new AlertDialog.Builder(getActivity())
			.setTitle("Call Forwarding")
	        .setMessage("Specify a number to forward calls to.")
	        .setView(callForwardTextBox)
	        .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
	          @Override
	          public void onClick(DialogInterface dialog, int whichButton) {
	        	  // An empty box means forwarding off: the first argument is true and presence
	        	  // goes back to Online. Otherwise the typed number goes through
	        	  // App.toSipUriWithWebcall and becomes the Moved target.
	        	  setCallForwarding(callForwardTextBox.getText().length() == 0, App.toSipUriWithWebcall(callForwardTextBox.getText().toString()));
	        	  setCallForwardString(callForwardTextBox.getText().toString());
	          }
	        })
	        .setNegativeButton("Cancel", null)
	        .create();
		
        callForward.setOnClickListener(this);
        // Starts with the not-forwarded message; no saved forward target is read back here.
        setCallForwardString(null);
		
		logoutBtn = (FluxButton) view.findViewById(R.id.settings_logout);
		fAQ = (FrameLayout) view.findViewById(R.id.settings_fAQ);
		explore = (FrameLayout) view.findViewById(R.id.settings_explore);
		updatePassword = (FrameLayout) view.findViewById(R.id.settings_fragment_update_password);
		updateUsername = (FrameLayout) view.findViewById(R.id.settings_fragment_update_username);
		autoSignin = (FluxCheckedTextView) view.findViewById(R.id.settings_fragment_auto_signin);
		// Reflects the saved auto sign-in choice. The box is only set here, never cleared, so it
		// starts unchecked unless the flag is true.
		boolean autoSignOnLaunch = getRememberedCredentialsPreference().getBoolean("autoSign", false);
		if (autoSignOnLaunch) {
			autoSignin.setChecked(true);
		}
		return view;
	}

	/**
	 * The flag is true when forwarding is to be turned off. Presence carries the forward: Online
	 * with an empty note clears it, and StatusMoved with the URI sets it. The core is fetched
	 * without a null check, so this needs a live Linphone manager.
	 */
	public void setCallForwarding(boolean online, String uri) {
		if(online){
			LinphoneManager.getLcIfManagerNotDestroyedOrNull().setPresenceInfo(0,"", OnlineStatus.Online);
			Toast.makeText(getActivity(), "Call forward disabled", Toast.LENGTH_LONG).show();
		}else{
			LinphoneManager.getLcIfManagerNotDestroyedOrNull().setPresenceInfo(0,uri, OnlineStatus.StatusMoved);
			Toast.makeText(getActivity(), "Call forward enabled", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		logout.setOnClickListener(this);
		
		
		// Shows the stored username preference as the number; getPrefString gives null when the
		// key is absent.
		String numberString = getPrefString(getString(R.string.pref_username_key));
		number.setText(numberString);
		
		resetPassword.setOnClickListener(this);
		buyCredits.setOnClickListener(this);
		
		// With no cached balance, a zero amount is shown until a refresh reply arrives.
		if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("balance", "") == "") {
			balance.setText("P0.00");
		} else {
			balance.setText(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("balance", ""));
		}
		
		username.setText(App.getUsername());
		refresh.setOnClickListener(this);
		logoutBtn.setOnClickListener(this);
		fAQ.setOnClickListener(this);
		explore.setOnClickListener(this);
		updateUsername.setOnClickListener(this);
		updatePassword.setOnClickListener(this);
		autoSignin.setOnClickListener(this);
		
	}
	
	private String getPrefString(String key) {
		return PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString(key, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settings_myProfile:
			IntentUtil.startActivity(getActivity(), MyProfileActivity.class);
			break;
		case R.id.settings_fragment_refresh:
			Toast.makeText(getActivity(), "Refreshing balance...", Toast.LENGTH_LONG).show();
			// Asks for the balance by chat message. The reply is handled later in
			// onMessageReceived, not here.
			LinphoneManager.getLcIfManagerNotDestroyedOrNull().createChatRoom("sip:222@webcall.example").sendMessage("BAL");
			break;
		case R.id.settings_fragment_update_username:
			ChangeUsernameFragment.ChangeUsernameActivity.startActivity(getActivity());
			break;
		case R.id.settings_fragment_update_password:
			IntentUtil.startActivity(getActivity(), ChangePasswordActivity.class);
			break;
		case R.id.settings_fAQ:
			IntentUtil.startActivity(getActivity(), FAQActivity.class);
			break;
		case R.id.settings_explore:
			IntentUtil.startActivity(getActivity(), ExploreFragment.ExploreActivity.class);
			break;
		case R.id.my_account_forward:
			dialog.show();			
			break;
		case R.id.my_account_change_username:
			ChangeUsernameFragment.ChangeUsernameActivity.startActivity(getActivity());
			break;
		case R.id.my_account_logout:
			exit();
			break;
		case R.id.my_account_topup:
			IntentUtil.openWebpage(getActivity(), "http://shop.example/onlineloading");
			break;
		case R.id.settings_logout:
			exit();
			break;
		case R.id.settings_fragment_auto_signin:
			// Toggles first, then acts on the new state. Turning it on is allowed only when
			// displayOnLaunch is set in the same file; otherwise the box is reset, a hint is shown
			// and nothing is written.
			autoSignin.toggle();
			if (autoSignin.isChecked()) {
				boolean displayOnLaunch = getRememberedCredentialsPreference().getBoolean("displayOnLaunch", false);
				if (displayOnLaunch) {
					getRememberedCredentialsPreference().edit().putBoolean("autoSign", true).commit();
				} else {
					autoSignin.setChecked(false);
					Toast.makeText(getActivity(), "You need to check Login remember to enable Auto sign in", Toast.LENGTH_LONG).show();
				}
			} else if (!autoSignin.isChecked()){
				getRememberedCredentialsPreference().edit().putBoolean("autoSign", false).commit();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Private file for sign-in flags. This class reads displayOnLaunch and autoSign and writes
	 * autoSign and fromLogout; SplashScreenActivity reads username from it.
	 */
	private SharedPreferences getRememberedCredentialsPreference() {
		return getActivity().getSharedPreferences("rememberedCredentials", Context.MODE_PRIVATE);
	}

	/**
	 * Signs out: sets presence to Offline, finishes the activity, stops the Linphone service,
	 * deletes the stored username, balance and password, sets fromLogout, then opens
	 * MuztahLauncher.
	 */
	public void exit() {
		refreshStatus(OnlineStatus.Offline);
		// finish() only schedules the activity's end, so getActivity() is still usable for the
		// steps below.
		getActivity().finish();
		getActivity().stopService(new Intent(Intent.ACTION_MAIN).setClass(getActivity(), LinphoneService.class));
		
		//sign out
		PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext())
		.edit()
		.remove(key(R.string.pref_username_key))
		.remove("balance")
		.remove(key(R.string.pref_passwd_key))
		.commit();
		
		getRememberedCredentialsPreference().edit().putBoolean("fromLogout", true).commit();
		
		IntentUtil.startActivity(getActivity(), MuztahLauncher.class);
	}
	
	private String key(int key) {
		return getActivity().getString(key);
	}

	private void refreshStatus(OnlineStatus status) {
		// Skips the presence update when no manager exists.
		if (LinphoneManager.isInstanciated()) {
			LinphoneManager.getLcIfManagerNotDestroyedOrNull().setPresenceInfo(0,"", status);
		}
	}

	@Override
	public void onMessageReceived(LinphoneAddress from, LinphoneChatMessage message, int id) {
		final String messageString = message.getMessage();
		// Only messages with the balance phrase, from a sender whose user name contains GLOBE, are
		// handled; all others are ignored.
		if (messageString.contains("Your balance as of") && from.getUserName().contains("GLOBE")) {
			// Posted to the handler created in onCreate, so the view and preference updates run on
			// that thread.
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					String localMessageString = messageString; 
					// The amount is the word after the first "is ". For "Your balance as of today
					// is P25.00 only", the text after it is "P25.00 only", and cutting at the next
					// space gives "P25.00". If either marker is missing, including when the amount
					// is the last word with no trailing space, nothing changes.
					int amountStart = localMessageString.indexOf("is ");
					if (amountStart < 0) {
						return;
					}
					localMessageString = localMessageString.substring(amountStart + 3);
					int amountEnd = localMessageString.indexOf(" ");
					if (amountEnd < 0) {
						return;
					}
					localMessageString = localMessageString.substring(0, amountEnd);
					balance.setText(localMessageString);
					// Cached so onViewCreated can show it next time without another request.
					PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("balance", localMessageString).commit();
				}
			});
		}
	}
}
