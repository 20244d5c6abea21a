/*
 * Shows the stored chat with one number and sends typed text to it through the Linphone SIP core,
 * splitting long text into numbered parts. onCreate turns the number from the host activity's
 * intent into plus form and a SIP URI, builds the progress and alert dialogs, and registers for
 * incoming messages; onViewCreated wires the list, text field and send button. A click fills
 * messagesToSend, and sendMessage always sends its head. Each delivery report either removes the
 * head and sends the next part or retries the head, so parts go out one at a time and in order.
 * Incoming messages and finished sends reload the list from App.getChatStorage() through App.post.
 */
package com.elbevio.globe.muztah;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.globetel.yo.R;
import com.google.inject.Inject;

import java.util.ArrayList;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.ProgressDialog;
import org.holoeverywhere.widget.Toast;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.LinphoneSimpleListener;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneChatRoom;
import org.linphone.core.LinphoneCore;
import org.linphone.mediastream.Log;

import roboguice.inject.InjectView;

public class MessageConversationFragment extends BaseFragment implements LinphoneChatMessage.StateListener, View.OnClickListener, LinphoneSimpleListener.LinphoneOnMessageReceivedListener, TextWatcher {

	/**
	 * onCreate reads this key from the hosting activity's intent, not from the arguments that
	 * newInstance sets.
	 */
	public static final String ARG_NUMBER = "number";
	/**
	 * number is the plus-form number and sipUri is built from it; both are set once in onCreate.
	 */
	private String number, sipUri;
	private MessageConversationFragmentAdapter adapter;

	@Inject
	private Context context;
	
	@InjectView(R.id.message_conversation_fragment_compose_list)
	private ListView list;
	
	@InjectView(R.id.message_conversation_fragment_message_field)
	private EditText message;
	
	@InjectView(R.id.message_conversation_fragment_send)
	private View send;

    /**
     * Set in onCreate and cleared in onDestroy, so instance() returns null before creation and
     * after destruction.
     */
    static MessageConversationFragment instance = null;
    Activity activity;
    /**
     * Queue of text parts for one send; index 0 is always the part in flight, and each click
     * empties it first.
     */
    ArrayList<String> messagesToSend;
    ProgressDialog progress;
    AlertDialog multipleMessagesAlert, sendingAlert;
    /**
     * Counts failed delivery reports since the last click, across all parts of that send, not per
     * part.
     */
    int retryCount;
    
    /**
     * @return null if not ready yet
     */
    static MessageConversationFragment instance() {
        return instance;
    }

    public String getSipUri() {
    	return sipUri;
    }
    
	public static MessageConversationFragment newInstance(Bundle args) {
		MessageConversationFragment f = new MessageConversationFragment();
		f.setArguments(args);
		return f;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        
        // The conversion must come before the SIP URI is built, so that both hold the same
        // plus-form number.
        number = getActivity().getIntent().getStringExtra(ARG_NUMBER);
        number = convertNumberToPlusFormat(number);
        sipUri = convertToSipUriWithDomain(number);
        
        progress = new ProgressDialog(getActivity());
        progress.setMessage("Sending message please wait...");

    	getSherlockActivity().getSupportActionBar().setTitle(ContactsUtil.getFirstAndLastNameUsingNumber(context, number));
    	
        // Registers for onMessageReceived; onDestroy removes it again.
        LinphoneManager.addListener(this);
        
        messagesToSend = new ArrayList<String>();
        
        // Retry resends the current head of messagesToSend, which is the part that last failed.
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
        
        // Continue starts sending the already prefixed parts; Cancel leaves them queued until the
        // next click clears them.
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
	public void onResume() {
		super.onResume();
		
		// Mark messages from user as read
	    App.getChatStorage().markAllMessagesFromUserAsMarked(number);
	    LinphoneService.instance().resetMessageNotifCount();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.message_conversation_fragment, null);
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	
		super.onViewCreated(view, savedInstanceState);
		
		adapter = new MessageConversationFragmentAdapter(context);
		adapter.refresh(number);
		
		list.setAdapter(adapter);
		// Together with stack-from-bottom, this keeps the newest message in view whenever the
		// adapter refreshes.
		list.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		list.setStackFromBottom(true);
		
		message.addTextChangedListener(this);
		
		send.setOnClickListener(this);
		
		// Sets the button's first state, since onTextChanged only runs after the field is edited.
		enableOrDisableSendButton();
	}
	
