/*
 * Stand-in for the SIP library's chat message: its text, and the delivery states a sent one goes
 * through.
 */
package org.linphone.core;

public class LinphoneChatMessage {
	public enum State {
		InProgress, Delivered, NotDelivered
	}

	/**
	 * Hears the states of a sent message: InProgress, then Delivered or NotDelivered.
	 */
	public interface StateListener {
		void onLinphoneChatMessageStateChanged(LinphoneChatMessage msg, State state);
	}

	private final String message;
	State state = State.InProgress;

	LinphoneChatMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public State getState() {
		return state;
	}
}
