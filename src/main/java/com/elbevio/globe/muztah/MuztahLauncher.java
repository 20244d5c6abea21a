package com.elbevio.globe.muztah;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.globetel.yo.R;

import org.linphone.LinphoneService;
import org.linphone.mediastream.Log;

/**
 * Launcher activity for muztah.
 * Used by Android Manifest to start the application by this activity
 * Activity that finds out if a user is already logged in.
 * Launches login activity or splash screen.
 */
public class MuztahLauncher extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new Log(getResources().getString(R.string.app_name));
		setContentView(R.layout.launcher);
		
		SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		//get username
		String username=mPref.getString(getString(R.string.pref_username_key),null);
		final Handler handler = new Handler();
		
		Log.e("Lanching login activity");
		if(username==null){
			// No stored username means not logged in; the launch intent data is passed on.
			startActivity(new Intent().setClass(this, LoginActivity.class).setData(getIntent().getData()));
		}else{
		
		//if username is detected, this is used when user already
		//logged in, then launch splash screen
		
			//launch linphone service
			startService(new Intent(this, LinphoneService.class));
			
			//create runnable that starts until LinphoneService has started
			Runnable r = new Runnable(){
				@Override
				public void run(){
					// Polls every 100 ms until the service reports ready; the handler keeps
					// running after finish().
					if(!LinphoneService.isReady()){
						//fire after 100ms
						handler.postDelayed(this,100);
					}else{
						//after service is started, launch splashscreen
						startActivity(new Intent().setClass(MuztahLauncher.this, SplashScreenActivity.class).setData(getIntent().getData()));
					}
				}
			};
			//initiate runnable for firing
			handler.post(r);
		}
		// Finishes right away for both branches, even while the polling runnable is still pending.
		finish();
	}
	
	private SharedPreferences getRememberedCredentialsPreference() {
		return getSharedPreferences("rememberedCredentials", Context.MODE_PRIVATE);
	}
	
	@Override
	protected void onDestroy() {
		 SharedPreferences rememberedCredentials = getRememberedCredentialsPreference();
		 // Every launcher exit clears the fromLogout flag.
		 rememberedCredentials.edit().putBoolean("fromLogout", false).commit();
		 super.onDestroy();
	}
	
}
