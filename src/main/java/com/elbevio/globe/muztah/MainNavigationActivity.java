/*
 * Hosts a tabbed screen whose ViewPager pages are built from BaseNavigationActivity.Tabs, kept in
 * step with the action bar tabs both ways. The start page comes from the "tab" extra or the bar's
 * current selection. When LinphoneService is not ready it hands over to MuztahLauncher and
 * finishes. Each resume sets presence to Online, incoming messages are logged, and dial pad calls
 * open CallerScreenActivity.
 */
package com.elbevio.globe.muztah;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.globetel.yo.R;

import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.LinphoneSimpleListener;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneCore;
import org.linphone.core.OnlineStatus;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.main_navigation_activity)
public class MainNavigationActivity extends BaseNavigationActivity implements ViewPager.OnPageChangeListener, LinphoneSimpleListener.LinphoneOnMessageReceivedListener, DialPadFragment.OnCallButtonClickListener {
	/**
	 * Intent extra holding the tab index to open at start.
	 */
	public static final String TAB = "tab";

	// Debugging
	public static boolean DEBUG = true;
	/**
	 * dlog and plog also need DEBUG to be true.
	 */
	public static boolean DEBUG_DATA = true;
	public static boolean DEBUG_PROCEDURAL = true;

	private static Class<?> thisClass = MainNavigationActivity.class;

	/**
	 * Set in onCreate even when the activity then redirects, and never cleared here.
	 */
	private static MainNavigationActivity instance;

	@InjectView(R.id.main_navigation_view_pager)
	ViewPager pager;

	private MainNavigationActivityAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		adapter = new MainNavigationActivityAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);
		// Falls back to the action bar's selected index when the extra is absent.
		pager.setCurrentItem(getIntent().getIntExtra(TAB, bar.getSelectedNavigationIndex()));
		
		instance = this;

		// Redirects to the launcher when the service is not ready.
		if (!LinphoneService.isReady()) {
			startActivity(new Intent(this, MuztahLauncher.class));
			finish();
			return;
		}
	}

	public static MainNavigationActivity instance() {
		return instance;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	/**
	 * Caches one fragment per position so getItem returns the same instance; position maps to the
	 * Tabs value of that ordinal.
	 */
	class MainNavigationActivityAdapter extends FragmentPagerAdapter {

		private SparseArray<Fragment> fragments = new SparseArray<Fragment>();
		public MainNavigationActivityAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			if (fragments.get(position) == null)
				fragments.put(position, BaseNavigationActivity.Tabs.values()[position].newInstance());

			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return BaseNavigationActivity.Tabs.values().length;
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		refreshStatus(OnlineStatus.Online);
	}
	
	private void refreshStatus(OnlineStatus status) {
		LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		if (lc != null) {
			lc.setPresenceInfo(0, "", status);
		}
	}

	@Override
	public void onPageSelected(int position) {
		plog("Page " + position + " selected");
		// Pager to bar; onTabSelected moves the pager only when it is not already there, which
		// stops the two from looping.
		bar.selectTab(bar.getTabAt(position));
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		plog("Tab " + tab.getPosition() + " selected");
		if (pager.getCurrentItem() != tab.getPosition())
			pager.setCurrentItem(getSelectedTabIndex(tab));
	}

	private static void log(String message) {
		if (DEBUG)
			Log.v(thisClass.getSimpleName(), message);
	}

	private static void dlog(String message) {
		if (DEBUG && DEBUG_DATA)
			Log.d(thisClass.getSimpleName(), "\t" + message);
	}

	private static void plog(String message) {
		if (DEBUG && DEBUG_PROCEDURAL)
			Log.i(thisClass.getSimpleName(), message);
	}

	@Override
	public void onMessageReceived(LinphoneAddress from, LinphoneChatMessage message, int id) {
		// Logs the sender's URI at error level, only while DEBUG is true.
		elog(from.asStringUriOnly());
	}

	protected void elog(String message) {
		if (DEBUG)
			Log.e(thisClass.getSimpleName(), message);
	}

	@Override
	public void onCallButtonClick(View v, String number) {
		// Passes the dialed number with inCall set to true.
		Intent intent = new Intent(this, CallerScreenActivity.class);
		intent.putExtra("number", number);
		intent.putExtra("inCall", true);
		startActivity(intent);
	}
}
