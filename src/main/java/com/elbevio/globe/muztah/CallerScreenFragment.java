/*
 * Drives the in-call screen for both outgoing and incoming calls. onCreate looks at the Linphone
 * core's current call and either places a new outgoing call and logs it, shows an incoming call
 * waiting for an answer, or joins a call already under way. The inCall flag it sets picks the
 * buttons that refreshStates shows. While resumed, the fragment listens for call state changes. A
 * call's first StreamsRunning records the start time and starts a self-reposting timer that fills
 * durationView; CallEnd stores the counted seconds in the call log and closes the activity; errors
 * close it too, with a toast for most messages. Dial-pad keys send DTMF through the core, play a
 * local tone and append to the shown digits.
 */
package com.elbevio.globe.muztah;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.globetel.yo.R;

import org.linphone.LinphoneManager;
import org.linphone.LinphoneSimpleListener;
import org.linphone.LinphoneUtils;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCall.State;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.mediastream.Log;

import roboguice.inject.InjectView;

/**
 * Application Fragment for {@link CallerScreenActivity}. This is the actual
 * screen of a call that is being made, or received.
 */
@SuppressLint("DefaultLocale") 
public class CallerScreenFragment extends BaseFragment implements View.OnClickListener, LinphoneSimpleListener.LinphoneOnCallStateChangedListener {
    public static final String EXTRA_IN_CALL = "inCall";

    @InjectView(R.id.caller_screen_name)                        TextView callerNameView;
    @InjectView(R.id.caller_screen_duration)                    TextView durationView;
    @InjectView(R.id.caller_screen_number)                      TextView callerNumberView;
    @InjectView(R.id.dialpad_number_field)                      TextView numberField;
    @InjectView(R.id.dialpad_button_asterisk)                   TextView asteriskButton;
    @InjectView(R.id.caller_screen_dialpad)                     View dialPadContainer;
    @InjectView(R.id.caller_screen_details_layout)              View detailsContainer;
    @InjectView(R.id.caller_screen_fragment_dialpad_toggle_button) View dialPadToggleButton;
    @InjectView(R.id.caller_screen_fragment_cancel)             TextView cancel;
    @InjectView(R.id.caller_screen_fragment_accept)             View accept;
    @InjectView(R.id.dialpad_button_1)                          View oneButton;
    @InjectView(R.id.dialpad_button_2)                          View twoButton;
    @InjectView(R.id.dialpad_button_3)                          View threeButton;
    @InjectView(R.id.dialpad_button_4)                          View fourButton;
    @InjectView(R.id.dialpad_button_5)                          View fiveButton;
    @InjectView(R.id.dialpad_button_6)                          View sixButton;
    @InjectView(R.id.dialpad_button_7)                          View sevenButton;
    @InjectView(R.id.dialpad_button_8)                          View eightButton;
    @InjectView(R.id.dialpad_button_9)                          View nineButton;
    @InjectView(R.id.dialpad_button_0)                          View zeroButton;
    @InjectView(R.id.dialpad_button_number)                     View numberButton;

    /**
     * Whole seconds since App.currentCallStartMillis, updated by the timer; onPause resets it to
     * 0, and CallEnd writes it as the call-log duration.
     */
    private int secondsInCall;
    /**
     * Serves both as the timer period and as the milliseconds-per-second divisor, so it must stay
     * 1000 for secondsInCall to count seconds.
     */
    private int durationIndicatorRefreshInterval = 1000;
    private String callerName;
    private String callerNumber;
    /**
     * Keys pressed during the call; it starts empty and only grows.
     */
    private String dialledNumber;
    /**
     * Guards refreshStates: injected views may be touched only between onViewCreated and
     * onDestroyView.
     */
    private boolean viewsCreated;
    /**
     * True for an outgoing, already active or answered call; false only while an incoming call
     * waits, which shows Accept and Reject.
     */
    private boolean inCall;

    private Handler handler;
    private ToneGenerator generator;
    /**
     * The call that last started the duration timer, compared by reference in onCallStateChanged.
     */
    private LinphoneCall timedCall;

