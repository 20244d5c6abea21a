/*
 * Lists every stored message with one number as a MessageConversationListItem. refresh(number)
 * rebuilds the whole list from App.getChatStorage(), and getView hands each row, with any recycled
 * view, to its item.
 */
package com.elbevio.globe.muztah;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.holoeverywhere.ArrayAdapter;
import org.linphone.ChatMessage;

public class MessageConversationFragmentAdapter extends ArrayAdapter<ListItem>  {

	/**
	 * Every row has this type, so getViewTypeCount, which returns the number of ViewTypes
	 * constants, is 1.
	 */
	private int TYPE_MESSAGE = ViewTypes.MESSAGE.ordinal();
	
	public MessageConversationFragmentAdapter(Context context, int textViewResourceId) {
		
		super(context, textViewResourceId);
	}

	public MessageConversationFragmentAdapter(Context context) {
		
		this(context, 0);
	}
	
	public void refresh(String number) {
		
		// Clearing first means a refresh always replaces the rows and never appends duplicates.
		clear();
		
		List<ChatMessage> messages = App.getChatStorage().getMessages(number);
				
		for(ChatMessage message : messages) {
			add(new MessageConversationFragmentListItem(TYPE_MESSAGE, message.getMessage(), message.getTimestamp(), message.isIncoming()));
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
	    return getItem(position).getView(getContext(), convertView);

	}

	@Override
	public int getItemViewType(int position) {
		
	    return getItem(position).getViewType();
	}

	@Override
	public int getViewTypeCount() {
	    
		return ViewTypes.values().length;
	}
	
	public enum ViewTypes {
		MESSAGE
	}
	
}
