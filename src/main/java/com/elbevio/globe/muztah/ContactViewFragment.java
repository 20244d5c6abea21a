/*
 * Shows every phone number stored under one display name and lets the user call or message one of
 * them. onCreate reads displayName from the activity's intent and queries the phone contacts for
 * rows with exactly that name. It fills the adapter with a header, then one item per number, and
 * onViewCreated attaches the adapter to the injected list. When an item reports a call or message
 * click, the fragment records the number and the kind of action. It then opens a popup whose two
 * entries send that action through IntentUtil, either by GSM or by VoIP.
 */
package com.elbevio.globe.muztah;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.globetel.yo.R;
import com.google.inject.Inject;

import org.holoeverywhere.widget.PopupMenu;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class ContactViewFragment extends BaseFragment implements
		ContactViewFragmentContactNumberListItem.OnClickContactActionListener,
		PopupMenu.OnMenuItemClickListener, ActionMode.Callback {

	@InjectView(R.id.contact_view_list_view)
	private ListView list;

	@InjectView(R.id.contact_view_contact_name)
	private TextView contactName;

	@InjectResource(R.string.contact_view_fragment_contact_list_popup_via_gsm)
	private String gsm;

	@InjectResource(R.string.contact_view_fragment_contact_list_popup_via_voip)
	private String voip;

	private String displayName;

	/**
	 * Ordinals of the adapter's ViewTypes, set in the initializer below; the adapter uses them as
	 * view-type indexes.
	 */
	private int TYPE_HEADER, TYPE_NUMBER;

	/**
	 * Set by the item click callbacks just before the popup opens, and read when a popup entry is
	 * chosen.
	 */
	private String numberToCall;
	private boolean shouldCall;
	/**
	 * Set when the action mode is prepared and cleared when one of its items is clicked, so it
	 * stays true only if the mode ends some other way.
	 */
	private boolean shouldSaveDuringEdit;

	@Inject
	private Context context;

	private ContactViewFragmentContactNumberAdapter adapter;

	private PopupMenu popup;

	{
		TYPE_HEADER = ContactViewFragmentContactNumberAdapter.ViewTypes.HEADER.ordinal();
		TYPE_NUMBER = ContactViewFragmentContactNumberAdapter.ViewTypes.NUMBER.ordinal();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		adapter = new ContactViewFragmentContactNumberAdapter(context);

		displayName = this.getActivity().getIntent()
				.getStringExtra("displayName");
		// Without a name there is nothing to query, so the activity is closed and the rest of the
		// setup is skipped.
		if (displayName == null) {
			this.getActivity().finish();
			return;
		}

		Uri contactData = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

		String[] PROJECTION = { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER };

		// Matches the display name exactly, passed as a bound argument. Numbers from different
		// contacts that share a name end up in one list.
		String SELECTION = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
				+ " = ?";

		String[] SELECTION_ARGS = { displayName };

		Cursor cur = getActivity().getContentResolver().query(contactData,
				PROJECTION, SELECTION, SELECTION_ARGS, null);

		// Added first so the header sits at position 0, above the numbers.
		adapter.add(new HeaderListItem(TYPE_HEADER, "Contact Numbers"));

		// An empty result leaves only the header: isAfterLast is already true, so the loop body
		// never runs.
		cur.moveToFirst();
		while (!cur.isAfterLast()) {

			String phoneNumber = cur.getString(cur
					.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));

			// The fragment is passed as the listener, and the name argument is the fixed text
			// "name", not the contact's name.
			adapter.add(new ContactViewFragmentContactNumberListItem(TYPE_NUMBER,
					phoneNumber, "name", ContactViewFragment.this));

			cur.moveToNext();
		}
		cur.close();

		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.contact_view_fragment, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		list.setAdapter(adapter);
		contactName.setText(displayName);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu,
			MenuInflater inflater) {
		inflater.inflate(R.menu.contact_view_menu, menu);
	}

	private void showPopupMenu(View v) {
		// A fresh popup is built on each click, anchored to the tapped button.
		popup = new PopupMenu(context, v);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.contact_action_popup, popup.getMenu());

		popup.setOnMenuItemClickListener(this);
		String action = "";
		if (shouldCall)
			action = "Call ";
		else
			action = "Message ";
		// Entries are addressed by position. With shouldCall true, item 0 becomes "Call " plus the
		// GSM label and item 1 becomes "Call " plus the VoIP label.
		popup.getMenu().getItem(0).setTitle(action + gsm);
		popup.getMenu().getItem(1).setTitle(action + voip);
		popup.show();
	}

	// OnClickContactActionListener implementation

	@Override
	public void onClickCallButton(View v, String number, String name) {
		plog("Clicked call button");

		shouldCall = true;
		numberToCall = number;
		showPopupMenu(v);
	}

	@Override
	public void onClickMessageButton(View v, String number, String name) {
		plog("Clicked message button");

		shouldCall = false;
		numberToCall = number;
		showPopupMenu(v);
	}

	/**
	 * Reads the contact id from the first row whose display name matches, so at least one phone
	 * row must exist under displayName.
	 */
	private long getContactIdUsingDisplayName() {
		Uri contactData = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

		String[] PROJECTION = { ContactsContract.CommonDataKinds.Phone.CONTACT_ID };

		String SELECTION = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
				+ " = ?";

		String[] SELECTION_ARGS = { displayName };

		Cursor cur = getActivity().getContentResolver().query(contactData,
				PROJECTION, SELECTION, SELECTION_ARGS, null);

		cur.moveToFirst();
		return cur.getLong(0);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// No items are handled here, so every selection reaches the default branch and returns
		// false.
		switch (item.getItemId()) {
		default:
			return false;
		}
	}

	// Popup for call and message option implementation
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Any other id does nothing, but the click is still consumed by returning true.
		switch (item.getItemId()) {
		case R.id.contact_action_popup_via_gsm:
			if (shouldCall) {
				IntentUtil.callNumber(context, numberToCall);
			} else {
				IntentUtil.sendMessage(context, numberToCall);
			}
			break;
		case R.id.contact_action_popup_via_voip:
			if (shouldCall) {
				IntentUtil.callNumberViaMuztah(context, numberToCall, true);
			} else {
				IntentUtil.sendMessageViaMuztah(context, numberToCall);
			}
			break;
		}
		return true;
	}

	// Edit contact implementation
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mode.getMenuInflater().inflate(R.menu.contact_view_edit_contact_menu,
				menu);
		mode.setTitle("Edit Contact");
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning false tells the action mode that its menu was not changed.
		shouldSaveDuringEdit = true;
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		shouldSaveDuringEdit = false;
		mode.finish();
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		if (shouldSaveDuringEdit) {

		}
	}

}
