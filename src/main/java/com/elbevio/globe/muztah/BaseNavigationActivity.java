package com.elbevio.globe.muztah;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;

/**
 * Base of the paged main screen: an action bar in tab mode with one tab per {@link Tabs} value, in
 * the order of the subclass' pages. Subclasses act on a selected tab.
 */
public abstract class BaseNavigationActivity extends BaseActivity implements ActionBar.TabListener {

	/**
	 * The main screen's tabs, in page order; index 4 is the account settings.
	 */
	public enum Tabs {
		/**
		 * Constant order is both tab order and page order; reordering changes the indexes
		 * getSelectedTabIndex returns.
		 */
		MESSAGES("Messages"), RECENT("Recent"), CONTACTS("Contacts"), KEYPAD("Keypad"), SETTINGS("Settings");

		private final String label;

		private Tabs(String label) {
			this.label = label;
		}

		/**
		 * @return a new fragment for this tab's page
		 */
		public Fragment newInstance() {
			switch (this) {
			case MESSAGES:
				return new MessagesListFragment();
			case RECENT:
				return new CallLogsFragment();
			case CONTACTS:
				return new ContactsListFragment();
			case KEYPAD:
				return DialPadFragment.newInstance();
			// Covers SETTINGS; a constant added without its own case would also get the settings
			// page.
			default:
				return SettingsFragment.newInstance();
			}
		}
	}

	protected ActionBar bar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		bar = getSupportActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		for (Tabs tab : Tabs.values()) {
			// Tabs are added in values() order, so a tab's position equals its constant's ordinal.
			bar.addTab(bar.newTab().setText(tab.label).setTabListener(this));
		}
	}

	/**
	 * @return the page index of tab
	 */
	protected int getSelectedTabIndex(ActionBar.Tab tab) {
		// Because of the add order, Tabs.values()[index] is the selected tab.
		return tab.getPosition();
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
