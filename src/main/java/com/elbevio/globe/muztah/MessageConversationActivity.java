package com.elbevio.globe.muztah;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;

/**
 * Hosts {@link MessageConversationFragment} for the conversation with the number given under the
 * extra {@link MessageConversationFragment#ARG_NUMBER}; the fragment sets the title to the
 * contact's name.
 */
public class MessageConversationActivity extends BaseActivity {

	private static final String TAG = "messageConversation";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Added only when absent, so a recreated activity keeps the restored fragment instead of
		// stacking another.
		if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MessageConversationFragment(), TAG).commit();
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// The up arrow enabled in onCreate acts as back, returning to whichever screen opened this
		// one.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}
}
