/*
 * Stand-in for the SIP library's core, with the operator's SIP server played in-process (see
 * FarSide): registrations, calls and chat messages move through their states and no network
 * connection is ever opened. What a local call here causes (placing, answering or ending a call) is
 * reported at once on the calling thread; what the far side answers (registration result, remote
 * answer, message delivery, incoming calls and messages) is posted to the main looper.
 */
package org.linphone.core;

import android.os.Handler;
import android.os.Looper;

import org.linphone.core.LinphoneCall.State;

public class LinphoneCore {
	public enum RegistrationState {
		RegistrationNone, RegistrationProgress, RegistrationOk, RegistrationCleared, RegistrationFailed
	}

	/**
	 * Hears every state change of the core.
	 */
	public interface Listener {
		void registrationState(RegistrationState state, String message);

		void callState(LinphoneCall call, State state, String message);

		void messageReceived(LinphoneAddress from, LinphoneChatMessage message);
	}

	/**
	 * The running core, the one FarSide acts on; null when none runs.
	 */
	static LinphoneCore current;

	private final Listener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean destroyed;
	private LinphoneProxyConfig proxyConfig;
	private LinphoneCall currentCall;

	public LinphoneCore(Listener listener) {
		this.listener = listener;
		current = this;
	}

	/**
	 * Stops the core; far-side outcomes still queued for it are dropped.
	 */
	public void destroy() {
		destroyed = true;
		if (current == this) current = null;
	}

	/**
	 * Runs r on the main looper unless the core has been destroyed by then.
	 */
	void post(final Runnable r) {
		handler.post(() -> {
			if (!destroyed) r.run();
		});
	}

	/**
	 * Makes cfg the account and registers it: RegistrationProgress now, then RegistrationOk (or
	 * RegistrationFailed with the far side's reason) from the main looper.
	 */
	public void setDefaultProxyConfig(final LinphoneProxyConfig cfg) {
		proxyConfig = cfg;
		final String refusal = FarSide.nextRegistrationRefusal;
		FarSide.nextRegistrationRefusal = null;
		listener.registrationState(RegistrationState.RegistrationProgress, "Registration in progress");
		post(() -> {
			if (proxyConfig != cfg) return;
			if (refusal == null) {
				listener.registrationState(RegistrationState.RegistrationOk, "Registration successful");
			} else {
				listener.registrationState(RegistrationState.RegistrationFailed, refusal);
			}
		});
	}

	public LinphoneProxyConfig getDefaultProxyConfig() {
		return proxyConfig;
	}

	/**
	 * Publishes the presence; StatusMoved carries the forward contact.
	 */
	public void setPresenceInfo(int minutesAway, String alternativeContact, OnlineStatus status) {
		// minutesAway is ignored in this stub; the library publishes it along with the status.
		FarSide.presence = status;
		FarSide.presenceContact = alternativeContact;
	}

	public LinphoneCall getCurrentCall() {
		return currentCall;
	}

	public LinphoneCallParams createDefaultCallParameters() {
		return new LinphoneCallParams();
	}

	/**
	 * Places a call (OutgoingInit now). From the main looper the far side then answers it
	 * (OutgoingProgress, OutgoingRinging, Connected, StreamsRunning) or fails it (Error with its
	 * reason, then CallReleased).
	 */
	public LinphoneCall invite(String uri) {
		final LinphoneCall call = new LinphoneCall(false, new LinphoneAddress(uri));
		currentCall = call;
		FarSide.lastDialled = uri;
		final String failure = FarSide.nextCallFailure;
		FarSide.nextCallFailure = null;
		setState(call, State.OutgoingInit, "Starting outgoing call");
		post(() -> {
			if (failure != null) {
				end(call, State.Error, failure);
				return;
			}
			for (State state : new State[] { State.OutgoingProgress, State.OutgoingRinging, State.Connected, State.StreamsRunning }) {
				if (currentCall != call) return;
				setState(call, state, state.name());
			}
		});
		return call;
	}

	/**
	 * Answers a ringing incoming call: Connected, then StreamsRunning, both at once.
	 */
	public void acceptCallWithParams(LinphoneCall call, LinphoneCallParams params) {
		// The params are ignored in this stub, unlike the library, which answers the call with
		// them (video, low bandwidth and so on).
		if (call == null || call != currentCall || call.state != State.IncomingReceived) return;
		setState(call, State.Connected, "Connected");
		setState(call, State.StreamsRunning, "Streams running");
	}

	/**
	 * Ends (or, while it rings, rejects) a call: CallEnd, then CallReleased, both at once.
	 */
	public void terminateCall(LinphoneCall call) {
		if (call == null || call.state == State.CallEnd || call.state == State.Error || call.state == State.CallReleased) return;
		end(call, State.CallEnd, "Call terminated");
	}

	/**
	 * This stub only records the digit for FarSide, even with no call; the library sends it to the
	 * far end of the current call.
	 */
	public void sendDtmf(char number) {
		FarSide.dtmf.append(number);
	}

	public LinphoneChatRoom createChatRoom(String to) {
		return new LinphoneChatRoom(this, new LinphoneAddress(to));
	}

	/**
	 * Hands a message to the far side: InProgress at once, then the outcome (Delivered, or
	 * NotDelivered when refused) from the main looper.
	 */
	void send(LinphoneAddress to, final LinphoneChatMessage message, final LinphoneChatMessage.StateListener stateListener) {
		FarSide.sentMessages.add(message.getMessage());
		FarSide.lastMessageTo = to.asStringUriOnly();
		final String refusal = FarSide.nextMessageRefusal;
		FarSide.nextMessageRefusal = null;
		if (stateListener != null) stateListener.onLinphoneChatMessageStateChanged(message, message.state);
		post(() -> {
			message.state = refusal == null ? LinphoneChatMessage.State.Delivered : LinphoneChatMessage.State.NotDelivered;
			if (stateListener != null) stateListener.onLinphoneChatMessageStateChanged(message, message.state);
		});
	}

	/**
	 * The far side calls in; ignored while another call is going on.
	 */
	void incomingCall(LinphoneAddress from) {
		if (currentCall != null) return;
		LinphoneCall call = new LinphoneCall(true, from);
		currentCall = call;
		setState(call, State.IncomingReceived, "Incoming call");
	}

	/**
	 * The far side hangs up the current call, if any.
	 */
	void remoteHangUp() {
		if (currentCall != null) end(currentCall, State.CallEnd, "Call ended by the far side");
	}

	void incomingMessage(LinphoneAddress from, String text) {
		listener.messageReceived(from, new LinphoneChatMessage(text));
	}

	private void end(LinphoneCall call, State state, String message) {
		if (currentCall == call) currentCall = null;
		setState(call, state, message);
		setState(call, State.CallReleased, "Call released");
	}

	private void setState(LinphoneCall call, State state, String message) {
		call.state = state;
		listener.callState(call, state, message);
	}
}
