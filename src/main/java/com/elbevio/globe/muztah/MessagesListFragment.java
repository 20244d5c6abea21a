package com.elbevio.globe.muztah;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.globetel.yo.R;
import com.google.inject.Inject;

import org.linphone.LinphoneManager;
import org.linphone.LinphoneSimpleListener;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneChatMessage;

import roboguice.inject.InjectView;

/**
 * "Messages" tab: one row per conversation. The list is rebuilt from chat storage on resume and
 * whenever a message arrives; a long press deletes that whole conversation.
 */
public class MessagesListFragment extends BaseFragment implements LinphoneSimpleListener.LinphoneOnMessageReceivedListener, AdapterView.OnItemLongClickListener {

	@Inject
	private Context context;

	@InjectView(R.id.messages_list_fragment_list)
	private ListView list;

	@InjectView(R.id.messages_list_fragment_empty)
	private View empty;

	private MessagesListFragmentAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.messages_list_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		adapter = new MessagesListFragmentAdapter(context);

		list.setAdapter(adapter);
		list.setEmptyView(empty);
		// Rows handle their own tap (opening the conversation); a long press reaches the list
		// when the row is long-clickable.
		list.setOnItemLongClickListener(this);
	}

	/**
	 * Listens for messages only while resumed; the resume refresh covers anything that arrived
	 * meanwhile.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Registered before the refresh, so a message arriving during it still triggers another
		// refresh.
		LinphoneManager.addListener(this);
		adapter.refresh();
	}

	@Override
	public void onPause() {
		// Removed before super.onPause, so no message refresh starts while paused.
		LinphoneManager.removeListener(this);

		super.onPause();
	}

	/**
	 * Deletes the conversation under the pressed row; the adapter reloads the list itself.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter's item is the conversation's number.
		String number = adapter.getItem(position);
		plog("Deleting conversation " + number);
		adapter.deleteConversation(number);
		toast("Conversation deleted");
		// true consumes the long press, so no tap follows it.
		return true;
	}

	/**
	 * May be called off the main thread, so the list is refreshed through App.post.
	 */
	@Override
	public void onMessageReceived(LinphoneAddress from, LinphoneChatMessage message, int id) {
		App.post(new Runnable() {
			@Override
			public void run() {
				if (adapter != null) {
					adapter.refresh();
				}
			}
		});
	}
}