	@Override
	public void onLinphoneChatMessageStateChanged(LinphoneChatMessage msg,
			LinphoneChatMessage.State state) {
		
		// The head is saved only once it is delivered, then removed, so the next sendMessage call
		// sends the following part.
		if (state == LinphoneChatMessage.State.Delivered) {
			App.getChatStorage().saveMessage("", number, messagesToSend.get(0));
			messagesToSend.remove(0);
			
			if (messagesToSend.size() != 0) {
						
				sendMessage(sipUri);
			}
			else {
				// All parts are delivered: the field is cleared and the list reloaded through
				// App.post.
				progress.dismiss();
				
				App.post(new Runnable() {
					
					@Override
					public void run() {
						message.getText().clear();
						
						adapter.refresh(number);
					}
				});
			}
		}
		else if (state == LinphoneChatMessage.State.NotDelivered) {
			
			// After a failure the same head is resent. retryCount goes 1 to 4 with a resend each
			// time; on the fifth failure it reaches 5 and the send stops with a toast.
			retryCount++;
			
			//try to send
			Log.d("Failed to send: " + messagesToSend.get(0));
			Log.d("RetryCount: " + retryCount);
			
			if (retryCount < 5) {
				sendMessage(sipUri);
			}
			else {
				progress.dismiss();

				App.post(new Runnable() {
					
					@Override
					public void run() {
						
						Toast.makeText(getActivity(), "Failed to send message", Toast.LENGTH_LONG).show();
						
					}
				});
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		
		System.out.println("hasNetwork->"+MessageComposeActivity.hasNetwork);
        // With no network a dialog is shown and nothing is queued or sent.
        if (!MessageComposeActivity.hasNetwork){
        	final AlertDialog ad = new AlertDialog.Builder(getActivity())
			.setPositiveButton("Ok",new  DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.setTitle("Sending fail").setCancelable(false).create();
			ad.setMessage("There seems to be no internet connection. " +
			"Are you sure you are connected to the internet?");
        	ad.show();
			
        }else{
        
        	// Each click starts a fresh batch and a fresh failure count.
        	messagesToSend.clear();
			
			retryCount = 0;
			
			String messageString = message.getText().toString();
			
			// The check uses the raw intent extra, not the plus-form number. Only numbers that
			// fail it are split.
			if (!App.isYoNumber(getActivity().getIntent().getStringExtra(ARG_NUMBER))) {
				
				int cutoffLength = 154;
				int lastIndexOfSpace = 0;
				
				// Example with a 200-character text: the first 154 characters are taken; if their
				// last space is at index 150, the part is characters 0 to 149 and the loop goes on
				// with the 50 characters left. Without a space after index 0, a full 154-character
				// part is cut.
				while (messageString.length() > cutoffLength) {
					
					String messagePart = messageString.substring(0, cutoffLength);
					
					lastIndexOfSpace = messagePart.lastIndexOf(" ");
					
					if (lastIndexOfSpace > 0) {
						messagePart = messageString.substring(0, lastIndexOfSpace);
					}
					
					// The remainder starts at the part's length, so the space the cut was made at
					// begins the next part.
					messageString = messageString.substring(messagePart.length(), messageString.length());
					
					messagesToSend.add(messagePart);
				}
				
			}
			
			// The rest after splitting, or the whole text when it was not split, is always the
			// last entry.
			messagesToSend.add(messageString);
			
			if (messagesToSend.size() > 1) {
				
				// Insert prefix to messages
				int length = messagesToSend.size();
				
				for (int x = 0; x < length; x++) {
					
					// With three parts they become "(1/3)…", "(2/3)…" and "(3/3)…".
					messagesToSend.set(x, "(" + (x + 1) + "/" + length + ")" + messagesToSend.get(x));
					Log.d("Messages To Send: " + messagesToSend.get(x));
				}
				
				multipleMessagesAlert.setMessage("Your message will be sent in " + messagesToSend.size() + " parts. Additional charges may apply. Please confirm.");
				multipleMessagesAlert.show();
				
			} else {
				
				// A single part is sent at once with no confirmation.
				sendMessage(sipUri);
				
				progress.show();
			}
        }
	}

    @Override
    public void onDestroy(){
        instance = null;
        
        super.onDestroy();
        
        LinphoneManager.removeListener(this);
    }
	
	@Override
	public void onMessageReceived(LinphoneAddress from, LinphoneChatMessage message, int id) {
		
	    App.post(new Runnable() {
			@Override
			public void run() {
				
	    		adapter.refresh(number);	    		
			}
		});
	    
	    // Marked read by id only when it is of this conversation, which this open screen shows.
	    if (convertNumberToPlusFormat(from.getUserName()).equals(number)) {
	    	App.getChatStorage().markMessageAsRead(id);
	    }
	}
	
	/**
	 * Utility functions
	 * */
	
	private String convertNumberToPlusFormat(String numberString) {
		
		// A leading 0 is replaced, so "0123" becomes "+63123"; text starting with "817" gets the
		// prefix added in front; anything else is returned as is.
		if (numberString.startsWith("0")) {
			
			numberString = "+63" + numberString.substring(1);
		}
		else if (numberString.startsWith("817")) {
			
			numberString = "+63" + numberString;
		}
		
		return numberString;
	}
	
	private String convertToSipUriWithDomain(String numberString) {
		
		return "sip:" + numberString + "@voip.example";
	}
	
	private void sendMessage(String sipUri) {
		
	    // If the manager is gone or createChatRoom returns null, the send ends here with a toast
	    // and no delivery report follows.
	    LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
	    LinphoneChatRoom chatRoom = null;
	    if (lc != null) {
	    	chatRoom = lc.createChatRoom(sipUri);
	    }
	    
	    if (chatRoom == null) {
	    	// No SIP core to send with: the send fails at once.
	    	progress.dismiss();
	    	toast("Failed to send message");
	    	return;
	    }
	    
	    Log.d("Sending message: " + messagesToSend.get(0));
	    Log.d("Message length: " + messagesToSend.get(0).length());
	    
	    // This fragment is the state listener, so delivery reports come back to
	    // onLinphoneChatMessageStateChanged.
	    chatRoom.sendMessage(chatRoom.createLinphoneChatMessage(messagesToSend.get(0)), MessageConversationFragment.this);
	    
	    progress.show();
	}
	
	private void enableOrDisableSendButton() {
	
		// An empty field makes the button unclickable, and onTextChanged re-checks this after
		// every edit.
		if (message.getText().length() == 0) {
			send.setClickable(false);
		} else {
			send.setClickable(true);
		}
	}

	/*
	 * TextWatcher
	 * */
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
