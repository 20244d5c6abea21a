/*
 * Stand-in for the SIP library's address: a parsed "sip:user@domain" URI.
 */
package org.linphone.core;

public class LinphoneAddress {
	private final String uri;
	private final String userName;

	/**
	 * @param uri "sip:user@domain"; without "sip:" or "@" the whole text is the user name
	 */
	public LinphoneAddress(String uri) {
		this.uri = uri;
		String s = uri.startsWith("sip:") ? uri.substring(4) : uri;
		int at = s.indexOf('@');
		userName = at < 0 ? s : s.substring(0, at);
	}

	public String asStringUriOnly() {
		return uri;
	}

	public String getUserName() {
		return userName;
	}

	@Override
	public String toString() {
		return uri;
	}
}
