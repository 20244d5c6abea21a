/*
 * Stand-in for the SIP library's call: a direction, the far party's address and the state the core
 * moves it through.
 */
package org.linphone.core;

public class LinphoneCall {
	/**
	 * Call states. Outgoing: OutgoingInit, OutgoingProgress, OutgoingRinging, Connected,
	 * StreamsRunning; incoming: IncomingReceived, then Connected and StreamsRunning once accepted;
	 * both end with CallEnd (or Error) and then CallReleased.
	 */
	public enum State {
		Idle, IncomingReceived, OutgoingInit, OutgoingProgress, OutgoingRinging, Connected,
		StreamsRunning, CallEnd, Error, CallReleased
	}

	final boolean incoming;
	private final LinphoneAddress remoteAddress;
	private final LinphoneCallParams remoteParams = new LinphoneCallParams();
	State state = State.Idle;

	LinphoneCall(boolean incoming, LinphoneAddress remoteAddress) {
		this.incoming = incoming;
		this.remoteAddress = remoteAddress;
	}

	public State getState() {
		return state;
	}

	public LinphoneAddress getRemoteAddress() {
		return remoteAddress;
	}

	/**
	 * @return what the far side offered; the far side here offers audio only
	 */
	public LinphoneCallParams getRemoteParams() {
		return remoteParams;
	}
}
