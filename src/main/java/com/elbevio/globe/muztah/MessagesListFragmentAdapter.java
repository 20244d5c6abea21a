/*
 * Lists conversations, one item per key from the storage chat list, with a contact name, number,
 * last text, last date and unread count in each row. refresh() rebuilds the items and the names
 * and numbers lists in the same order, so one position picks out the same conversation in all
 * three. Checked positions are kept separately in checkedItems, which a change of items leaves
 * untouched. Tapping a row opens MessageConversationActivity with the item under the "number"
 * extra, the same key MessageConversationFragment.ARG_NUMBER reads.
 */
package com.elbevio.globe.muztah;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.globetel.yo.R;

import java.util.ArrayList;

import org.holoeverywhere.ArrayAdapter;
import org.linphone.ChatStorage;

/**
 * Conversation list; each item is a chat-list key, with names and numbers kept at matching indexes.
 */
public class MessagesListFragmentAdapter extends ArrayAdapter<String>{

	private Context context;
	
	/**
	 * Positions, not keys, so after a refresh they point at whatever rows now sit at those
	 * indexes.
	 */
	private ArrayList<Integer> checkedItems;
	
	private ArrayList<String> names;
	
	private ArrayList<String> numbers;
	
	public MessagesListFragmentAdapter(Context context) {
		
		this(context, 0);
	}
	
	public MessagesListFragmentAdapter(Context context, int textViewResourceId) {
		
		super(context, textViewResourceId);
		
		this.context = context;
		
		this.checkedItems = new ArrayList<Integer>();
		
		this.names = new ArrayList<String>();
		
		this.numbers= new ArrayList<String>();
	}
	
	/**
	 * Checking adds the position again even if it is already present. Unchecking removes one
	 * occurrence through remove(int index), found with indexOf.
	 */
	public void markAsChecked(int position, boolean checked) {
		
		if (checked) {
			checkedItems.add(position);
		} else {
			if (checkedItems.contains(position)) {
				checkedItems.remove(checkedItems.indexOf(position));
			}
		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * Adds every position without clearing first, so positions already checked are counted twice
	 * by countCheckedItems.
	 */
	public void checkAll() {
		
		for (int x = 0; x < getCount(); x++) {
			checkedItems.add(x);
		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * Deletes the whole discussion for the given number, and leaves checkedItems unchanged.
	 */
	public void deleteConversation(String number) {
		
		ChatStorage storage = App.getChatStorage();
		storage.removeDiscussion(number);
	    refresh();
	
	}
	
	public void clearAllChecked() {
		
		checkedItems.clear();
		
		notifyDataSetChanged();
	}
	
	public int countCheckedItems() {
		
		return checkedItems.size();
	}
	
	public void refresh() {
		
		clear();
		names.clear();
		numbers.clear();
		
		// Load messages
		ArrayList<String> chatList = App.getChatStorage().getChatList();
		// The chat-list keys become the adapter items; the loop below fills names and numbers at
		// the same indexes.
		addAll(chatList);
		
		// Load contact names
		for (String number : chatList) {
			
			String name = ContactsUtil.getFirstAndLastNameUsingNumber(context, number);
			
			names.add(name);
			numbers.add(number);
		}
	}
	
	/**
	 * Strips "sip:" and cuts at the first "@", so "sip:123@host" gives "123". Without an "@",
	 * indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
	 */
	public static String getNumber(String uri) {
		
		String s = uri.replace("sip:", "");
		s = s.substring(0, s.indexOf("@"));
		return s;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
	    if (convertView == null) {
	      
	    	convertView = LayoutInflater.from(context).inflate(R.layout.messages_list_list_item, null);
	        
	    	holder = new ViewHolder(convertView);
	    	
	        convertView.setTag(holder);
	    } else {
	        
	    	holder = (ViewHolder) convertView.getTag();
	    }
		
	    // The unread count uses the adapter item, while the other lookups use numbers at the same
	    // index; both come from the same chat-list entry.
	    int unreadCount = App.getChatStorage().getUnreadMessageCount(getItem(position));

	    String number = numbers.get(position);
	    holder.tvnumber.setText(number);
		
		String message = App.getChatStorage().getLastTextMessageForContact(number);
		
		holder.name.setText(names.get(position) + (unreadCount > 0 ? " (" + unreadCount + ")" : ""));
		
		holder.message.setText(message);

		// Obtain local time
		String timeFromDb = ChatStorage.convertMillisTimeToDate(App.getChatStorage().getLastDateForContact(number)).substring(12, 21);
		String currentTime = ChatStorage.convertMillisTimeToDate(String.valueOf(System.currentTimeMillis())).substring(12, 21);

		if (timeFromDb.equals(currentTime)) {
			
			holder.date.setText(ChatStorage.convertMillisTimeToDate(App.getChatStorage().getLastDateForContact(number)).substring(0, 11));
		} else {
			
			holder.date.setText(ChatStorage.convertMillisTimeToDate(App.getChatStorage().getLastDateForContact(number)));
		}
		
	    // A new listener is made on each call so it captures the current position; a recycled row
	    // would otherwise keep an old one.
	    View.OnClickListener makeListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(context, MessageConversationActivity.class);
				intent.putExtra("number", getItem(position));
				context.startActivity(intent);
			}
		};
    
	    holder.layout.setOnClickListener(makeListener);
	    
		return convertView;
	}
	
	class ViewHolder {
		
		public TextView name, message, date, tvnumber;
		public RelativeLayout layout;
		
		public ViewHolder(View v) {
			
	    	layout = (RelativeLayout)v.findViewById(R.id.messages_list_list_item_layout);
			name = (TextView) v.findViewById(R.id.messages_list_list_item_name);
			message = (TextView) v.findViewById(R.id.messages_list_list_item_new_message);
			date = (TextView) v.findViewById(R.id.messages_list_list_item_new_date);
			tvnumber = (TextView) v.findViewById(R.id.messages_list_list_item_number);
		}
	}

}
