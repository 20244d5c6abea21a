/*
 * Part of the SIP library stand-in: the far side (operator's SIP server and the other party) that
 * tests and tries control. Incoming calls, incoming messages and remote hang-ups reach the running
 * core from the main looper; refusals apply to the next registration, message or call only. It also
 * records what the app sent.
 */
package org.linphone.core;

import java.util.ArrayList;
import java.util.List;

public final class FarSide {
	/** Domain of addresses built from a bare number. */
	public static final String DOMAIN = "sip-domain.example";

	static String nextRegistrationRefusal;
	static String nextMessageRefusal;
	static String nextCallFailure;
	static final List<String> sentMessages = new ArrayList<String>();
	static String lastMessageTo;
	static String lastDialled;
	static final StringBuilder dtmf = new StringBuilder();
	static OnlineStatus presence;
	static String presenceContact;

	private FarSide() {
	}

	/**
	 * An incoming call (IncomingReceived) from a number ("09171234567") or a "sip:user@host" address.
	 */
	public static void ringFrom(String number) {
		final LinphoneCore lc = running();
		final LinphoneAddress from = address(number);
		lc.post(() -> lc.incomingCall(from));
	}

	/**
	 * An incoming chat message, e.g. the balance reply
	 * sendMessageFrom("sip:GLOBE@sip-domain.example", "Your balance as of 01/02 is P12.50 as of today").
	 */
	public static void sendMessageFrom(String address, final String text) {
		final LinphoneCore lc = running();
		final LinphoneAddress from = address(address);
		lc.post(() -> lc.incomingMessage(from, text));
	}

	/**
	 * The far side ends the current call (CallEnd).
	 */
	public static void hangUp() {
		final LinphoneCore lc = running();
		lc.post(lc::remoteHangUp);
	}

	/** The next registration fails with this reason, e.g. "Forbidden". */
	public static void refuseNextRegistration(String reason) {
		nextRegistrationRefusal = reason;
	}

	/** The next sent message is NotDelivered. */
	public static void refuseNextMessage(String reason) {
		nextMessageRefusal = reason;
	}

	/** The next outgoing call goes to Error with this reason, e.g. "Forbidden". */
	public static void failNextCall(String reason) {
		nextCallFailure = reason;
	}

	/** Texts of every message the app sent (refused ones too), oldest first. */
	public static List<String> sentMessages() {
		return new ArrayList<String>(sentMessages);
	}

	/** Text of the last message sent, or null. */
	public static String lastSentMessage() {
		return sentMessages.isEmpty() ? null : sentMessages.get(sentMessages.size() - 1);
	}

	/** Address the last message went to, e.g. "sip:222@webcall.example". */
	public static String lastMessageTo() {
		return lastMessageTo;
	}

	/** URI of the last outgoing call. */
	public static String lastDialled() {
		return lastDialled;
	}

	/** DTMF digits sent so far, in order. */
	public static String dtmfSent() {
		return dtmf.toString();
	}

	/** Last published presence, or null. */
	public static OnlineStatus presence() {
		return presence;
	}

	/** Contact published with the last presence (the forward target with StatusMoved). */
	public static String presenceContact() {
		return presenceContact;
	}

	/** Forgets refusals and records. */
	public static void reset() {
		nextRegistrationRefusal = nextMessageRefusal = nextCallFailure = null;
		sentMessages.clear();
		lastMessageTo = lastDialled = presenceContact = null;
		dtmf.setLength(0);
		presence = null;
	}

	private static LinphoneCore running() {
		if (LinphoneCore.current == null) throw new IllegalStateException("No SIP core is running (start LinphoneService first)");
		return LinphoneCore.current;
	}

	private static LinphoneAddress address(String s) {
		if (s.indexOf('@') < 0) return new LinphoneAddress("sip:" + s + "@" + DOMAIN);
		return new LinphoneAddress(s.startsWith("sip:") ? s : "sip:" + s);
	}
}