    private Runnable refreshDurationTimer = new Runnable() {

        @Override
        public void run() {
            // Ends the loop without reposting once the handler or view is gone.
            if (handler == null || durationView == null) return;

            if (secondsInCall == 0) {
            }

            // Recomputed from the stored start time on each tick rather than incremented, so late
            // ticks cause no drift; for example, 65,400 ms elapsed gives 65 seconds.
            long timeInCall = System.currentTimeMillis() - App.currentCallStartMillis;
            secondsInCall = (int)(timeInCall / durationIndicatorRefreshInterval);
            durationView.setText(App.toHMSFormat(secondsInCall));

            // Reposts itself; the loop ends only through removeCallbacks in onPause or the null
            // check above.
            handler.postDelayed(this, durationIndicatorRefreshInterval);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment is kept across configuration changes without a new onCreate, so the
        // outgoing call below is placed only once.
        setRetainInstance(true);

        viewsCreated = false;
        dialledNumber = "";

        // Released in onDestroy.
        generator = new ToneGenerator(AudioManager.STREAM_DTMF, ToneGenerator.MAX_VOLUME);

        // The number comes from the activity intent's "number" extra and is cleaned before the
        // contact-name lookup.
        callerNumber = getActivity().getIntent().getStringExtra("number");
        callerNumber = App.cleanNumber(callerNumber);
        callerName = ContactsUtil.getFirstAndLastNameUsingNumber(getActivity(), callerNumber);

        Log.i("Calling number : " + callerNumber);

        // No call yet: this screen places the outgoing call and creates its call-log row, keeping
        // the row id in App.currentCallId for CallEnd.
        if (LinphoneManager.getLc().getCurrentCall() == null) {
            LinphoneManager.getInstance().newOutgoingCall(App.toSipUriWithWebcall(callerNumber));

            App.currentCallId = App.getChatStorage().saveCallLog("", App.toNumberInPlusFormat(callerNumber), CallLog.Calls.OUTGOING_TYPE);

            inCall = true;
        } else if (LinphoneManager.getLc().getCurrentCall() != null && LinphoneManager.getLc().getCurrentCall().getState().equals(State.IncomingReceived)) {
            inCall = false;
            App.currentCallId = -1;
        } else {
            inCall = true;
        }

        // Created during onCreate on the main thread, so the timer runs there and may update
        // views.
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params on the XML root are not applied.
        return inflater.inflate(R.layout.caller_screen_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewsCreated = true;

        cancel.setOnClickListener(this);
        accept.setOnClickListener(this);
        dialPadToggleButton.setOnClickListener(this);
        zeroButton.setOnClickListener(this);
        oneButton.setOnClickListener(this);
        twoButton.setOnClickListener(this);
        threeButton.setOnClickListener(this);
        fourButton.setOnClickListener(this);
        fiveButton.setOnClickListener(this);
        sixButton.setOnClickListener(this);
        sevenButton.setOnClickListener(this);
        eightButton.setOnClickListener(this);
        nineButton.setOnClickListener(this);
        numberButton.setOnClickListener(this);
        asteriskButton.setOnClickListener(this);
        asteriskButton.setText("*");

        refreshStates();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The views are gone, so later refreshStates calls do nothing.
        viewsCreated = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        generator.release();
    }

    @Override
    public void onResume() {
        super.onResume();

        LinphoneManager.addListener(this);

        LinphoneCall call = LinphoneManager.getLc().getCurrentCall();
        // No current call, for example because it ended while paused: close the screen.
        if (call == null) {
            getActivity().finish();
        } else if (call.getState().equals(State.StreamsRunning)) {
            // Restarts the timer after a pause; the first delay is the start time's millisecond
            // remainder, so a start at ...250 ms waits 250 ms.
            handler.postDelayed(refreshDurationTimer, App.currentCallStartMillis % durationIndicatorRefreshInterval);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // State events are not received while paused; onResume rechecks the current call.
        LinphoneManager.removeListener(this);

        handler.removeCallbacks(refreshDurationTimer);
        // The next tick recomputes this value from the stored start time.
        secondsInCall = 0;
    }

    /**
     * This refreshes the caller name and number, and also the buttons tied to
     * the call.
     */
    private void refreshStates() {
        if (!viewsCreated) return;

        numberField.setText(callerName);
        callerNameView.setText(callerName);
        // The number line is blank when it equals the shown name, so the same text doesn't appear
        // twice.
        callerNumberView.setText(callerNumber.equals(callerName) ? "" : callerNumber);

        if (inCall) {
            inCallMode();
        } else {
            callingMode();
        }
    }

    private void hangUp() {
        // Ends whatever call the core reports as current, then closes the screen without waiting
        // for CallEnd.
        LinphoneCall call = LinphoneManager.getLc().getCurrentCall();
        LinphoneCore lc = LinphoneManager.getLc();
        lc.terminateCall(call);
        
        getActivity().finish();
    }

    private void refreshDialledNumber() {
        numberField.setText(dialledNumber);
    }

    private void appendToDialledNumber(String number) {
        // Each key adds one character; the field, which refreshStates filled with the caller's
        // name, then shows these digits.
        this.dialledNumber += number;
        refreshDialledNumber();
    }

    @Override
    public void onClick(View v) {
        // Every dial-pad key both sends its DTMF and appends the same character to the shown
        // digits.
        switch (v.getId()) {
        case R.id.caller_screen_fragment_accept:
            answer();
            break;
        case R.id.caller_screen_fragment_cancel:
            hangUp();
            break;
        case R.id.caller_screen_fragment_dialpad_toggle_button:
            // The toggle hides itself, so the swap below can happen only once per view.
            dialPadToggleButton.setVisibility(View.GONE);

            // Swaps the two panes: the pad takes the details' visibility, then the details take
            // the opposite. For example, details VISIBLE with pad GONE becomes pad VISIBLE with
            // details GONE.
            dialPadContainer.setVisibility(detailsContainer.getVisibility());
            detailsContainer.setVisibility(dialPadContainer.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            break;
        case R.id.dialpad_button_1:
            sendDTMF("1");
            appendToDialledNumber("1");
            break;
        case R.id.dialpad_button_2:
            sendDTMF("2");
            appendToDialledNumber("2");
            break;
        case R.id.dialpad_button_3:
            sendDTMF("3");
            appendToDialledNumber("3");
            break;
        case R.id.dialpad_button_4:
            sendDTMF("4");
            appendToDialledNumber("4");
            break;
        case R.id.dialpad_button_5:
            sendDTMF("5");
            appendToDialledNumber("5");
            break;
        case R.id.dialpad_button_6:
            sendDTMF("6");
            appendToDialledNumber("6");
            break;
        case R.id.dialpad_button_7:
            sendDTMF("7");
            appendToDialledNumber("7");
            break;
        case R.id.dialpad_button_8:
            sendDTMF("8");
            appendToDialledNumber("8");
            break;
        case R.id.dialpad_button_9:
            sendDTMF("9");
            appendToDialledNumber("9");
            break;
        case R.id.dialpad_button_asterisk:
            sendDTMF("*");
            appendToDialledNumber("*");
            break;
        case R.id.dialpad_button_0:
            sendDTMF("0");
            appendToDialledNumber("0");
            break;
        case R.id.dialpad_button_number:
            sendDTMF("#");
            appendToDialledNumber("#");
            break;
        }
    }

    /**
     * Observing events for suddenly getting cancelled in a call
     */
    @Override
    @SuppressLint("DefaultLocale") 
    public void onCallStateChanged(LinphoneCall call, State state, String message) {
        elog("CALL STATE: " + state.toString());
        
        if (state.equals(State.CallEnd)) {
            // Only a call this app placed has a call-log row (App.currentCallId); -1 means none,
            // e.g. for an incoming call, so no older row is overwritten.
            if (App.currentCallId != -1) {
                App.getChatStorage().setCallLogDuration(App.currentCallId, secondsInCall);
                App.currentCallId = -1;
            }
            getActivity().finish();
        } else if (state.equals(State.StreamsRunning) && call != timedCall) {
            // Only the call's first StreamsRunning starts the count; a later one (after an update)
            // keeps it and the timer already running.
            timedCall = call;
            // The start time is kept in App, where both the timer and onResume read it.
            App.currentCallStartMillis = System.currentTimeMillis();
            handler.post(refreshDurationTimer);
        }
        
        // Checked apart from the chain above. Error always closes the screen, with a toast unless
        // the message mentions a server internal error.
        if (state.equals(State.Error)) {
            if (message.toLowerCase().contains("server internal error")) {
                getActivity().finish();
            } else {
                // A "forbidden" message gets its own text, and any other error gets a generic
                // retry prompt; both checks ignore case.
                String s = message.toLowerCase().contains("forbidden") ? 
                        "Account is logged in on a different device." :
                        "Please Try Again.";
                App.safeToast(getActivity(), s);
                getActivity().finish();
            }
        }
    }

    private void sendDTMF(String number) {
        // Only the first character is sent.
        sendDTMF(number.charAt(0));
    }

    /**
     * Sends the key into the call through the core and plays the matching tone locally for 200 ms;
     * characters other than 0-9, # and * are still sent but play no tone.
     */
    private void sendDTMF(char number) {
        int duration = 200; // 200 ms
        LinphoneManager.getLcIfManagerNotDestroyedOrNull().sendDtmf(number);

        if (number == '0') {
            generator.startTone(ToneGenerator.TONE_DTMF_0, duration);
        } else if (number == '1') {
            generator.startTone(ToneGenerator.TONE_DTMF_1, duration);
        } else if (number == '2') {
                generator.startTone(ToneGenerator.TONE_DTMF_2, duration);
        } else if (number == '3') {
                generator.startTone(ToneGenerator.TONE_DTMF_3, duration);
        } else if (number == '4') {
                generator.startTone(ToneGenerator.TONE_DTMF_4, duration);
        } else if (number == '5') {
                generator.startTone(ToneGenerator.TONE_DTMF_5, duration);
        } else if (number == '6') {
                generator.startTone(ToneGenerator.TONE_DTMF_6, duration);
        } else if (number == '7') {
                generator.startTone(ToneGenerator.TONE_DTMF_7, duration);
        } else if (number == '8') {
                generator.startTone(ToneGenerator.TONE_DTMF_8, duration);
        } else if (number == '9') {
                generator.startTone(ToneGenerator.TONE_DTMF_9, duration);
        } else if (number == '#') {
                // TONE_DTMF_P is the pound (#) tone and TONE_DTMF_S is the star (*) tone.
                generator.startTone(ToneGenerator.TONE_DTMF_P, duration);
        } else if (number == '*') {
                generator.startTone(ToneGenerator.TONE_DTMF_S, duration);
        }
    }
    
    /**
     * Once a call is active, Accept is hidden and the other button reads Cancel.
     */
    private void inCallMode() {
        accept.setVisibility(View.GONE);
        cancel.setText("Cancel");
    }

    /**
     * An incoming call is waiting: Accept is shown, and Reject hangs up through hangUp.
     */
    private void callingMode() {
        accept.setVisibility(View.VISIBLE);
        cancel.setText("Reject");
    }
    
    private void answer() {
        LinphoneCallParams params = LinphoneManager.getLc().createDefaultCallParameters();

        // Measured before the call is accepted, then applied to the parameters below.
        boolean isLowBandwidthConnection = !LinphoneUtils.isHightBandwidthConnection(getActivity());

        // Video is only accepted when the caller offers it and the camera is auto-accepted.
        LinphoneCall call = LinphoneManager.getLc().getCurrentCall();
        if (call != null && call.getRemoteParams() != null && call.getRemoteParams().getVideoEnabled()
                && LinphoneManager.isInstanciated() && LinphoneManager.getInstance().isAutoAcceptCamera()) {
            params.setVideoEnabled(true);
        } else {
            params.setVideoEnabled(false);
        }

        // The UI switches to in-call mode before the accept request is issued.
        inCall = true;
        refreshStates();
        
        if (isLowBandwidthConnection) {
            params.enableLowBandwidth(true);
            Log.d("Low bandwidth enabled in call params");
        }

        // Accepts the current call with the parameters built above.
        LinphoneManager.getInstance().acceptCallWithParams(call, params);        
    }
}
