/*
 * Runs SIPWrapper.init() on the IntentService worker thread for each delivered intent, one at a
 * time, off the main thread.
 */
package com.elbevio.globe.muztah;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

public class DataHandlerService extends IntentService {
    public DataHandlerService() {
        super("sipservice");
        Log.v("DatahandlerService", "created sip service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.v("DatahandlerService", "Starting SIP Service");
        SIPWrapper.init();
    }
}
