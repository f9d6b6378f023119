/*
 * Passes a dialog's dismissal to AppUpdate.onDialogDismissed with the update info and activity
 * stored at construction, so the handler knows which update and screen the dialog belonged to.
 */
package com.velmevan.appupdate;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

public final class UpdateDismissListener implements DialogInterface.OnDismissListener {

    public final AppUpdateInfo info;
    public final AppCompatActivity activity;

    public UpdateDismissListener(AppCompatActivity activity, AppUpdateInfo info) {
        this.info = info;
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface d) {
        AppUpdate.onDialogDismissed(info, this.activity, d);
    }
}
