/*
 * Collects a username and password, checks them, starts LinphoneService and, once the service
 * reports ready, signs in to SIP either directly or after a two-step web login returns an E.164
 * number. logIn saves the account into the default preferences, registers this fragment for
 * registration events, initializes the core from config and arms a 10-second timeout.
 * onRegistrationStateChanged cancels that timeout, and on success it stores the typed credentials
 * and picks the next screen from a username list kept in the "newUserCredentials" preferences.
 * onResume reads flags from the "rememberedCredentials" preferences and may press the login button
 * on its own.
 */
package com.elbevio.globe.muztah;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.globetel.yo.R;
import com.elbevio.globe.muztah.customfont.FluxButton;
import com.elbevio.globe.muztah.customfont.FluxCheckedTextView;
import com.elbevio.globe.muztah.customfont.FluxTextView;
import com.elbevio.globe.muztah.wsclient.OnAsyncTaskFinishedListener;
import com.elbevio.globe.muztah.wsclient.TwoStepLoginAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.LinphoneSimpleListener;
import org.linphone.core.LinphoneCore;
import org.linphone.core.OnlineStatus;
import org.linphone.mediastream.Log;
import org.linphone.mediastream.video.capture.hwconf.Hacks;
import org.linphone.setup.EchoCancellerCalibrationFragment;

