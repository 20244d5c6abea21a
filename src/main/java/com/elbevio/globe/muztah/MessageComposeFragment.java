/*
 * Lets the user write a message to a phone number and sends it as Linphone chat messages to a SIP
 * URI built from that number. On Send, the text is split into numbered parts when needed and
 * queued in messagesToSend; sendMessage always sends the head of the queue and registers this
 * fragment for its state. Each Delivered saves and removes the head and sends the next, and each
 * NotDelivered resends the head until the retry budget runs out. sipUri, numberString, retryCount
 * and the progress dialog are shared across these callbacks.
 */
package com.elbevio.globe.muztah;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.globetel.yo.R;

import java.util.ArrayList;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.ProgressDialog;
import org.holoeverywhere.widget.Toast;
import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneChatRoom;
import org.linphone.core.LinphoneCore;

import roboguice.inject.InjectView;

public class MessageComposeFragment extends BaseFragment implements View.OnClickListener, LinphoneChatMessage.StateListener, TextWatcher {

	@InjectView(R.id.message_compose_fragment_send)
	View send;
	
	@InjectView(R.id.message_compose_fragment_message_field)
	EditText message;
	
	@InjectView(R.id.message_compose_fragment_number_field)
	EditText number;
	
	@InjectView(R.id.message_compose_fragment_number_contact_picker)
	View contactPicker;
	
	/**
	 * Once Send is tapped, numberString holds the plus-format number and sipUri is built from it;
	 * callbacks and dialog buttons reuse both.
	 */
	String sipUri, numberString;
	Activity activity;
	AlertDialog sendingAlert, multipleMessagesAlert;
	int retryCount;
	
	ProgressDialog progress;
	ArrayList<String> messagesToSend;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		
		// An intent number loses spaces and dashes, e.g. "12 34-56" becomes "123456".
		if(getActivity().getIntent().getStringExtra("number") != null){
			numberString = getActivity().getIntent().getStringExtra("number").replace(" ", "").replace("-", "");
		}
		else {
			numberString = null;
		}
		
		messagesToSend = new ArrayList<String>();
		
