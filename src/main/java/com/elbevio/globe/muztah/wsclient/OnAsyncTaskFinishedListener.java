/*
 * Callback pair through which the wsclient tasks report results on the UI thread.
 */
package com.elbevio.globe.muztah.wsclient;

public interface OnAsyncTaskFinishedListener {
    void onSuccess(String msg);

    void onFailure(String msg);
}
