/* Stand-in for the AppLovin MAX SDK (no served package): a plain local replacement. */
package com.applovin.mediation.adapter;

import com.applovin.mediation.MaxError;

public class MaxAdapterError extends MaxError {
    public static final MaxAdapterError INTERNAL_ERROR = new MaxAdapterError(-5209, "Internal error");
    public static final MaxAdapterError NO_CONNECTION = new MaxAdapterError(-5207, "No connection");
    public static final MaxAdapterError NO_FILL = new MaxAdapterError(204, "No fill");
    public static final MaxAdapterError INVALID_CONFIGURATION = new MaxAdapterError(-5202, "Invalid configuration");
    public static final MaxAdapterError AD_NOT_READY = new MaxAdapterError(-5205, "Ad not ready");
    public MaxAdapterError(int code, String message) { super(code, message); }
}
