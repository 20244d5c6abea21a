/*
 * Stand-in for the SIP library's listener kinds that LinphoneManager hands core events to.
 */
package org.linphone;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneCore;

public interface LinphoneSimpleListener {

	interface LinphoneOnRegistrationStateChangedListener extends LinphoneSimpleListener {
		void onRegistrationStateChanged(LinphoneCore.RegistrationState state, String message);
	}

	interface LinphoneOnMessageReceivedListener extends LinphoneSimpleListener {
		/**
		 * @param id the message's row id in the signed-in user's ChatStorage (-1 if not stored)
		 */
		void onMessageReceived(LinphoneAddress from, LinphoneChatMessage message, int id);
	}

	interface LinphoneOnCallStateChangedListener extends LinphoneSimpleListener {
		void onCallStateChanged(LinphoneCall call, LinphoneCall.State state, String message);
	}
}
