/*
 * Hosts the call screen, with its layout set by the content-view annotation, and ties the
 * proximity sensor to its visible life: it is started in onResume and stopped in onPause.
 */
package com.elbevio.globe.muztah;

import android.os.Bundle;

import com.globetel.yo.R;

import org.linphone.LinphoneManager;

import roboguice.inject.ContentView;

@ContentView(R.layout.caller_screen_activity)
public class CallerScreenActivity extends BaseActivity {
	public static final String EXTRA_MOBILE_NUMBER = "com.elbevio.muztah.intent.extra.mobile_number";
	public static final String EXTRA_CONTACT_NAME = "com.elbevio.muztah.intent.extra.contact_name";
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	protected void onPause() {
		LinphoneManager.stopProximitySensorForActivity(this);
		super.onPause();
	};
	
	protected void onResume() {
		LinphoneManager.startProximitySensorForActivity(this);
		super.onResume();
	}
}
