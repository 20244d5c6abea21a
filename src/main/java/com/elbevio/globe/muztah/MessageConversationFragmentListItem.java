/*
 * Holds one chat message and builds its row. getView inflates a row view or reuses a recycled one
 * through its ViewHolder tag, then aligns it left or right and sets the bubble background by
 * direction, the text, and a time label. Characters 12 to 20 of the formatted stored time are
 * compared with the same characters of the formatted current time: when they match, only the first
 * 11 characters are shown; otherwise the full formatted string is shown.
 */
package com.elbevio.globe.muztah;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.globetel.yo.R;

import org.linphone.ChatStorage;

public class MessageConversationFragmentListItem implements ListItem {

	int viewType;	
	String message, time;
	boolean incoming;
	
	public MessageConversationFragmentListItem(int viewType, String message, String time, boolean incoming) {
		
		this.message = message;
		this.time = time;
		this.incoming = incoming; 
		this.viewType = viewType;
	}
	
	@Override
	public int getViewType() {
		
		return viewType;
	}

	@Override
	public View getView(Context context, View convertView) {
	
		ViewHolder holder;
		
		// A recycled view already carries its holder as its tag, so findViewById runs only once
		// per row view.
		if (convertView == null) {
	     
			convertView = LayoutInflater.from(context).inflate(R.layout.message_conversation_list_item, null);
	        
			holder = new ViewHolder(convertView);
			
	        convertView.setTag(holder);
	        
	    } else {
	        
	    	holder = (ViewHolder) convertView.getTag();
	    }
		
		// Both branches always run one of the two styling methods, because a recycled view may
		// still carry the other direction's gravity and background.
		if (incoming) {
			
			convertToIncomingMessage(holder);
		} else {
			
			convertToOutgoingMessage(holder);
		}
		
		holder.message.setText(message);

		// Obtain local time
		String timeFromDb = ChatStorage.convertMillisTimeToDate(time).substring(12, 21);
		String currentTime = ChatStorage.convertMillisTimeToDate(String.valueOf(System.currentTimeMillis())).substring(12, 21);

		if (timeFromDb.equals(currentTime)) {
			
			holder.time.setText(ChatStorage.convertMillisTimeToDate(time).substring(0, 11));
		} else {
			
			holder.time.setText(ChatStorage.convertMillisTimeToDate(time));
		}
		
		return convertView;
	}
		
	private void convertToIncomingMessage(ViewHolder holder) {

		holder.message.setTextColor(Color.BLACK);
		holder.time.setTextColor(Color.BLACK);
		
		((LinearLayout)holder.convertView).setGravity(Gravity.LEFT);		
		holder.message.setBackgroundResource(R.drawable.someone);
	}
	
	private void convertToOutgoingMessage(ViewHolder holder) {

		holder.message.setTextColor(Color.BLACK);
		holder.time.setTextColor(Color.BLACK);
		
		((LinearLayout)holder.convertView).setGravity(Gravity.RIGHT);		
		holder.message.setBackgroundResource(R.drawable.mine);
	}
	
	class ViewHolder {
		
		public View convertView;
		public TextView message, time;
		public LinearLayout container;
		
		public ViewHolder(View convertView) {
			
			this.convertView = convertView;
			this.message = (TextView)convertView.findViewById(R.id.message_conversation_list_item_message);
			this.time = (TextView)convertView.findViewById(R.id.message_conversation_list_item_time);
			this.container = (LinearLayout)convertView.findViewById(R.id.message_conversation_list_item_container);
		}
	}

}
