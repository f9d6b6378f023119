/*
 * Receives broadcasts for the app, but only `kind` 3 does any work. For that kind it writes the
 * battery percentage into `MainActivity`'s label.
 */
package com.velmevan.compasspro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Broadcast receiver of the app; kind 3 is MainActivity's battery receiver.
 */
public final class BatteryReceiver extends BroadcastReceiver {
    public final Object target;
    public final int kind;

    public BatteryReceiver(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other `kind` ignores the broadcast.
        if (kind != 3) return;
        MainActivity activity = (MainActivity) target;
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // The -1 defaults mark missing extras, and `scale` > 0 prevents division by zero.
        if (activity.batteryText != null && level >= 0 && scale > 0) {
            // Integer division truncates: level 37 at scale 50 gives 74.
            activity.batteryText.setText(activity.getString(R.string.battery_format, level * 100 / scale));
        }
    }
}
