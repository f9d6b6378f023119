package com.velmevan.compasspro;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * Click listener of the app; kind 19 is the tap on MainActivity's accuracy label.
 */
public final class CalibrationHintListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public CalibrationHintListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (kind == 19) {
            Toast.makeText((Context) target, R.string.calibration_hint, Toast.LENGTH_LONG).show();
        }
    }
}
