/*
 * Adapter for the contact view list. It hands building each position's view to that position's
 * ListItem, so headers and number rows each supply their own layout. View types come from the
 * ViewTypes enum, and the log helpers write under ContactViewFragment's simple name when the DEBUG
 * flags allow.
 */
package com.elbevio.globe.muztah;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import org.holoeverywhere.ArrayAdapter;

public class ContactViewFragmentContactNumberAdapter extends
		ArrayAdapter<ListItem> {

	public boolean DEBUG = true;
	public boolean DEBUG_DATA = true;
	public boolean DEBUG_PROCEDURAL = true;

	protected Class<?> thisClass = ContactViewFragment.class;

	public enum ViewTypes {
		HEADER, NUMBER
	};

	public ContactViewFragmentContactNumberAdapter(Context context) {
		this(context, 0);
	}

	public ContactViewFragmentContactNumberAdapter(Context context,
			int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	public int getViewTypeCount() {
		// One type per ViewTypes constant. Every item's getViewType must return an ordinal below
		// this count for recycling to work.
		return ViewTypes.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).getViewType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The enum name is looked up by ordinal, so an item type outside ViewTypes would throw
		// here.
		plog("Creating a new "
				+ ViewTypes.values()[getItemViewType(position)].name()
				+ " view");

		return getItem(position).getView(getContext(), convertView);
	}

	protected void log(String message) {
		if (DEBUG)
			Log.v(thisClass.getSimpleName(), message);
	}

	protected void dlog(String message) {
		if (DEBUG && DEBUG_DATA)
			Log.d(thisClass.getSimpleName(), "\t" + message);
	}

	protected void plog(String message) {
		if (DEBUG && DEBUG_PROCEDURAL)
			Log.i(thisClass.getSimpleName(), message);
	}

}
