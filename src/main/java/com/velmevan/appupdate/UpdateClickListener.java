/*
 * Forwards a dialog button click to AppUpdate.onUpdateClicked along with the activity, URL and
 * update info stored at construction, so the handler acts on the update this dialog was built for.
 */
package com.velmevan.appupdate;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

public final class UpdateClickListener implements DialogInterface.OnClickListener {

    public final AppCompatActivity activity;
    public final String url;
    public final AppUpdateInfo updateInfo;

    public UpdateClickListener(AppCompatActivity activity, String url, AppUpdateInfo updateInfo) {
        this.activity = activity;
        this.url = url;
        this.updateInfo = updateInfo;
    }

    @Override
    public final void onClick(DialogInterface d, int i) {
        AppUpdate.onUpdateClicked(this.activity, this.url, this.updateInfo, d, i);
    }

}
