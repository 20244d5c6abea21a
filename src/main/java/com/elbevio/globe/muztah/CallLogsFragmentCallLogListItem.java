/*
 * Represents one call-log row in a list: it holds the row's data, builds or reuses the row view,
 * and handles taps on it. getView inflates the layout only when no recycled view is passed. On
 * that path it also builds the call and message popup menus and the row's detail dialog, all with
 * this item as listener; a recycled view gives back its ViewHolder through the tag instead. Taps
 * go to onClick, which routes by view id to calling, messaging, saving the contact, or deleting
 * the log entry and swapping a fresh cursor into the adapter. Popup choices go to onMenuItemClick,
 * and replaceData lets one item object be refilled with another row's data.
 */
package com.elbevio.globe.muztah;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.globetel.yo.R;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.PopupMenu;

public class CallLogsFragmentCallLogListItem implements ListItem, View.OnClickListener, PopupMenu.OnMenuItemClickListener {
	/**
	 * Used only on delete, to swap in a cursor re-read from chat storage.
	 */
	private CallLogsFragmentAdapter adapter;
	/**
	 * Set on every getView call and null until the first one, which is why onMenuItemClick checks
	 * it.
	 */
	private Context context;
	private int viewType;
	private String contactName;
	private String contactNumber;
	private String time;
	private long duration;
	private String id;
	private PopupMenu popupMenu;
	private PopupMenu messagePopup;
	private PopupMenu callPopup;
	/**
	 * Detail dialog for the row; it is built only on the inflate path of getView.
	 */
	private Dialog alertDialog;

	public CallLogsFragmentCallLogListItem(int viewType, String contactName, String contactNumber, String time, long duration, String id, CallLogsFragmentAdapter adapter) {
		this.viewType = viewType;
		this.contactName = contactName;
		this.contactNumber = contactNumber;
		this.time = time;
		this.duration = duration;
		this.id = id;
		this.adapter = adapter;
	}
	
	/**
	 * Overwrites the same fields as the constructor so the item can show another row; context, the
	 * popups and the dialog are left as they are.
	 */
	public void replaceData(int viewType, String contactName, String contactNumber, String time, long duration, String id, CallLogsFragmentAdapter adapter){
		this.viewType = viewType;
		this.contactName = contactName;
		this.contactNumber = contactNumber;
		this.time = time;
		this.duration = duration;
		this.id = id;
		this.adapter = adapter;
	}

	@Override
	public int getViewType() {
		return viewType;
	}

	@Override
	public View getView(Context context, View convertView) {
		this.context = context;
		
		ViewHolder holder;
		// No recycled view: inflate a new row and build its per-view helpers once.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.call_logs_fragment_list_item);
			holder = new ViewHolder(convertView);
			
			// Stored under a resource-id key, so the holder must be read back with the same key in
			// the else branch.
			convertView.setTag(R.string.tag1, holder);
			
			callPopup = new PopupMenu(context, holder.callButton);
			callPopup.getMenuInflater().inflate(R.menu.contact_call_popup, callPopup.getMenu());
			callPopup.setOnMenuItemClickListener(this);
			
			messagePopup = new PopupMenu(context, holder.messageButton);
			messagePopup.getMenuInflater().inflate(R.menu.contact_message_popup, messagePopup.getMenu());
			messagePopup.setOnMenuItemClickListener(this);

			alertDialog = new Dialog(context);
			alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// A transparent window background means only the dialog layout's own drawing shows.
			alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
			alertDialog.setContentView(R.layout.list_alert_dialog);
			TextView tv=(TextView) alertDialog.findViewById(R.id.tv_call_number);

			tv.setText(contactName);
            Log.d("CallLogsFragmentCallLogListItem", " contactName--> "+ contactName);
			alertDialog.findViewById(R.id.button_call).setOnClickListener(this);
			alertDialog.findViewById(R.id.button_message).setOnClickListener(this);
			alertDialog.findViewById(R.id.button_save).setOnClickListener(this);
			alertDialog.findViewById(R.id.button_close_dialog).setOnClickListener(this);
			alertDialog.findViewById(R.id.button_call_log_delete).setOnClickListener(this);
			// The back key cannot cancel the dialog, but a touch outside it still dismisses it.
			alertDialog.setCancelable(false);
			alertDialog.setCanceledOnTouchOutside(true);
			
			// Row taps arrive in onClick under the container id.
			convertView.setOnClickListener(this);
		} else {
			holder = (ViewHolder) convertView.getTag(R.string.tag1);
		}
		
