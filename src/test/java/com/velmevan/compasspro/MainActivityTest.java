package com.velmevan.compasspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static void addSensor(int type) {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(type));
    }

    // The security check always reports on a live activity; the test waits for its dialog.
    static void awaitSecurityDialog() throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView msg = d.findViewById(android.R.id.message);
                if (msg != null && msg.getText().toString().contains("App Modified (Signature)")) return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("security dialog not shown");
    }

    @Test
    public void startsWithBothSensorsAndShowsCompassViews() throws Exception {
        addSensor(Sensor.TYPE_ACCELEROMETER);
        addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(a.hasSensors);
        assertNotNull(a.findViewById(R.id.tvHeading));
        assertEquals(a.getString(R.string.accuracy_checking), ((TextView) a.findViewById(R.id.tvAccuracy)).getText().toString());
        awaitSecurityDialog();
    }

    @Test
    public void missingMagnetometerShowsCompassRequiredDialog() {
        addSensor(Sensor.TYPE_ACCELEROMETER);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(a.hasSensors);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(a.getString(R.string.compass_required_message),
                ((TextView) d.findViewById(android.R.id.message)).getText().toString());
    }
}
