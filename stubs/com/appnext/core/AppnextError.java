/* Stand-in for the AppNext SDK (no served package): a plain local replacement. */
package com.appnext.core;

public class AppnextError {
    private final String errorMessage;
    public AppnextError(String errorMessage) { this.errorMessage = errorMessage; }
    public String getErrorMessage() { return errorMessage; }
}
