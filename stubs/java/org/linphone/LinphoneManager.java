/*
 * Stand-in for the SIP library's LinphoneManager: owns the core (see org.linphone.core.LinphoneCore,
 * an in-process stand-in that opens no connection), registers the account the login stored, and
 * hands every core event to the registered listeners of the matching kind. An incoming chat
 * message is first saved in the signed-in user's ChatStorage.
 */
package org.linphone;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import com.elbevio.globe.muztah.App;
import com.globetel.yo.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.linphone.LinphoneSimpleListener.LinphoneOnCallStateChangedListener;
import org.linphone.LinphoneSimpleListener.LinphoneOnMessageReceivedListener;
import org.linphone.LinphoneSimpleListener.LinphoneOnRegistrationStateChangedListener;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneProxyConfig;

public class LinphoneManager implements LinphoneCore.Listener {
	private static LinphoneManager instance;
	/**
	 * Static, so listeners added before the manager exists hear its events too.
	 */
	private static final List<LinphoneSimpleListener> listeners = new CopyOnWriteArrayList<LinphoneSimpleListener>();

	private final Context context;
	private final LinphoneCore lc;

	private LinphoneManager(Context context) {
		this.context = context;
		lc = new LinphoneCore(this);
	}

	/**
	 * Made by LinphoneService.onCreate; registers the stored account, if there is one.
	 */
	public static synchronized LinphoneManager createAndStart(Context context) {
		instance = new LinphoneManager(context);
		if (instance.pref(R.string.pref_username_key) != null) instance.initFromConf();
		return instance;
	}

	/**
	 * Made by LinphoneService.onDestroy; the listeners go with the manager.
	 */
	public static synchronized void destroy() {
		listeners.clear();
		if (instance == null) return;
		instance.lc.destroy();
		instance = null;
	}

	public static synchronized LinphoneManager getInstance() {
		if (instance == null) throw new RuntimeException("LinphoneManager should be created before it is accessed");
		return instance;
	}

	public static LinphoneCore getLc() {
		return getInstance().lc;
	}

	public static synchronized LinphoneCore getLcIfManagerNotDestroyedOrNull() {
		return instance == null ? null : instance.lc;
	}

	public static synchronized boolean isInstanciated() {
		return instance != null;
	}

	public static void addListener(LinphoneSimpleListener listener) {
		if (!listeners.contains(listener)) listeners.add(listener);
	}

	public static void removeListener(LinphoneSimpleListener listener) {
		listeners.remove(listener);
	}

	/** No proximity sensor here. */
	public static void startProximitySensorForActivity(Activity activity) {
	}

	/** No proximity sensor here. */
	public static void stopProximitySensorForActivity(Activity activity) {
	}

	/** The stand-in core has no codecs to set up. */
	public void initializePayloads() {
	}

	/**
	 * Registers the account LoginFragment.saveCreatedAccount wrote into the default preferences:
	 * the default proxy config is set at once, the registration result follows (see
	 * LinphoneCore.setDefaultProxyConfig). Does nothing without a stored user name.
	 */
	public void initFromConf() {
		String username = pref(R.string.pref_username_key);
		if (username == null) return;
		lc.setDefaultProxyConfig(new LinphoneProxyConfig("sip:" + username + "@" + pref(R.string.pref_domain_key), pref(R.string.pref_proxy_key)));
	}

	public void newOutgoingCall(String uri) {
		lc.invite(uri);
	}

	public boolean isAutoAcceptCamera() {
		// Always false in this stub, whereas Linphone reads this choice from a preference.
		return false;
	}

	public void acceptCallWithParams(LinphoneCall call, LinphoneCallParams params) {
		lc.acceptCallWithParams(call, params);
	}

	@Override
	public void registrationState(LinphoneCore.RegistrationState state, String message) {
		for (LinphoneSimpleListener l : listeners) {
			if (l instanceof LinphoneOnRegistrationStateChangedListener) ((LinphoneOnRegistrationStateChangedListener) l).onRegistrationStateChanged(state, message);
		}
	}

	@Override
	public void callState(LinphoneCall call, LinphoneCall.State state, String message) {
		for (LinphoneSimpleListener l : listeners) {
			if (l instanceof LinphoneOnCallStateChangedListener) ((LinphoneOnCallStateChangedListener) l).onCallStateChanged(call, state, message);
		}
	}

	/**
	 * Saves the message in the conversation of the sender's number (the key the conversation
	 * screens use), then hands on its id.
	 */
	@Override
	public void messageReceived(LinphoneAddress from, LinphoneChatMessage message) {
		LinphoneProxyConfig cfg = lc.getDefaultProxyConfig();
		String to = cfg == null ? "" : new LinphoneAddress(cfg.getIdentity()).getUserName();
		int id = App.getChatStorage().saveMessage(conversationKey(from.getUserName()), to, message.getMessage());
		for (LinphoneSimpleListener l : listeners) {
			if (l instanceof LinphoneOnMessageReceivedListener) ((LinphoneOnMessageReceivedListener) l).onMessageReceived(from, message, id);
		}
	}

	/**
	 * The plus form MessageConversationFragment keys a conversation by: "0917..." and "817..." get
	 * +63; anything else (e.g. "+63917...", "GLOBE") stays.
	 */
	private static String conversationKey(String user) {
		if (user.startsWith("0")) return "+63" + user.substring(1);
		if (user.startsWith("817")) return "+63" + user;
		return user;
	}

	private String pref(int key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(key), null);
	}
}
