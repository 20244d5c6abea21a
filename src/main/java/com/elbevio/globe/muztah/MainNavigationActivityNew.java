/*
 * Hosts a five-tab screen in which each tab tag (Messages, Recent, Contacts, Keypad, Settings)
 * maps to one fragment in the realtabcontent container. On a tab change, onTabChanged calls
 * updateTab, which hides every existing tagged fragment and then shows or first adds the chosen
 * one in a single transaction, and then swaps the action bar's custom view and title. onCreate
 * wires the listener, opens Settings, and sends the user to the launcher when the Linphone service
 * is not ready. The dial pad reports call taps through onCallButtonClick.
 */
package com.elbevio.globe.muztah;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.TabHost;

import com.globetel.yo.R;
import com.elbevio.globe.muztah.customfont.FluxTextView;

import org.linphone.LinphoneService;
import org.linphone.LinphoneSimpleListener;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneChatMessage;

import roboguice.inject.ContentView;

@ContentView(R.layout.main_navigation_activity_new)
public class MainNavigationActivityNew extends BaseNavigationActivityNew implements TabHost.OnTabChangeListener, LinphoneSimpleListener.LinphoneOnMessageReceivedListener, DialPadFragment.OnCallButtonClickListener {
	
	public static final String TAB = "tab";
	
	/**
	 * Set in onCreate and returned by instance(), so other code can reach the last created
	 * activity; null before any onCreate.
	 */
	private static MainNavigationActivityNew instance;
	
    /**
     * Public so they can be switched elsewhere; DEBUG gates every log helper below, and the other
     * two further narrow dlog and plog.
     */
    public static boolean DEBUG = true;
	public static boolean DEBUG_DATA = true;
	public static boolean DEBUG_PROCEDURAL = true;
	
	/**
	 * Source of the log tag for every helper below; logs appear under MainNavigationActivity's
	 * simple name.
	 */
	private static Class<?> thisClass = MainNavigationActivity.class;

	private FragmentManager fm = getSupportFragmentManager();
	
	private MessagesListFragment messagesListFragment;
	
	private CallLogsFragment callLogsFragment;
	
	private ContactsListFragment contactsListFragment;
	
	private DialPadFragment dialPadFragment;
	
	private SettingsFragment settingsFragment;
	
	private FragmentTransaction ft;
	
	private FluxTextView actionbar;
	
	public boolean firstLoad = true;
	
	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Attached before setCurrentTabByTag so that a tab switch made here is handled like a user
		// tap.
		mTabHost.setOnTabChangedListener(this);

		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		
		mTabHost.setCurrentTabByTag("Settings");
		
		instance = this;
		
