/*
 * Robolectric tests for MainActivity, covering the compass heading, magnetometer accuracy, battery
 * label, missing-sensor dialog, installer-dependent links, menu entries, back press and system-bar
 * insets. Tests that need a working compass call start. It registers shadow accelerometer and
 * magnetometer sensors, builds the activity and waits for the security dialog that start-up shows,
 * then keeps the controller for tearDown. feed pushes synthetic readings through the shadow
 * SensorManager, and fieldFor derives a magnetic field vector for a chosen azimuth. The static
 * helpers are public, so other test classes can start the activity the same way.
 */
package com.velmevan.compasspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.velmevan.payment.PremiumActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Saved so that tearDown can undo the Locale.setDefault calls made in the locale-dependent
     * link test.
     */
    private final Locale defaultLocale = Locale.getDefault();
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        Locale.setDefault(defaultLocale);
        // controller stays null for tests that never call start; those tests handle any activity
        // they build themselves.
        if (controller != null) controller.pause().stop().destroy();
    }

    /**
     * Adds a sensor of the given type to the application's shadow SensorManager. It must run
     * before the activity is built, since the missing-sensor tests show the activity decides at
     * setup whether both sensors are present.
     */
    public static void addSensor(int type) {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(type));
    }

    // The security check always reports on a live activity; the test waits for its dialog.
    public static void awaitSecurityDialog() throws InterruptedException {
        awaitSecurityDialogs(1);
    }

    /**
     * Polls up to 1000 times, idling the main looper and sleeping 10 ms between rounds, until at
     * least count shown dialogs carry the signature message. The count includes every matching
     * dialog shown so far in the test, so a caller expecting a second report passes 2. Throws
     * AssertionError on timeout.
     */
    public static void awaitSecurityDialogs(int count) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            int shown = 0;
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Dialogs without a standard message view are skipped rather than failing the
                // lookup.
                TextView msg = d.findViewById(android.R.id.message);
                if (msg != null && msg.getText().toString().contains("App Modified (Signature)")) shown++;
            }
            if (shown >= count) return;
            Thread.sleep(10);
        }
        throw new AssertionError("security dialog not shown");
    }

    /** MainActivity with both sensors, after the security check has reported on it. */
    public static ActivityController<MainActivity> startWithBothSensors() throws InterruptedException {
        // Both sensors are needed: with only the accelerometer, the activity reports hasSensors
        // false and shows the compass-required dialog instead.
        addSensor(Sensor.TYPE_ACCELEROMETER);
        addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        ActivityController<MainActivity> started = Robolectric.buildActivity(MainActivity.class).setup();
        // Waiting here means callers get an activity whose security report has already landed, so
        // its dialog cannot appear partway through a test.
        awaitSecurityDialog();
        return started;
    }

    private MainActivity start() throws InterruptedException {
        // Stored in the field so that tearDown destroys it.
        controller = startWithBothSensors();
        return controller.get();
    }

    /** Sends the same accelerometer and magnetometer reading n times. */
    private static void feed(MainActivity a, float[] gravity, float[] field, int n) {
        // Each round sends one accelerometer event and then one magnetometer event; tests use 300
        // rounds to let the smoothed heading settle on the target.
        for (int i = 0; i < n; i++) {
            // The values are cloned so each event gets its own array and shared constants like
            // FLAT are not handed to the listener.
            shadowOf(a.sensorManager).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(a.accelerometer).setValues(gravity.clone()).build());
            shadowOf(a.sensorManager).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(a.magnetometer).setValues(field.clone()).build());
        }
    }

    /**
     * Gravity acts on z only, as for a phone lying flat with the screen up.
     */
    private static final float[] FLAT = {0f, 0f, 9.81f};

    /** Field for a phone lying flat whose top points at the given azimuth. */
    private static float[] fieldFor(double azimuthDegrees) {
        // The horizontal field, of strength 22, is rotated by the azimuth, and a downward
        // component of -40 is added. For 0° this gives (0, 22, -40), with the field along the top
        // edge. For 90° it gives (-22, 0, -40), with the field pointing to the phone's left, as
        // when the top faces east.
        double r = Math.toRadians(azimuthDegrees);
        return new float[]{(float) (-22 * Math.sin(r)), (float) (22 * Math.cos(r)), -40f};
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private Intent selectMenu(MainActivity a, int id) {
        // The menu click must be handled; the returned intent is the next activity started, or
        // null if none was started.
        assertTrue(shadowOf(a).clickMenuItem(id));
        return shadowOf(a).getNextStartedActivity();
    }

    private Links linksFor(String installer) throws InterruptedException {
        // Starts the activity on first use and reuses it afterwards, so every case in a loop
        // queries the same activity with only its install source changed.
        MainActivity a = controller == null ? start() : controller.get();
        // Sets this package's installing package before the menu clicks, which read the links at
        // click time.
        shadowOf(a.getPackageManager()).setInstallSourceInfo(a.getPackageName(), null, installer);
        Intent chooser = selectMenu(a, R.id.menu_share);
        // The share entry starts a chooser, and the real share intent carrying the text is its
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Intent more = selectMenu(a, R.id.menu_more);
        return new Links(share.getStringExtra(Intent.EXTRA_TEXT), more.getDataString());
    }

    /**
     * Holds the share text and the more-apps link for one installer.
     */
    private static final class Links {
        final String shareText, developerLink;

        Links(String shareText, String developerLink) {
            this.shareText = shareText;
            this.developerLink = developerLink;
        }
    }

    // Heading
    @Test
    public void headingFollowsSensorsAndDialTurns() throws Exception {
        MainActivity a = start();
        feed(a, FLAT, fieldFor(90), 300);
        // A 90° azimuth reads as 90°, and the dial turns the opposite way, to -90° within half a
        // degree. No accuracy callback has arrived yet, so the label still shows the checking
        // text.
        assertEquals("90°", text(a, R.id.tvHeading));
        ImageView dial = a.findViewById(R.id.imageViewCompass);
        assertEquals(-90f, dial.getRotation(), 0.5f);
        assertEquals(a.getString(R.string.accuracy_checking), text(a, R.id.tvAccuracy));
    }

    @Test
    public void headingChangeUnderThreeTenthsIsNotRedrawn() throws Exception {
        MainActivity a = start();
        feed(a, FLAT, fieldFor(0), 300);
        ImageView dial = a.findViewById(R.id.imageViewCompass);
        float drawn = dial.getRotation();
        // A single reading towards 20° moves smoothedHeading more than 0.001 away from the drawn
        // heading, yet the dial rotation stays exactly the same, so that small step is below the
        // redraw threshold. 300 more readings do reach 20°.
        feed(a, FLAT, fieldFor(20), 1);
        assertTrue(a.smoothedHeading > -drawn + 0.001f);
        assertEquals(drawn, dial.getRotation(), 0f);
        feed(a, FLAT, fieldFor(20), 300);
        assertEquals("20°", text(a, R.id.tvHeading));
    }

    @Test
    public void headingTakesTheShortWayRoundNorth() throws Exception {
        MainActivity a = start();
        feed(a, FLAT, fieldFor(350), 300);
        assertEquals("350°", text(a, R.id.tvHeading));
        ImageView dial = a.findViewById(R.id.imageViewCompass);
        // Going from 350° to 10° and back, every intermediate heading must stay within about 10°
        // of north, so the smoothing crosses 0° instead of sweeping round through 180°.
        for (int target : new int[]{10, 350}) {
            for (int i = 0; i < 300; i++) {
                feed(a, FLAT, fieldFor(target), 1);
                float heading = -dial.getRotation();
                assertTrue("heading " + heading, heading >= 349.5f || heading <= 10.5f);
            }
            assertEquals(target + "°", text(a, R.id.tvHeading));
        }
    }

    // Magnetometer accuracy
    @Test
    public void magnetometerAccuracySetsLabelColourAndToast() throws Exception {
        MainActivity a = start();
        TextView label = a.findViewById(R.id.tvAccuracy);
        // High gives a green label and Medium gives an orange one, and neither shows a toast.
        a.onAccuracyChanged(a.magnetometer, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        assertEquals("Accuracy: High", label.getText().toString());
        assertEquals(a.getColor(android.R.color.holo_green_dark), label.getCurrentTextColor());
        assertNull(ShadowToast.getLatestToast());

        a.onAccuracyChanged(a.magnetometer, SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM);
        assertEquals("Accuracy: Medium", label.getText().toString());
        assertEquals(a.getColor(android.R.color.holo_orange_dark), label.getCurrentTextColor());
        assertNull(ShadowToast.getLatestToast());

        // Low and Unreliable both map to the Low label in red plus the low-accuracy toast.
        // ShadowToast is reset first, so the toast check sees only this call.
        for (int status : new int[]{SensorManager.SENSOR_STATUS_ACCURACY_LOW, SensorManager.SENSOR_STATUS_UNRELIABLE}) {
            ShadowToast.reset();
            a.onAccuracyChanged(a.magnetometer, status);
            assertEquals("Accuracy: Low", label.getText().toString());
            assertEquals(a.getColor(android.R.color.holo_red_dark), label.getCurrentTextColor());
            assertEquals(a.getString(R.string.accuracy_low_toast), ShadowToast.getTextOfLatestToast());
        }

        ShadowToast.reset();
        // An accuracy change on the accelerometer is ignored: the label keeps its Low text and no
        // toast appears.
        a.onAccuracyChanged(a.accelerometer, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        assertEquals("Accuracy: Low", label.getText().toString());
        assertNull(ShadowToast.getLatestToast());

        // Tapping the label shows the calibration hint.
        label.performClick();
        assertEquals(a.getString(R.string.calibration_hint), ShadowToast.getTextOfLatestToast());
    }

    // Battery
    @Test
    public void batteryBroadcastShowsPercentage() throws Exception {
        MainActivity a = start();
        // Level 45 on a scale of 50 gives 45 * 100 / 50 = 90 percent; idling delivers the
        // broadcast to the activity's receiver.
        a.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Battery: 90%", text(a, R.id.batteryTxt));
    }

    // Compass-required dialog
    @Test
    public void missingSensorShowsCompassRequiredDialogWhoseCloseFinishes() {
        // Only the accelerometer is added, so the activity has no magnetometer.
        addSensor(Sensor.TYPE_ACCELEROMETER);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        assertFalse(a.hasSensors);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The dialog cannot be cancelled; its exit is the positive button, which finishes the
        // activity.
        assertFalse(shadowOf(d).isCancelable());
        assertEquals(a.getString(R.string.compass_required_message),
                ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        // This controller is local, so the test destroys it itself.
        c.pause().stop().destroy();
    }

    @Test
    public void noSensorAtAllShowsCompassRequiredDialog() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(a.hasSensors);
        // Without sensors, the battery label field is never assigned.
        assertNull(a.batteryText);
        assertEquals(a.getString(R.string.compass_required_title), shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    // Share and more-apps links
    @Test
    public void shareAndMoreAppsUsePlayLinks() throws Exception {
        Links l = linksFor("com.android.vending");
        // With the com.android.vending installer, both links point at that store's web pages.
        assertEquals("Try this compass app: https://play.google.com/store/apps/details?id=com.velmevan.compasspro", l.shareText);
        assertEquals("https://play.google.com/store/apps/dev?id=example-play-dev", l.developerLink);
    }

    @Test
    public void storeLinksFollowTheInstaller() throws Exception {
        String prefix = "Try this compass app: ";
        // Each row gives the installer package, the expected share link and the expected more-apps
        // link; an unrecognised installer falls back to the default links. The installer is passed
        // as the assertion message, so a failure names its row.
        String[][] cases = {
                {"com.sec.android.app.samsungapps", "https://galaxystore.samsung.com/detail/com.velmevan.compasspro", "samsungapps://SellerDetail/YOUR_SELLER_ID"},
                {"com.huawei.appmarket", "https://appgallery.huawei.com/app/C000000", "https://example.com/huawei-developer"},
                {"com.amazon.venezia", "https://www.amazon.com/gp/mas/dl/android?p=com.velmevan.compasspro",
                        "https://www.amazon.com/gp/mas/dl/android?p=com.velmevan.compasspro&showAll=1"},
                {"cm.aptoide.pt", "https://example.com/aptoide", "https://example.com/developer"},
                {"ru.vk.store", "https://apps.rustore.ru/app/com.velmevan.compasspro", "https://apps.rustore.ru/developer/example-rustore-dev"},
                {"org.example.unknown", "https://example.com/app", "https://example.com/developer"},
        };
        for (String[] c : cases) {
            Links l = linksFor(c[0]);
            assertEquals(c[0], prefix + c[1], l.shareText);
            assertEquals(c[0], c[2], l.developerLink);
        }
    }

    @Test
    public void oneStoreAppLinkFollowsTheLocale() throws Exception {
        String seller = "https://m.onestore.net/en-us/apps/appsDetail/more?sellerKey=example-seller&prodId=0000000000";
        // The app link depends on the default locale. Korean language wins even with a Taiwan
        // country, and Chinese in Taiwan gets its own host. English in Singapore gets a regional
        // path, and any other locale gets the en-us path. The developer link is the same for all
        // of them.
        Object[][] cases = {
                {new Locale("ko", "TW"), "https://m.onestore.co.kr/v2/ko-kr/app/0000000000"},
                {Locale.TAIWAN, "https://m.enjoystore.com.tw/zh-TW-tw/apps/appsDetail?prodId=0000000000"},
                {new Locale("en", "SG"), "https://m.onestore.net/en-sg/apps/appsDetail?prodId=0000000000"},
                {Locale.GERMANY, "https://m.onestore.net/en-us/apps/appsDetail?prodId=0000000000"},
        };
        for (Object[] c : cases) {
            Locale.setDefault((Locale) c[0]);
            Links l = linksFor("com.onestorecorp.gaa.storeapp");
            assertEquals("Try this compass app: " + c[1], l.shareText);
            assertEquals(seller, l.developerLink);
        }
    }

    // Privacy policy
    @Test
    public void privacyPolicyOpensItsUrl() throws Exception {
        Intent i = selectMenu(start(), R.id.menu_policy);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://example.com/privacy", i.getDataString());
    }

    // About dialog
    @Test
    public void aboutDialogNamesAppVersionAndDeveloper() throws Exception {
        MainActivity a = start();
        shadowOf(a).clickMenuItem(R.id.menu_about);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The name, version and developer appear on separate lines of one message.
        assertEquals("Compass\nVersion 1.0\nDeveloper: Velmevan",
                ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        assertFalse(shadowOf(d).isCancelable());
    }

    // Premium menu entries
    @Test
    public void premiumEntriesHiddenAndOpenPremiumScreen() throws Exception {
        MainActivity a = start();
        // The looper is idled again before the toolbar menu is read, so any pending main-thread
        // work has run.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        assertFalse(toolbar.getMenu().findItem(R.id.menu_premium).isVisible());
        assertFalse(toolbar.getMenu().findItem(R.id.menu_manage_subscription).isVisible());
        assertTrue(toolbar.getMenu().findItem(R.id.menu_share).isVisible());
        // Hidden entries still respond to clickMenuItem, and both of them open PremiumActivity.
        for (int id : new int[]{R.id.menu_premium, R.id.menu_manage_subscription}) {
            assertEquals(PremiumActivity.class.getName(), selectMenu(a, id).getComponent().getClassName());
        }
    }

    // Back press
    @Test
    public void backFinishes() throws Exception {
        MainActivity a = start();
        // Back finishes the activity straight away, with no dialog in between.
        a.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(a.isFinishing());
    }

    // Edge-to-edge insets
    @Test
    public void mainViewPaddedBySystemBars() throws Exception {
        MainActivity a = start();
        // The status bars take 24 at the top and the navigation bars 48 at the bottom; the main
        // view uses these as its top and bottom padding.
        WindowInsetsCompat insets = new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.statusBars(), Insets.of(0, 24, 0, 0))
                .setInsets(WindowInsetsCompat.Type.navigationBars(), Insets.of(0, 0, 0, 48)).build();
        android.view.View main = a.findViewById(R.id.main);
        ViewCompat.dispatchApplyWindowInsets(main, insets);
        assertEquals(24, main.getPaddingTop());
        assertEquals(48, main.getPaddingBottom());
    }
}
