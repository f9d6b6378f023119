package com.velmevan.appupdate;

import android.content.DialogInterface;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final int action;

    public DialogButtonListener(int action) {
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Action 0 goes to AppUpdate's cancel handler. Every other action closes the dialog.
        switch (action) {
            case 0 -> AppUpdate.onDialogCancelled(dialog, which);
            default -> dialog.dismiss();
        }
    }
}
