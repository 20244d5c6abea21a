/*
 * Dial pad screen that keeps the typed number in dialledNumber. Key presses append to it, and
 * refreshDialledNumber copies it to numberField and shows the first stored phone number starting
 * with it as a tappable suggestion. The call button refuses the user's own number, then hands the
 * number to the hosting activity's OnCallButtonClickListener or, without one, starts
 * CallerScreenActivity. The fragment is registered with LinphoneManager from attach to detach and
 * clears the number when a call connects. It is retained across configuration changes, so the
 * typed number survives rotation.
 */
package com.elbevio.globe.muztah;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.globetel.yo.R;

import org.holoeverywhere.widget.Toast;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneSimpleListener;
import org.linphone.core.LinphoneCall;

import roboguice.inject.InjectView;

public class DialPadFragment extends BaseFragment implements View.OnClickListener, LinphoneSimpleListener.LinphoneOnCallStateChangedListener {


    public interface OnCallButtonClickListener {
        public void onCallButtonClick(View view, String number);
    }

    /**
     * Source of truth for the typed number; each change is followed by refreshDialledNumber so
     * that numberField shows the same text.
     */
    private String dialledNumber;

    /**
     * Set only when the hosting activity implements the interface, as DialPadActivity does.
     * Otherwise it stays null, and the call button starts CallerScreenActivity itself.
     */
    private OnCallButtonClickListener listener;

    @InjectView(R.id.dialpad_number_field)
    TextView numberField;


    @InjectView(R.id.dialpad_number_show)
    TextView dialpadShowNumber;

    @InjectView(R.id.dialpad_button_1)
    View oneButton;
    @InjectView(R.id.dialpad_button_2)
    View twoButton;
    @InjectView(R.id.dialpad_button_3)
    View threeButton;
    @InjectView(R.id.dialpad_button_4)
    View fourButton;
    @InjectView(R.id.dialpad_button_5)
    View fiveButton;
    @InjectView(R.id.dialpad_button_6)
    View sixButton;
    @InjectView(R.id.dialpad_button_7)
    View sevenButton;
    @InjectView(R.id.dialpad_button_8)
    View eightButton;
    @InjectView(R.id.dialpad_button_9)
    View nineButton;
    @InjectView(R.id.dialpad_button_0)
    View zeroButton;

    @InjectView(R.id.dialpad_button_delete)
    View deleteButton;
    @InjectView(R.id.dialpad_button_call)
    View callButton;

    @InjectView(R.id.dialpad_button_asterisk)
    View asteriskButton;
    @InjectView(R.id.dialpad_button_number)
    View numberButton;

    @InjectView(R.id.dialpad_button_search)
    View pickContactButton;

    /**
     * Created in onCreate on the main thread; drives the delete repeat and moves call-state
     * callbacks onto that thread.
     */
    private Handler handler;

    /**
     * switchBetweenAsteriskAndPlusMode and its disabler runnable are never set or posted.
     */
    private boolean switchBetweenAsteriskAndPlusMode = false;
    /**
     * Marks that a long press on zero already appended "+", so the click delivered when the finger
     * lifts appends no "0" and clears the mark instead.
     */
    private boolean islongpress;

    private Runnable switchBetweenAsteriskAndPlusDisabler = new Runnable() {

        @Override
        public void run() {
            switchBetweenAsteriskAndPlusMode = false;
        }
    };

