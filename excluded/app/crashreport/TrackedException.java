/*
 * Carries a message, an optional cause and optional Bundle extras into
 * CrashHandler.trackException; `report` wraps them and hands them to the shared handler.
 */
package app.crashreport;

import android.os.Bundle;

public final class TrackedException extends Exception {
    private final Bundle extras;
    private final String message;
    public static final int kind = 0;

    public TrackedException(String str, Exception exc) {
        super(str, exc);
        this.message = str;
        this.extras = null;
    }

    public final String getMessageText() {
        return this.message;
    }

    public final Bundle getExtras() {
        return this.extras;
    }

    public static void report(String str, Exception exc) {
        CrashHandler.instance.trackException(new TrackedException(str, exc));
    }

    /**
     * Has no cause, so trackException sends a null stack trace.
     */
    public TrackedException(Bundle bundle, String str) {
        super(str, null);
        this.message = str;
        this.extras = bundle;
    }
}
