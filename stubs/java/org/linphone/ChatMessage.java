/*
 * Stand-in for the SIP library's stored chat message, as ChatStorage.getMessages returns it.
 */
package org.linphone;

public class ChatMessage {
	private final String message;
	private final String timestamp;
	private final boolean incoming;

	public ChatMessage(String message, String timestamp, boolean incoming) {
		this.message = message;
		this.timestamp = timestamp;
		this.incoming = incoming;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * @return the time it was saved, in milliseconds, as text
	 */
	public String getTimestamp() {
		return timestamp;
	}

	public boolean isIncoming() {
		return incoming;
	}
}