    public static DialPadFragment newInstance() {
        DialPadFragment f = new DialPadFragment();
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnCallButtonClickListener) {
            listener = (OnCallButtonClickListener) activity;
        }
        // Added on every attach and removed in onDetach, so callbacks stop once the fragment
        // leaves its activity.
        LinphoneManager.addListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LinphoneManager.removeListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the instance retained, onCreate runs only once, so the reset below does not wipe
        // the number on rotation.
        setRetainInstance(true);
        dialledNumber = "";
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.dialpad_fragment, null);
        return content;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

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

        callButton.setOnClickListener(this);

        dialpadShowNumber.setOnClickListener(this);

        pickContactButton.setOnClickListener(this);

        // Delete uses a touch listener rather than a click so that holding it repeats; see
        // RepeatListener.
        deleteButton.setOnTouchListener(new RepeatListener());
        zeroButton.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (!islongpress) {
                    appendToDialledNumber("+");
                }
                islongpress = true;
                // Returning false lets the click still fire on release, and islongpress turns that
                // click into a no-op.
                return false;
            }
        });

        refreshDialledNumber();

    }

    private void refreshDialledNumber() {
        numberField.setText(dialledNumber);

        // For a non-empty number, the first phone row whose stored text begins with it becomes the
        // suggestion; "0917" suggests "09171234567" if that is stored. The match is on stored
        // text, so a number saved with spaces or dashes stops matching once the typed digits pass
        // a separator. With no match the suggestion stays empty.
        if (!dialledNumber.equals("")) {
            Uri mContactsUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            String mProjection[] = new String[]{
                    ContactsContract.CommonDataKinds.Phone.NUMBER};

            String mSelection = ContactsContract.CommonDataKinds.Phone.NUMBER + " like ?";
            String mSelectionArgs[] = {dialledNumber + "%"};

            Cursor mCursor = getActivity().getContentResolver().query(
                    mContactsUri,
                    mProjection,
                    mSelection,
                    mSelectionArgs,
                    null);
            dialpadShowNumber.setText("");
            mCursor.moveToFirst();
            if (mCursor.isAfterLast() == false) {
                String phoneNumber = mCursor.getString(mCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                dialpadShowNumber.setVisibility(View.VISIBLE);
                dialpadShowNumber.setText(phoneNumber);

            }
            mCursor.close();
        } else {
            dialpadShowNumber.setText("");

        }
    }

    private void appendToDialledNumber(String number) {

        dialledNumber += number;
        refreshDialledNumber();
    }

    private void deleteLastDigit() {
        // Works from the text in numberField, which refreshDialledNumber keeps equal to
        // dialledNumber; on an empty field nothing happens.
        String text = numberField.getText().toString();
        if (text.length() != 0) {
            dialledNumber = text.substring(0, text.length() - 1);
            refreshDialledNumber();
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {

            case R.id.dialpad_button_0:
                if (islongpress) {
                    islongpress = false;
                } else {
                    appendToDialledNumber("0");
                }
                break;
            case R.id.dialpad_button_1:
                appendToDialledNumber("1");
                break;
            case R.id.dialpad_button_2:
                appendToDialledNumber("2");
                break;
            case R.id.dialpad_button_3:
                appendToDialledNumber("3");
                break;
            case R.id.dialpad_button_4:
                appendToDialledNumber("4");
                break;
            case R.id.dialpad_button_5:
                appendToDialledNumber("5");
                break;
            case R.id.dialpad_button_6:
                appendToDialledNumber("6");
                break;
            case R.id.dialpad_button_7:
                appendToDialledNumber("7");
                break;
            case R.id.dialpad_button_8:
                appendToDialledNumber("8");
                break;
            case R.id.dialpad_button_9:
                appendToDialledNumber("9");
                break;
            case R.id.dialpad_button_number:
                appendToDialledNumber("#");
                break;
            case R.id.dialpad_button_asterisk:
                appendToDialledNumber("*");
                break;
            case R.id.dialpad_number_show:
                // Tapping a suggestion replaces the typed number with it, in both the field and
                // dialledNumber.
                if (!dialpadShowNumber.getText().equals("")) {
                    numberField.setText(dialpadShowNumber.getText());
                    dialledNumber = dialpadShowNumber.getText().toString();
                }
                break;
            case R.id.dialpad_button_call:
                // With an empty field the call button does nothing.
                if (numberField.getText().length() != 0) {
                    // The own number is the username preference; its last 10 digits (all of a
                    // shorter one) are compared so that a call to oneself is refused whatever the
                    // prefix. With none stored nothing is refused.
                    String ownNumber = getPrefString(getString(R.string.pref_username_key));
                    int length = ownNumber == null ? 0 : ownNumber.length();
                    ownNumber = length == 0 ? "" : ownNumber.substring(Math.max(0, length - 10), length);

                    if (length != 0 && numberField.getText().toString().endsWith(ownNumber)) {
                        Toast.makeText(getActivity(), "This call is not permitted.", Toast.LENGTH_LONG).show();
                    } else {
                        if (listener != null) {
                            listener.onCallButtonClick(v, dialledNumber);
                        } else {
                            new IntentUtil.IntentBuilder(getActivity(),CallerScreenActivity.class)
                                    .putExtra("number", dialledNumber)
                                    .startActivity();

                        }
                    }
                }
                break;
            case R.id.dialpad_button_delete:
                deleteLastDigit();
                break;
            case R.id.dialpad_button_search:
                IntentUtil.getContactNumber(this);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        Context context = getActivity();
        // Only the request whose code is the ordinal of PICK_CONTACT_MOBILE_NUMBER is handled; a
        // cancelled pick leaves the number unchanged.
        if (requestCode == IntentUtil.REQUEST_CODES.PICK_CONTACT_MOBILE_NUMBER.ordinal()) {

            if (resultCode == Activity.RESULT_OK) {
                //We got back a uri.
                Uri uri = data.getData();
                //now get the mobile phone of the result
                dialledNumber = IntentUtil.getContactNumbersFromUri(context, uri);
                dialledNumber = App.cleanNumber(dialledNumber);
                refreshDialledNumber();
            }
        }
    }

    private String getPrefString(String key) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        // Returns null when the key was never stored, which the call check treats as having no own
        // number.
        return sharedPref.getString(key, null);
    }

    private void switchBetweenAsteriskAndPlus() {
        // Turns a trailing '*' into '+' and any other last character into '*', so "12*" becomes
        // "12+". dialledNumber must be non-empty, or charAt throws.
        if (dialledNumber.charAt(dialledNumber.length() - 1) == '*') {
            dialledNumber = removeLastChar(dialledNumber);
            appendToDialledNumber("+");
        } else {
            dialledNumber = removeLastChar(dialledNumber);
            appendToDialledNumber("*");
        }
    }

    private String removeLastChar(String string) {

        // Cuts by dialledNumber's length, not the argument's, so the result matches removing the
        // last character only when the argument is dialledNumber, as at both call sites.
        return string.substring(0, dialledNumber.length() - 1);
    }

    /**
     * Holding delete removes one digit at once, then one every 150 ms after a 200 ms wait, until
     * the finger lifts or the touch is cancelled.
     */
    private class RepeatListener implements View.OnTouchListener, Runnable {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Clears any pending repeat first, so a fresh press never runs two chains at
                    // once. One digit goes immediately and repeating starts 200 ms later.
                    handler.removeCallbacks(this);
                    deleteLastDigit();
                    handler.postDelayed(this, 200);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    handler.removeCallbacks(this);
                    break;
            }
            // Returning false leaves the event unconsumed for the view's own handling.
            return false;
        }

        @Override
        public void run() {
            deleteLastDigit();
            // Reposts itself, so the chain ends only through removeCallbacks on lift or cancel; on
            // an empty field the repeats change nothing.
            handler.postDelayed(this, 150);
        }
    }

    @Override
    public void onCallStateChanged(LinphoneCall call, LinphoneCall.State state, String message) {
        // Only a connected call clears the number. Posting through handler runs the view update on
        // the main thread, whatever thread the callback arrives on.
        if (state == LinphoneCall.State.Connected) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dialledNumber = "";
                    refreshDialledNumber();
                }
            });
        }
    }

}
