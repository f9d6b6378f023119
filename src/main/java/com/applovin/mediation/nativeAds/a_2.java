package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.velmevan.compasspro.R;

/**
 * Click listener of the app; kind 19 is the tap on MainActivity's accuracy label.
 */
public final class a_2 implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public a_2(Object target, int kind) {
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