		// Button listeners are set on both paths, so a reused view still reports to this item.
		holder.callButton.setOnClickListener(this);
		holder.messageButton.setOnClickListener(this);
		// The name lookup is given contactName, not contactNumber.
		holder.name.setText(ContactsUtil.getFirstAndLastNameUsingNumber(context, contactName));
		// Shows the number followed by the formatted duration in parentheses; String.valueOf turns
		// a null number into the text "null".
		holder.number.setText(new StringBuilder(String.valueOf(contactNumber)).append(" (").append(App.toHMSFormat(duration)).append(")").toString());
		holder.time.setText(time);
		
		return convertView;
	}

	/**
	 * Caches the row's child views so a reused view needs no repeated findViewById.
	 */
	class ViewHolder {
		TextView name;
		TextView number;
		TextView time;
		View callButton;
		View messageButton;

		public ViewHolder(View v) {
			name = (TextView) v.findViewById(R.id.call_logs_fragment_list_item_name);
			number = (TextView) v.findViewById(R.id.call_logs_fragment_list_item_number);
			time = (TextView) v.findViewById(R.id.call_logs_fragment_list_item_time);
			callButton = v.findViewById(R.id.call_logs_fragment_list_item_call_button);
			messageButton = v.findViewById(R.id.call_logs_fragment_list_item_message_button);
		}
	}

	@Override
	public void onClick(View v) {
		// The row, its buttons and the dialog's buttons all share this one listener and are told
		// apart by id.
		switch (v.getId()) {
		case R.id.call_logs_fragment_list_item_container:
			alertDialog.show();
			// The text is set again on each show, since replaceData may have changed contactName
			// after the dialog was built.
			TextView tv=(TextView) alertDialog.findViewById(R.id.tv_call_number);
			tv.setText(contactName);
			break;
		case R.id.call_logs_fragment_list_item_call_button:
			IntentUtil.callNumberViaMuztah(context, contactName, true);
			break;
		case R.id.call_logs_fragment_list_item_message_button:
			IntentUtil.sendMessageViaMuztah(context, contactName);
			break;
		case R.id.button_call_log_delete:
			// Deletes the entry by its stored id, then reloads all call logs so the list drops it;
			// removedRows is only logged.
			int removedRows = App.getChatStorage().removeCallLog(id);
			adapter.swapCursor(App.getChatStorage().getCallLogs());
			Log.v("Log",""+removedRows);
			alertDialog.dismiss();
			break;
		case R.id.button_call:
			IntentUtil.callNumberViaMuztah(context, contactName, true);
			alertDialog.dismiss();
			break;
		case R.id.button_message:
			IntentUtil.sendMessageViaMuztah(context, contactName);
			alertDialog.dismiss();
			break;
		case R.id.button_save:
			ContactsUtil.saveContact(context, contactName);
			alertDialog.dismiss();
			break;
		case R.id.button_close_dialog:
			alertDialog.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		if (context != null) {
			switch (item.getItemId()) {
			case R.id.contact_call_popup_via_gsm:
				IntentUtil.callNumber(context, contactName);
				break;
			case R.id.contact_call_popup_via_voip:
				IntentUtil.callNumberViaMuztah(context, contactName, true);
				break;
			case R.id.contact_message_popup_via_gsm:
				IntentUtil.sendMessage(context, contactName);
				break;
			case R.id.contact_message_popup_via_voip:
				IntentUtil.sendMessageViaMuztah(context, contactName);
				break;

			default:
				break;
			}
		}

		// Returns false for every item, including handled ones.
		return false;
	}
}
