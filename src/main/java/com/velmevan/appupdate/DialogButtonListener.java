package com.velmevan.appupdate;

import android.content.DialogInterface;

import yads.o90;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final int action;

    public DialogButtonListener(int action) {
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Action 0 goes to AppUpdate's cancel handler. Action 1 and every other value go to two
        // separate handlers.
        switch (action) {
            case 0 -> AppUpdate.onDialogCancelled(dialog, which);
            case 1 -> o90.b(dialog, which);
            default -> o90.a(dialog, which);
        }
    }
}