		// Both dialogs' positive buttons show the progress dialog made in onAttach, which runs
		// before onCreate, and resend the head part to the current sipUri.
		sendingAlert = new AlertDialog.Builder(getActivity())
		.setTitle("Message sending failed.")
		.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				progress.show();
				sendMessage(sipUri);
				
			}
		})
		.setNegativeButton("Cancel", null)
		.create();
		
		multipleMessagesAlert = new AlertDialog.Builder(getActivity())
		.setTitle("Sending multiple messages.")
		.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				progress.show();
				sendMessage(sipUri);
				
			}
		})
		.setNegativeButton("Cancel", null)
		.create();
		
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		progress = new ProgressDialog(activity);
		progress.setMessage("Please wait...");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.message_compose_fragment, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		send.setOnClickListener(this);
		message.addTextChangedListener(this);
		
		if(numberString != null){
			number.setText(numberString);
		}
		
		contactPicker.setOnClickListener(this);
		enableOrDisableSendButton();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.message_compose_menu, menu);
	}

	@Override
	public void onClick(View v) {
		if(v == send){
			System.out.println("hasNetwork->"+MessageComposeActivity.hasNetwork);
			// Checked before the number is read; with no network an alert is shown and nothing is
			// queued.
			if(MessageComposeActivity.hasNetwork == false){
				AlertDialog alert = new AlertDialog.Builder(getActivity())
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				})
				.setTitle("Sending fail")
				.setCancelable(false)
				.create();

				alert.setMessage("There seems to be no internet connection. Are you sure you are connected to the internet?");
				alert.show();
				return;
			}
			
			numberString = number.getText().toString().trim();
			
			// An empty or all-space number field ends the tap silently.
			if(numberString.length() == 0){
				return;
			}
			
			numberString = convertNumberToPlusFormat(numberString);
			sipUri = convertToSipUriWithDomain(numberString);
			
			// Each tap starts a fresh batch: old parts are dropped and the retry budget restored.
			messagesToSend.clear();
			retryCount = 0;
			String messageString = message.getText().toString(); 
			// Only numbers that App.isYoNumber rejects are split, and the check uses the raw field
			// text, not the plus-format number.
			if(!App.isYoNumber(number.getText().toString())){
				int cutoffLength = 154;
				
				// Split long messages into parts, breaking at the last space where possible
				while(messageString.length() > cutoffLength){
					String messagePart = messageString.substring(0, cutoffLength);
	
					// Example: 160 characters with a space at index 150 give a first part of 150
					// characters and leave 10, starting with that space. With no space after index
					// 0 the cut falls at 154.
					int lastIndexOfSpace = messagePart.lastIndexOf(" ");
					if(lastIndexOfSpace > 0){
						messagePart = messageString.substring(0, lastIndexOfSpace);
					}
	
					messageString = messageString.substring(messagePart.length(), messageString.length());
					messagesToSend.add(messagePart);
				}
			}
			
			// The remainder, or the whole text when not split, is always the last part, even when
			// empty.
			messagesToSend.add(messageString);
			
			if(messagesToSend.size() > 1){
				int length = messagesToSend.size(); 
				for(int x = 0; x < length; x++){
					// Prefixes come after splitting, so a 154-character part becomes 159 with
					// "(1/2)".
					messagesToSend.set(x, "(" + (x+1) + "/" + length + ")" + messagesToSend.get(x));
					org.linphone.mediastream.Log.d("Messages To Send: " + messagesToSend.get(x));
				}
				
				multipleMessagesAlert.setMessage("Your message will be sent in " + messagesToSend.size() + " parts. Additional charges may apply. Please confirm.");
				// Multi-part sends wait for Continue; a single part is sent at once.
				multipleMessagesAlert.show();
			}
			else {
				progress.show();
				sendMessage(sipUri);
			}
			
			
			
		}else if(v == contactPicker){
			IntentUtil.getContactNumber(this);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		Context c = getActivity();
		// The request code is compared with the ordinal of PICK_CONTACT_MOBILE_NUMBER; a picked
		// number replaces both the field and numberString.
		if(requestCode == IntentUtil.REQUEST_CODES.PICK_CONTACT_MOBILE_NUMBER.ordinal() && resultCode == Activity.RESULT_OK){
			String number = IntentUtil.getContactNumbersFromUri(c, data.getData());
			numberString = number;
			this.number.setText(number);
		}
	}
	
	@Override
	public void onLinphoneChatMessageStateChanged(LinphoneChatMessage msg, LinphoneChatMessage.State state) {
		// Delivered saves the head part, including any "(i/n)" prefix, under numberString and
		// sends the next; when none remain, the progress dialog is dismissed, the host activity
		// finished and a success toast posted.
		if(state == LinphoneChatMessage.State.Delivered) {
			
			App.getChatStorage().saveMessage("", numberString, messagesToSend.get(0));
			messagesToSend.remove(0);
			
			if(messagesToSend.size() != 0){
				sendMessage(sipUri);
			}
			else {
				progress.dismiss();
				activity.finish();
				
				App.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity, "Successfuly sent message", Toast.LENGTH_LONG).show();
					}
				});
			}
		} else if(state == LinphoneChatMessage.State.NotDelivered) {
			// Each NotDelivered counts toward one retry budget shared by all parts of this batch,
			// not reset per part; InProgress is only a step on the way.
			retryCount++;
			org.linphone.mediastream.Log.d("Failed to send: " + messagesToSend.get(0));
			org.linphone.mediastream.Log.d("RetryCount: " + retryCount);
			
			// Five failures in total end the batch; remaining parts stay in the list and are
			// not sent.
			if(retryCount < 5){
				sendMessage(sipUri);
			}
			else {
				progress.dismiss();
				App.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity, "Failed to send message", Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	}
	
	private String convertNumberToPlusFormat(String numberString) {
		return App.toNumberInPlusFormat(numberString);
	}

	/**
	 * Example: "+123" gives "sip:+123@" followed by the fixed domain.
	 */
	private String convertToSipUriWithDomain(String numberString) {
		return "sip:" + numberString + "@g-webcall.com";
	}
	
	/**
	 * The head part is read, so messagesToSend must not be empty. A new chat room is made per
	 * call, and this fragment is passed as listener so the result arrives in
	 * onLinphoneChatMessageStateChanged.
	 */
	private void sendMessage(String sipUri) {
		LinphoneChatRoom chatRoom = null;
		LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		
		if(lc != null) 
			chatRoom = lc.createChatRoom(sipUri);
		
		if(chatRoom == null) {
			// No SIP core to send with: the send fails at once.
			progress.dismiss();
			toast("Failed to send message");
			return;
		}
		
		org.linphone.mediastream.Log.d("Sending message: " + messagesToSend.get(0));
		org.linphone.mediastream.Log.d("Message length: " + messagesToSend.get(0).length());
		chatRoom.sendMessage(chatRoom.createLinphoneChatMessage(messagesToSend.get(0)), this);
	}
	
	/**
	 * Runs after view creation and on every text change, so Send is clickable only while the
	 * message field has text.
	 */
	private void enableOrDisableSendButton() {
		if(message.getText().length() == 0)
			send.setClickable(false);
		else 
			send.setClickable(true);
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		enableOrDisableSendButton();
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
}
