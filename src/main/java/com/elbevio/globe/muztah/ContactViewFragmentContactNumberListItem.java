/*
 * One phone-number row in the contact view list. getView inflates a new row or reuses one, caching
 * its child views in a ViewHolder kept as the view's tag. It then shows the number, puts a dot
 * drawable on numbers with certain prefixes, and registers this item as the click listener on the
 * call and message buttons. onClick branches on the clicked view's id to save a favorite, or to
 * call or message the number through IntentUtil.
 */
package com.elbevio.globe.muztah;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.globetel.yo.R;

import org.holoeverywhere.LayoutInflater;

public class ContactViewFragmentContactNumberListItem implements ListItem,
		android.view.View.OnClickListener {

	/**
	 * One of the adapter's ViewTypes ordinals, returned to the adapter to pick a matching recycled
	 * view.
	 */
	private int viewType;
	private String number, name;
	private OnClickContactActionListener listener;
	private Context context;
	
	public ContactViewFragmentContactNumberListItem(int viewType, String number,
			String name, OnClickContactActionListener listener) {
		this.number = number;
		this.name = name;
		this.viewType = viewType;
		this.listener = listener;
	}

	@Override
	public int getViewType() {
		return viewType;
	}

	@Override
	public View getView(Context context, View convertView) {
		ViewHolder holder;
		// A holder is built only for a freshly inflated view; a recycled view already carries one
		// as its tag.
		if (convertView == null) {
			if (this.context == null)
				;
			convertView = LayoutInflater
					.from(context)
					.inflate(R.layout.contact_view_fragment_contact_number_list_item);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind, since a recycled view may come from another item. The context is kept
		// for onClick, which has only the view to work from.
		this.context = context;
		// The button listeners are rebound on every call, so a recycled row's buttons act for this
		// item rather than the one the row showed before.
		convertView.findViewById(R.id.contact_view_fragment_contact_number_list_item_call_button).setOnClickListener(this);
		convertView.findViewById(R.id.contact_view_fragment_contact_number_list_item_message_button).setOnClickListener(this);
		
		holder.text.setText(number);
		
		// 0817, 817, +63817
		if(number.startsWith("0817") || number.startsWith("+63817") || number.startsWith("817")) {
			holder.text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dot2, 0, 0, 0);
		} else {
			holder.text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Actions run only when a listener was supplied, but each branch uses the stored context
		// and number, not the listener.
		if(listener != null)
			switch(v.getId()) {
			case R.id.contact_view_fragment_contact_number_list_item_favorite_button:
				// Only checking the box saves the number; unchecking it leaves storage unchanged.
				if(((CheckBox) v).isChecked())
				{
					App.getChatStorage().saveFavoriteNumber(number);
				}	
				break;
			case R.id.contact_view_fragment_contact_number_list_item_call_button:
				IntentUtil.callNumberViaMuztah(context, number, true);
				break;
			case R.id.contact_view_fragment_contact_number_list_item_message_button: 
				IntentUtil.sendMessageViaMuztah(context, number);
				break;
				
			}
	}

	public interface OnClickContactActionListener {
		public void onClickCallButton(View v, String number,String name);

		public void onClickMessageButton(View v, String number,String name);
	}

	private class ViewHolder {
		public TextView text;
		public CheckBox favoriteButton;
		public ImageView yoBanner;
		
		public ViewHolder(View convertView) {
			text = (TextView) convertView
					.findViewById(R.id.contact_view_fragment_contact_number_list_item_number);
			favoriteButton = (CheckBox) convertView
					.findViewById(R.id.contact_view_fragment_contact_number_list_item_favorite_button);
			favoriteButton.setOnClickListener(ContactViewFragmentContactNumberListItem.this);
			// The favorite box is hidden as soon as the row is built.
			favoriteButton.setVisibility(View.GONE);
			yoBanner = (ImageView) convertView.findViewById(R.id.image_yo_banner);
		}
	}
}
