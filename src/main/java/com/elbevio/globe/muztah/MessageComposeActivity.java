package com.elbevio.globe.muztah;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;

import com.globetel.yo.R;
import com.elbevio.globe.muztah.customfont.FluxTextView;

/**
 * Hosts {@link MessageComposeFragment} for writing a message to a number, given under the extra
 * "number" or picked on the screen.
 */
public class MessageComposeActivity extends BaseActivity {

	/**
	 * Whether a network is connected; both message screens read it before sending. App keeps it
	 * current from the connectivity broadcasts.
	 */
	public static boolean hasNetwork;

	private static final String TAG = "messageCompose";

	@Override
	@SuppressLint("InlinedApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a recreation the fragment manager restores the fragment under TAG, so adding only
		// when none is found avoids a second copy.
		if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MessageComposeFragment(), TAG).commit();
		}

		// Only the custom view is shown, so the layout's own title text replaces the action bar
		// title.
		getSupportActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar_custom);
		((FluxTextView) findViewById(R.id.action_bar_title)).setText("New Message");
	}

	/**
	 * Sets {@link #hasNetwork} from the active network.
	 */
	static void refreshNetworkState(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no network, which counts as offline.
		hasNetwork = info != null && info.isConnected();
	}

	/**
	 * Public with a View parameter so it can serve as a layout onClick handler.
	 */
	public void onClickBack(View v) {
		onBackPressed();
	}
}
