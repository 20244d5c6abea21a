/*
 * Decides on launch whether to show a one-time notice about setting a username, then moves on to
 * MainNavigationActivityNew, finishing itself first. Whether the notice was handled is stored per
 * user number in a private preferences file, so each number is asked separately. The notice cannot
 * be dismissed, and its three buttons choose between opening the account tab, deferring and
 * declining.
 */
package com.elbevio.globe.muztah;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.globetel.yo.R;

import org.holoeverywhere.widget.Toast;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.core.LinphoneCore;
import org.linphone.core.OnlineStatus;

/**
 * Shows the one-time notice about setting a username, then opens the main navigation activity.
 */

public class SplashScreenActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The file and the key share a prefix, and the key adds the user number: number 555 gives
        // the key "changeUsernameShown:555".
        final SharedPreferences pref = getSharedPreferences("changeUsernameShown:",  Context.MODE_PRIVATE);
        final String changeUsernamePrefKey = "changeUsernameShown:" + App.getUserNumber();
        if (pref.contains(changeUsernamePrefKey)) { // should be shown only once
        	startMainNavigationActivity();
        } else {
	        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Accepting marks the notice as shown before anything else, so even the
					// sign-out path below will not ask again.
					if (which == DialogInterface.BUTTON_POSITIVE) {
						pref.edit().putBoolean(changeUsernamePrefKey, true).commit();
						Intent intent = createMainNavigationActivityIntent();
						intent.putExtra("tab", 4); // redirect to account settings
						String username = getSharedPreferences("rememberedCredentials", Context.MODE_PRIVATE).getString("username", "");
						// With no remembered username, the user is signed out the same way as
						// SettingsFragment.exit() and sent to the launcher instead.
						if (username.length() == 0) {
							refreshStatus(OnlineStatus.Offline);
					        finish();
					        stopService(new Intent(Intent.ACTION_MAIN).setClass(SplashScreenActivity.this, LinphoneService.class));
					        
					        //sign out
					    	PreferenceManager.getDefaultSharedPreferences(SplashScreenActivity.this)
					    	.edit()
					    	.remove(key(R.string.pref_username_key))
					    	.remove("balance")
					    	.remove(key(R.string.pref_passwd_key))
					    	.commit();
					    	Toast.makeText(SplashScreenActivity.this, "Please log in again to change your username.", Toast.LENGTH_LONG).show();
					    	IntentUtil.startActivity(SplashScreenActivity.this, MuztahLauncher.class);
					    	return;
						} 
						startMainNavigationActivity(intent);
					} else if (which == DialogInterface.BUTTON_NEUTRAL) {
						// Not now leaves the flag unset, so the notice appears again on the next
						// launch.
						startMainNavigationActivity();
					} else if (which == DialogInterface.BUTTON_NEGATIVE) {
						// Declining marks the notice as shown without opening the account tab.
						pref.edit().putBoolean(changeUsernamePrefKey, true).commit();
						startMainNavigationActivity();
					}
				}
	        	
	        };
	        // Not cancelable, so the activity only moves on through one of the three buttons.
	        AlertDialog askUsernameActivation = new AlertDialog.Builder(this)
	        	.setTitle("New Changes")
	        	.setMessage("You can now set your username in My Account tab. Would you like to do this now?")
	        	.setPositiveButton("Okay", listener)
	        	.setNeutralButton("Not now", listener)
	        	.setNegativeButton("No, thanks", listener)
	        	.setCancelable(false)
	        	.create();
	        askUsernameActivation.show();
        }
    }
    
    private String key(int key) {
		return getString(key);
	}

	/**
	 * Checks the core itself for null before setting presence.
	 */
	private void refreshStatus(OnlineStatus status) {
		LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		if (lc != null) {
			lc.setPresenceInfo(0,"", status);
		}
	}

	/**
	 * Callers add extras such as the tab to the returned intent before starting it.
	 */
	public Intent createMainNavigationActivityIntent() {
		Intent intent = new Intent(SplashScreenActivity.this, MainNavigationActivityNew.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
	}
	public void startMainNavigationActivity() {
		startMainNavigationActivity(createMainNavigationActivityIntent());
	}
	public void startMainNavigationActivity(Intent intent) {
        // Finishing before starting keeps this screen off the back stack.
        finish();
        startActivity(intent);
	}
    
}
