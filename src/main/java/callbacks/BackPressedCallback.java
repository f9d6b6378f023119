package callbacks;

import android.app.Activity;

import androidx.activity.OnBackPressedCallback;

/**
 * Back press on the compass screen: closes the screen.
 */
public final class BackPressedCallback extends OnBackPressedCallback {
    public final Activity activity;

    public BackPressedCallback(Activity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        activity.finish();
    }
}
