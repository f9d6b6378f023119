/* Stand-in for the AppLovin MAX SDK (no served package): a plain local replacement. */
package com.applovin.mediation.adapter;

import android.app.Activity;

import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;

public interface MaxAdapter {
    enum InitializationStatus { INITIALIZED_SUCCESS, INITIALIZED_FAILURE }
    interface OnCompletionListener { void onCompletion(InitializationStatus status, String errorMessage); }
    void initialize(MaxAdapterInitializationParameters parameters, Activity activity, OnCompletionListener listener);
    String getSdkVersion();
    String getAdapterVersion();
    void onDestroy();
}
