package com.elbevio.globe.muztah;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.globetel.yo.R;
import com.google.inject.Inject;

import roboguice.inject.InjectView;

/**
 * "Contacts" tab: the phone's contacts that have a number, in sections by initial. Typing in the
 * search field narrows the list to names starting with the text; a tap opens the contact.
 */
public class ContactsListFragment extends BaseFragment implements TextWatcher, AdapterView.OnItemClickListener {

	@Inject
	private Context context;

	@InjectView(R.id.contacts_list_fragment_list)
	private ListView list;

	@InjectView(R.id.contacts_list_fragment_search)
	private EditText search;

	@InjectView(R.id.contacts_list_fragment_empty)
	private View empty;

	private ContactsListFragmentAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.contacts_list_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// No cursor yet; refresh in onResume supplies one.
		adapter = new ContactsListFragmentAdapter(context, null, false);

		list.setAdapter(adapter);
		list.setEmptyView(empty);
		list.setOnItemClickListener(this);

		// Added after the adapter exists, because every text change calls refresh, which uses it.
		search.addTextChangedListener(this);
	}

	/**
	 * Reloads on every resume, so contacts edited elsewhere show up; the current search is kept.
	 */
	@Override
	public void onResume() {
		super.onResume();

		refresh();
	}

	/**
	 * The full sorted list with section headers when the search field is empty, otherwise the
	 * name matches in the adapter's search mode.
	 */
	private void refresh() {
		// Trimmed so a field holding only spaces shows the full list.
		String text = search.getText().toString().trim();

		if (text.length() == 0) {
			adapter.refresh(ContactsUtil.getListOfNamesWithMobileNumbers(context), false);
		} else {
			// true switches the adapter to its search mode.
			adapter.refresh(ContactsUtil.getListOfNamesBasedOnCharacters(context, text), true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is the adapter's cursor, moved to the tapped row.
		Cursor cursor = (Cursor) adapter.getItem(position);

		Intent intent = new Intent(context, ContactViewActivity.class);
		// Only the display name is passed to the contact screen.
		intent.putExtra("displayName", ContactsUtil.getNameFromListOfNamesRow(cursor));
		startActivity(intent);
	}

	/*
	 * TextWatcher
	 * */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Every keystroke runs a new contacts query.
		refresh();
	}
}
