package com.elbevio.globe.muztah;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.globetel.yo.R;
import com.google.inject.Inject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectResource;

/**
 * Hosts the dial pad; when the call button is pressed it opens the caller screen for the dialled
 * number.
 */
@ContentView(R.layout.dialpad_activity)
public class DialPadActivity extends BaseActivity implements DialPadFragment.OnCallButtonClickListener {
    @Inject
    Context context;

    @InjectResource(R.bool.isPhone)
    boolean isPhone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private void showCallerScreen(String number) {
        IntentUtil.callNumberViaMuztah(context, number, true);
    }


    @Override
    public void onCallButtonClick(View v, String number) {

        showCallerScreen(number);

    }


}
