/*
 * Plain holder for a chat message's sender, recipient, text and fromMyself flag, all public and
 * filled by the constructor.
 */
package com.elbevio.globe.muztah;

public class Message {

	public String from;
	public String to;
	public String message;
	public boolean fromMyself;
	public Message(String from, String to, String message, boolean fromMyself) {
		this.from = from;
		this.to = to;
		this.message = message;
		this.fromMyself = fromMyself;
	}

	
	
	
}