@SuppressLint("DefaultLocale")
public class LoginFragment extends BaseFragment implements View.OnClickListener,
		LinphoneSimpleListener.LinphoneOnRegistrationStateChangedListener,
		OnAsyncTaskFinishedListener {

	/**
	 * Set in onAttach; the cast requires the host to be a LoginActivity, whose progress dialog is
	 * shown and dismissed throughout the login flow.
	 */
	private LoginActivity activity;
	private SharedPreferences mPref;

	/**
	 * Filled by firstTimeLogin; flagUsername is only ever set to true, when the typed username
	 * matches an entry.
	 */
	private String[] array;
	private boolean flagUsername;

	private FluxButton loginButton;

	private Button registerTextview;
	private FluxTextView resetPasswordTextview;

	private EditText username;
	private EditText password;
	private FluxCheckedTextView remember;

	private Context context;

	/**
	 * When true, onViewCreated overwrites both fields with fixed values after the remembered
	 * credentials are shown.
	 */
	private boolean autoLogin = false;

	public interface OnClickLoginButtonsListener {
		void onClickLoginButton();

		void onClickRegisterButton();

		void onClickResetPasswordButton();
	}

	private OnClickLoginButtonsListener listener;

	/**
	 * Set in onCreate and cleared in onDestroy, so instance() returns null outside that span.
	 */
	private static LoginFragment instance;

	/**
	 * Set through App.post once registration succeeds; onDestroy stops the service only while it
	 * is still false.
	 */
	private Boolean successful = false;

	/**
	 * Carries both the service-ready polling and the login timeout, so
	 * removeCallbacksAndMessages(null) in onDestroy cancels both.
	 */
	private Handler handler = new Handler();

	/**
	 * Armed by logIn and cancelled on RegistrationOk or RegistrationFailed; if it fires, it wipes
	 * the default preferences, including the account saved by saveCreatedAccount, and stops the
	 * service.
	 */
	private Runnable timeoutRunnable = new Runnable() {
		public void run() {
			PreferenceManager.getDefaultSharedPreferences(getActivity())
					.edit().clear().commit();
			activity.progress.dismiss();
			// A null or unconnected active network gives the no-internet message; any connected
			// network gives the no-response message.
			if ((connectivityManager.getActiveNetworkInfo() == null)
					|| (!connectivityManager.getActiveNetworkInfo()
							.isConnected())) {
				Toast.makeText(getActivity(),
						R.string.error_no_internet, Toast.LENGTH_LONG)
						.show();
			} else {
				Toast.makeText(getActivity(),
						R.string.error_no_response, Toast.LENGTH_LONG).show();
			}
			getActivity().stopService(
					new Intent(Intent.ACTION_MAIN).setClass(getActivity(),
							LinphoneService.class));
		}
	};

	/**
	 * Static so the timeout runnable can read it; assigned in onCreate.
	 */
	private static ConnectivityManager connectivityManager;

	public static LoginFragment instance() {
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Holds the SIP account keys and the first-launch flag, separate from the two named
		// preference files used below.
		mPref = PreferenceManager
				.getDefaultSharedPreferences(getActivity().getApplicationContext());
		instance = this;
		connectivityManager = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.login_fragment, null);

		loginButton = (FluxButton) view.findViewById(R.id.login_fragment_login);
		username = (EditText) view.findViewById(R.id.login_fragment_username);
		password = (EditText) view.findViewById(R.id.login_fragment_password);
		remember = (FluxCheckedTextView) view
				.findViewById(R.id.login_fragment_remember_me);
		registerTextview = (Button) view
				.findViewById(R.id.login_Textview_Register);
		resetPasswordTextview = (FluxTextView) view
				.findViewById(R.id.login_having_problem_signin);

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (LoginActivity) activity;

		if (activity instanceof OnClickLoginButtonsListener) {
			listener = (OnClickLoginButtonsListener) activity;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		loginButton.setOnClickListener(this);
		registerTextview.setOnClickListener(this);
		resetPasswordTextview.setOnClickListener(this);

		// Runs before the autoLogin block, so autoLogin values win when both apply.
		displayRememberedCredentials();

		// The box toggles itself; its state is read only when registration succeeds, in
		// rememberCredentials.
		remember.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				remember.toggle();
			}
		});

		if (autoLogin) {
			username.setText("09991234567");
			password.setText("PASSWORD_PLACEHOLDER");
		}

	}

	@Override
	public void onResume() {
		// Example: displayOnLaunch and autoSign both true with fromLogout false presses login as
		// soon as the screen resumes.
		SharedPreferences credentials = getRememberedCredentialsPreference();
		boolean rememberCheck = credentials.getBoolean("displayOnLaunch",
				false);
		boolean autoSign = credentials.getBoolean("autoSign", false);
		boolean logoutChecker = credentials.getBoolean("fromLogout", false);
		if (rememberCheck && autoSign && !logoutChecker) {
			loginButton.performClick();
		}
		boolean fromRegisterFlag = credentials.getBoolean("fromRegister",
				false);
		// Set after registering an account: the stored username and password are filled and
		// submitted, and both flags are reset so this happens once; with displayOnLaunch false the
		// box is unchecked, so success stores displayOnLaunch false again.
		if (fromRegisterFlag) {
			if (rememberCheck) {
				String user = credentials.getString("username", "");
				String pass = credentials.getString("password", "");
				username.setText(user);
				password.setText(pass);
				loginButton.performClick();
				credentials.edit().putBoolean("fromLogout", false)
						.putBoolean("fromRegister", false).commit();
			} else {
				String user = credentials.getString("username", "");
				String pass = credentials.getString("password", "");
				username.setText(user);
				password.setText(pass);
				remember.setChecked(false);
				loginButton.performClick();
				credentials.edit().putBoolean("fromLogout", false)
						.putBoolean("fromRegister", false).commit();
			}
		}
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		SharedPreferences credentials = getRememberedCredentialsPreference();
		// Clearing fromLogout here lets a later onResume auto sign in again.
		credentials.edit().putBoolean("fromLogout", false).commit();
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		// All three buttons do nothing unless the host implements OnClickLoginButtonsListener,
		// even login, which never calls the listener.
		if (listener != null) {
			switch (v.getId()) {
			case R.id.login_fragment_login:
				// Checks run in order and only the first failure is shown: empty username, then a
				// username with any character outside ASCII letters and digits (for example
				// "0917-123"), then empty password.
				if (username.getText().length() == 0)
					toast(getString(R.string.login_error_no_number));
				else if (!username.getText().toString()
						.matches("^[a-zA-Z0-9][a-zA-Z0-9]*$"))
					toast(getString(R.string.login_error_incorrect_username_format));
				else if (password.getText().length() == 0)
					toast(getString(R.string.login_error_no_password));
				else {
					// The service is started before polling, because every login path below needs
					// LinphoneService ready.
					Intent startService = new Intent(getActivity(),
							LinphoneService.class);
					getActivity().startService(startService);
					activity.progress.show();

					// Waits until the service is ready before logging in
					final Runnable r = new Runnable() {
						public void run() {
							String un = username.getText().toString();
							// Re-posts itself every 100 ms with no limit; the fields are read at
							// each run, so the values present when the service becomes ready are
							// used. Numbers accepted by App.isYoNumber go straight to SIP, others
							// go through the two-step task.
							if (!LinphoneService.isReady()){
								handler.postDelayed(this, 100);
							}
							else if (!App.isYoNumber(un)) {
								authenticate(un, password.getText().toString());
							} else {
								logIn(App.toNumberWithAreaCode(un), password
										.getText().toString(), "sip-domain.example",
										false);
							}
						}
					};

					handler.post(r);

					// fromLogout is cleared as soon as an attempt starts, before its outcome is
					// known.
					getRememberedCredentialsPreference().edit()
							.putBoolean("fromLogout", false).commit();
				}
				break;
			case R.id.login_Textview_Register:
				listener.onClickRegisterButton();
				break;
			case R.id.login_having_problem_signin:
				listener.onClickResetPasswordButton();
				break;
			}
		}
	}

	/**
	 * Exact, case-sensitive comparison of the typed username against each stored entry.
	 */
	private void firstTimeLogin() {
		array = loadArray("usernameArray");
		for (int i = 0; i < array.length; i++) {
			if (username.getText().toString().equals(array[i])) {
				flagUsername = true;
			}
		}
	}

	/**
	 * Entries are stored joined by "|"; a missing or empty value yields an empty array, never
	 * null. Example: "a|b|" splits to {"a","b"}, since String.split drops trailing empty strings.
	 */
	public String[] loadArray(String arrayName) {
		String loadString = getNewuserCredentialsPreference().getString(
				arrayName, "");
		String[] array = new String[0];
		if (!loadString.equals("")) {
			array = loadString.split("\\|");
		}
		return array;
	}

	/**
	 * Writes each entry followed by "|", e.g. [a, b] becomes "a|b|", and returns whether the
	 * commit succeeded.
	 */
	private boolean saveArray(List<String> arrayList, String arrayName) {
		SharedPreferences prefs = getNewuserCredentialsPreference();
		String saveList = "";
		for (int i = 0; i < arrayList.size(); i++) {
			saveList += arrayList.get(i) + "|";
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(arrayName, saveList);
		return editor.commit();
	}

	private SharedPreferences getNewuserCredentialsPreference() {
		return activity.getSharedPreferences("newUserCredentials",
				Context.MODE_PRIVATE);
	}

	/**
	 * The task reports back through onSuccess or onFailure, since this fragment is passed as its
	 * listener.
	 */
	private void authenticate(String username, String password) {
		TwoStepLoginAsyncTask task = new TwoStepLoginAsyncTask();
		task.setParams(getActivity(), username, password, this).execute();
	}

	@Override
	public void onSuccess(String e164) {
		log(e164);
		if (App.isYoNumber(e164)) {
			logIn(App.toNumberWithAreaCode(e164), password.getText()
					.toString(), "sip-domain.example", false);
		} else {
			activity.progress.dismiss();
			toast(getString(R.string.login_error_incorrect_number_or_password));
		}
	}

	@Override
	public void onFailure(String message) {
		toast(message);
		activity.progress.dismiss();
	}

	/**
	 * Calibration is needed only when the device lacks a built-in echo canceller and no login has
	 * succeeded before; otherwise success runs at once. The calibration fragment is laid over the
	 * whole content view.
	 */
	private void launchEchoCancellerCalibration(boolean sendEcCalibrationResult) {
		boolean needsEchoCalibration = !Hacks.hasBuiltInEchoCanceller();

		if (mPref.getBoolean(
				getString(R.string.first_launch_suceeded_once_key),
				false)) {
			needsEchoCalibration = false;
		}

		if (needsEchoCalibration) {
			EchoCancellerCalibrationFragment fragment = new EchoCancellerCalibrationFragment();
			fragment.enableEcCalibrationResultSending(sendEcCalibrationResult);
			getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		} else {
			success();
		}
	}

	/**
	 * The timeout is armed first, so it covers config errors below too. The listener is added
	 * before initFromConf so registration events reach this fragment; calibration or success
	 * follow only if a default proxy config exists.
	 */
	private void logIn(String username, String password, String domain,
			boolean sendEcCalibrationResult) {
		handler.postDelayed(timeoutRunnable, 10000);

		InputMethodManager iMM = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (iMM != null && getActivity().getCurrentFocus() != null)
			iMM.hideSoftInputFromWindow(getActivity().getCurrentFocus()
					.getWindowToken(), 0);

		saveCreatedAccount(username, password, domain);

		LinphoneManager.addListener(this);
		LinphoneManager.getInstance().initializePayloads();
		// Throwable is caught so a config error is logged and the pending timeout reports the
		// failure.
		try {
			LinphoneManager.getInstance().initFromConf();
		} catch (Throwable e) {
			Log.e(e, "Error while initializing from config");
		}
		if (LinphoneManager.getLc().getDefaultProxyConfig() != null) {
			launchEchoCancellerCalibration(sendEcCalibrationResult);
		}
	}

	/**
	 * The key is a string resource id resolved with getString; commit writes synchronously.
	 */
	private void writePreference(int key, String value) {
		mPref.edit().putString(getString(key), value).commit();
	}

	private void writePreference(int key, boolean value) {
		mPref.edit().putBoolean(getString(key), value).commit();
	}

	/**
	 * Written in logIn before initFromConf, which runs right after.
	 */
	public void saveCreatedAccount(String username, String password,
			String domain) {
		writePreference(R.string.pref_username_key, username);
		writePreference(R.string.pref_passwd_key, password);
		writePreference(R.string.pref_domain_key, domain);
		writePreference(R.string.pref_proxy_key, "203.0.113.10:5060");
		writePreference(R.string.pref_stun_server_key, "stun.ekiga.net");
	}

	/**
	 * Like logIn's setup, but always asks calibration to send its result.
	 */
	public void isAccountVerified() {
		LinphoneManager.getInstance().initializePayloads();
		try {
			LinphoneManager.getInstance().initFromConf();
		} catch (Throwable e) {
			Log.e(e, "Error while initializing from config in first login activity");
		}
		launchEchoCancellerCalibration(true);
	}

	public void isEchoCalibrationFinished() {
		success();
	}

	/**
	 * Setting the first-launch flag makes later logins skip echo calibration.
	 */
	public void success() {
		writePreference(R.string.first_launch_suceeded_once_key, true);
		refreshStatus(OnlineStatus.Online);
	}

	/**
	 * Does nothing when the manager is destroyed and no core is returned.
	 */
	private void refreshStatus(OnlineStatus status) {
		LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		if (lc != null) {
			lc.setPresenceInfo(0, "", status);
		}
	}

	private SharedPreferences getRememberedCredentialsPreference() {
		return getActivity().getSharedPreferences("rememberedCredentials",
				Context.MODE_PRIVATE);
	}

	/**
	 * displayOnLaunch takes the box's state, which controls both prefilling and auto sign-in on
	 * later launches.
	 */
	private void rememberCredentials(String user, String pass,
			boolean rememberFlag) {
		getRememberedCredentialsPreference().edit().putString("username", user)
				.putString("password", pass)
				.putBoolean("displayOnLaunch", rememberFlag).commit();
	}

	/**
	 * The box is checked only when both stored values are non-empty.
	 */
	private void displayRememberedCredentials() {
		SharedPreferences prefs = getRememberedCredentialsPreference();
		boolean flag = prefs.getBoolean("displayOnLaunch", false);

		if (flag) {
			String strUser = prefs.getString("username", "");
			String strPwd = prefs.getString("password", "");
			username.setText(strUser);
			password.setText(strPwd);
			remember.setChecked(strUser.length() > 0 && strPwd.length() > 0);
		}
	}

	@Override
	public void onRegistrationStateChanged(LinphoneCore.RegistrationState state,
			final String message) {
		Log.e("State: " + state.toString() + " message: " + message);
		if (state.equals(LinphoneCore.RegistrationState.RegistrationOk)) {
			App.post(new Runnable() {
				public void run() {
					activity.progress.dismiss();
					successful = true;
				}
			});
			// Timeout cancelled before the activity finishes so it cannot clear the just-saved
			// account.
			handler.removeCallbacks(timeoutRunnable);
			App.swapChatStorage(activity);

			// Stores the typed username, not the area-code form passed to logIn.
			String un = username.getText().toString();
			rememberCredentials(un, password.getText().toString(),
					remember.isChecked());
			firstTimeLogin();
			getActivity().finish();
			// Example: a username already in the list opens MainNavigationActivityNew; a new one
			// is appended and the welcome page opens.
			if(flagUsername){
				getActivity().startActivity(new Intent(getActivity(), MainNavigationActivityNew.class));
			}else{
				System.out.println("array"+array);
				if( array == null) {
					getActivity().startActivity(new Intent(getActivity(), SplashScreenActivity.class));
				} else {
					// Arrays.asList is fixed-size, so it is copied into an ArrayList before
					// adding.
					List<String> mainStringList = new ArrayList<String>(Arrays.asList(array));
					mainStringList.add(username.getText().toString());
					saveArray(mainStringList,"usernameArray");
					WelcomePageFragment.WelcomePageActivity.startActivity(getActivity());
				}
			}
		} else if (state.equals(LinphoneCore.RegistrationState.RegistrationProgress)) {
			// Do nothing
		} else if (state.equals(LinphoneCore.RegistrationState.RegistrationFailed)) {
			// Clearing the default preferences also removes the first-launch flag, so the next
			// success re-checks calibration.
			handler.removeCallbacks(timeoutRunnable);
			PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
					.clear().commit();
			App.post(new Runnable() {

				@Override
				public void run() {
					activity.progress.dismiss();
					String errorMessage = message;
					// "not found", "forbidden" or any text containing "authentication failure",
					// case-insensitively, become the localized wrong number or password message;
					// other messages are shown as given.
					if (message.toLowerCase(Locale.getDefault()).equals(
							"not found")
							|| message.toLowerCase().equals("forbidden")
							|| message.toLowerCase().contains(
									"authentication failure")) {
						errorMessage = getString(R.string.login_error_incorrect_number_or_password);
					}
					Toast.makeText(getActivity(), errorMessage,
							Toast.LENGTH_LONG).show();
				}

			});
		}

	}

	@Override
	public void onDestroy() {
		// Stops the service only when no registration succeeded during this fragment's life.
		if (!successful)
			getActivity().stopService(
					new Intent(Intent.ACTION_MAIN).setClass(getActivity(),
							LinphoneService.class));
		instance = null;
		LinphoneManager.removeListener(this);
		// The wait for the service and the login timeout go with the screen.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
