/*
 * Stand-in for the SIP library's chat room: sends text messages to one peer through its core.
 */
package org.linphone.core;

public class LinphoneChatRoom {
	private final LinphoneCore core;
	private final LinphoneAddress peer;

	LinphoneChatRoom(LinphoneCore core, LinphoneAddress peer) {
		this.core = core;
		this.peer = peer;
	}

	public LinphoneChatMessage createLinphoneChatMessage(String message) {
		return new LinphoneChatMessage(message);
	}

	/**
	 * Sends without hearing the outcome.
	 */
	public void sendMessage(String message) {
		core.send(peer, new LinphoneChatMessage(message), null);
	}

	/**
	 * Sends; the listener hears Delivered or NotDelivered from the main looper.
	 */
	public void sendMessage(LinphoneChatMessage message, LinphoneChatMessage.StateListener listener) {
		core.send(peer, message, listener);
	}
}
