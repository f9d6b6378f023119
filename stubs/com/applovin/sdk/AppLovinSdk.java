/* Stand-in for the AppLovin MAX SDK (no served package): a plain local replacement. */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AppLovinSdk {
    public interface SdkInitializationListener { void onSdkInitialized(); }

    private static AppLovinSdk instance;
    public final Context context;
    public String sdkKey;

    private AppLovinSdk(Context context) { this.context = context; }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AppLovinSdk(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * This only stores the key and posts the callback; none of the real SDK's setup happens.
     */
    public void initializeSdk(String key, SdkInitializationListener listener) {
        sdkKey = key;
        new Handler(Looper.getMainLooper()).post(listener::onSdkInitialized);
    }
}
