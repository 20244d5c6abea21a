/*
 * Stand-in for the SIP library's LinphoneService: while it runs, the LinphoneManager (and its
 * core) exists. It counts incoming messages for its unread-message notification, and opens the
 * call screen when a call rings in.
 */
package org.linphone;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneChatMessage;

public class LinphoneService extends Service implements LinphoneSimpleListener.LinphoneOnCallStateChangedListener,
		LinphoneSimpleListener.LinphoneOnMessageReceivedListener {
	/**
	 * Opened with the caller's number under "number" when a call rings in.
	 */
	public static final String INCOMING_CALL_ACTIVITY = "com.elbevio.globe.muztah.CallerScreenActivity";

	private static LinphoneService instance;
	private int messageNotifCount;

	/**
	 * @return true once onCreate has made the manager, until onDestroy
	 */
	public static boolean isReady() {
		return instance != null && LinphoneManager.isInstanciated();
	}

	/**
	 * @return the running service, or null
	 */
	public static LinphoneService instance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LinphoneManager.createAndStart(this);
		LinphoneManager.addListener(this);
		instance = this;
	}

	@Override
	public void onDestroy() {
		instance = null;
		LinphoneManager.removeListener(this);
		LinphoneManager.destroy();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void resetMessageNotifCount() {
		messageNotifCount = 0;
	}

	/**
	 * @return incoming messages since the last reset
	 */
	public int getMessageNotifCount() {
		return messageNotifCount;
	}

	@Override
	public void onMessageReceived(LinphoneAddress from, LinphoneChatMessage message, int id) {
		messageNotifCount++;
	}

	@Override
	public void onCallStateChanged(LinphoneCall call, LinphoneCall.State state, String message) {
		if (state == LinphoneCall.State.IncomingReceived) {
			startActivity(new Intent().setClassName(this, INCOMING_CALL_ACTIVITY)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					.putExtra("number", call.getRemoteAddress().getUserName()));
		}
	}
}
