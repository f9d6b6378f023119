package com.velmevan.security;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Dialog button that closes its target; kind 3 is the compass-required dialog's Close.
 */
public final class CloseButtonListener implements DialogInterface.OnClickListener {
    public final Object target;
    public final int kind;

    public CloseButtonListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 3) {
            ((Activity) target).finish();
        }
    }
}