		// Without a ready service the launcher is started and this activity finished; the listener
		// and instance are already set by then.
		if (!LinphoneService.isReady()) {
	        startActivity(new Intent(this, MuztahLauncher.class));
	        finish();
		}
	}
	
	public static MainNavigationActivityNew instance() {
		return instance;
	}
	
	/**
	 * Lookups are by tag, so every fragment must be added under the same string used here. Hiding
	 * all five first leaves only the chosen one visible, while hidden ones keep their state.
	 * Example: the first visit to Recent finds nothing and adds a CallLogsFragment; switching to
	 * Contacts hides it, and returning shows that same instance. A tabId matching none of the five
	 * hides everything and shows nothing.
	 */
	private void updateTab(String tabId){
		
		messagesListFragment = (MessagesListFragment) fm.findFragmentByTag("Messages");
		callLogsFragment = (CallLogsFragment) fm.findFragmentByTag("Recent");
		contactsListFragment = (ContactsListFragment) fm.findFragmentByTag("Contacts");
		dialPadFragment = (DialPadFragment) fm.findFragmentByTag("Keypad");
		settingsFragment = (SettingsFragment) fm.findFragmentByTag("Settings");
		
		System.out.println("messagesListFragment-"+messagesListFragment);
		System.out.println("callLogsFragment-"+callLogsFragment);
		System.out.println("contactsListFragment-"+contactsListFragment);
		System.out.println("dialPadFragment-"+dialPadFragment);
		System.out.println("settingsFragment-"+settingsFragment);
		
		ft = fm.beginTransaction();
		
		if(messagesListFragment != null){
			ft.hide(messagesListFragment);
			Log.i("UPDATE TAB", " hide-"+tabId);
		}
		if(callLogsFragment != null){
			ft.hide(callLogsFragment);
			Log.i("UPDATE TAB", " hide-"+tabId);
		}
		if(contactsListFragment != null){
			ft.hide(contactsListFragment);
			Log.i("UPDATE TAB", " hide-"+tabId);
		}
		if(dialPadFragment != null){
			ft.hide(dialPadFragment);
			Log.i("UPDATE TAB", " hide-"+tabId);
		}
		if(settingsFragment != null){
			ft.hide(settingsFragment);
			Log.i("UPDATE TAB", " hide-"+tabId);
		}
		
		// Matching here ignores case, but onTabChanged matches exactly, so only the exact tags
		// arrive.
		if (tabId.equalsIgnoreCase("Messages"))
		{
			if(messagesListFragment == null){
				ft.add(R.id.realtabcontent,new MessagesListFragment(),"Messages");
			}
			else {
				ft.show(messagesListFragment);
			}
		}
		else if (tabId.equalsIgnoreCase("Recent"))
		{
			if(callLogsFragment == null){
				ft.add(R.id.realtabcontent,new CallLogsFragment(),"Recent");
			}
			else {
				ft.show(callLogsFragment);
			}
		}
		else if (tabId.equalsIgnoreCase("Contacts"))
		{
			if(contactsListFragment == null){
				ft.add(R.id.realtabcontent,new ContactsListFragment(),"Contacts");
			}
			else {
				ft.show(contactsListFragment);
			}
		}
		else if (tabId.equalsIgnoreCase("Keypad"))
		{
			if(dialPadFragment == null){
				ft.add(R.id.realtabcontent,new DialPadFragment(),"Keypad");
			}
			else {
				ft.show(dialPadFragment);
			}
		}
		else if (tabId.equalsIgnoreCase("Settings"))
		{
			if(settingsFragment == null){
				ft.add(R.id.realtabcontent,new SettingsFragment(),"Settings");
			}
			else {
				ft.show(settingsFragment);
			}
		}
		
		ft.commit();
		
	}
		
	/**
	 * mCurrentTab codes are Settings 0, Recent 1, Contacts 2, Keypad 3, Messages 4. Each branch
	 * sets the custom view before findViewById, because action_bar_title is found in that new
	 * layout. Titles follow the tag, except Message for Messages and Profile for Settings; an
	 * unknown tag changes nothing.
	 */
	@Override
	public void onTabChanged(String tabId) {
		if ("Messages".equals(tabId))
		{
			this.updateTab(tabId);
			
			mCurrentTab = 4;
			getSupportActionBar().setCustomView(R.layout.actionbar_custom_contacts_list);
			
			actionbar = (FluxTextView)findViewById(R.id.action_bar_title);
			actionbar.setText("Message");
		}
		else if ("Recent".equals(tabId))
		{
			this.updateTab(tabId);
			
			mCurrentTab = 1;
			getSupportActionBar().setCustomView(R.layout.actionbar_custom_navigation_fragment);
			
			actionbar = (FluxTextView)findViewById(R.id.action_bar_title);
			actionbar.setText(tabId);
		}
		else if ("Contacts".equals(tabId))
		{
			this.updateTab(tabId);
			
			mCurrentTab = 2;
			getSupportActionBar().setCustomView(R.layout.actionbar_custom_contacts_list);
			
			actionbar = (FluxTextView)findViewById(R.id.action_bar_title);
			actionbar.setText(tabId);
		}
		else if ("Keypad".equals(tabId))
		{
			this.updateTab(tabId);
				
			mCurrentTab = 3;
			getSupportActionBar().setCustomView(R.layout.actionbar_custom_navigation_fragment);
			
			actionbar = (FluxTextView)findViewById(R.id.action_bar_title);
			actionbar.setText(tabId);
		}
		else if ("Settings".equals(tabId))
		{
			this.updateTab(tabId);
				
			mCurrentTab = 0;
			getSupportActionBar().setCustomView(R.layout.actionbar_custom_navigation_fragment);
			
			actionbar = (FluxTextView)findViewById(R.id.action_bar_title);
			actionbar.setText("Profile");
		}
	}
	
	/**
	 * Verbose log, written only while DEBUG is true.
	 */
	private static void log(String s)
	{
		if (!DEBUG) return;

		Log.v(thisClass.getSimpleName(), s);
	}

	private static void dlog(String s)
	{
		if (!(DEBUG && DEBUG_DATA)) return;

		Log.d(thisClass.getSimpleName(), "\t" + s);
	}

	private static void plog(String s)
	{
		if (!(DEBUG && DEBUG_PROCEDURAL)) return;

		Log.i(thisClass.getSimpleName(), s);
	}

	/**
	 * Only logs the sender's URI as an error entry; the message and id are not used.
	 */
	@Override
	public void onMessageReceived(LinphoneAddress from, LinphoneChatMessage message, int id) {

		elog(from.asStringUriOnly());
		
	}
	
	/**
	 * Unlike the private helpers, it is protected and gated by DEBUG alone.
	 */
	protected void elog(String s)
	{
		if (!DEBUG) return;

		Log.e(thisClass.getSimpleName(), s);
	}

	/**
	 * Opens the call screen with the dialled number as given and inCall set to true.
	 */
	@Override
	public void onCallButtonClick(View v, String number) {
		Intent inCall = new Intent(this, CallerScreenActivity.class);
		inCall.putExtra("number", number);
		inCall.putExtra("inCall", true);
		startActivity(inCall);
	}
	

}
