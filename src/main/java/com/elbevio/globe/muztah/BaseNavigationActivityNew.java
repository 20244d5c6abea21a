package com.elbevio.globe.muztah;

import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

/**
 * Base of the tabbed main screen: sets up the TabHost of the content view with the tabs Messages,
 * Recent, Contacts, Keypad and Settings. The tabs' own content is empty; the subclass shows each
 * tab's fragment in R.id.realtabcontent when the tab changes.
 */
public class BaseNavigationActivityNew extends BaseActivity implements TabHost.TabContentFactory {

	/**
	 * Tab tags, in tab order. Messages comes first and so is current after setup; a subclass that
	 * then selects Settings gets its tab change.
	 */
	private static final String[] TAB_TAGS = { "Messages", "Recent", "Contacts", "Keypad", "Settings" };

	protected TabHost mTabHost;

	/**
	 * Index of the shown tab, kept by the subclass.
	 */
	protected int mCurrentTab;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The content view must already be set and hold a TabHost with id android.R.id.tabhost, or
		// this is null.
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() is required before addTab when the TabHost is found by id rather than through a
		// TabActivity.
		mTabHost.setup();
		for (String tag : TAB_TAGS) {
			mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(tag).setContent(this));
		}
	}

	/**
	 * Every tab's own content is an empty view.
	 */
	@Override
	public View createTabContent(String tag) {
		// A fresh empty view per tab, since the fragment shown lives in R.id.realtabcontent.
		return new View(this);
	}
}
