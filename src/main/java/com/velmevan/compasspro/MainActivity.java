/*
 * Shows a compass. Accelerometer and magnetometer readings are smoothed, turned into a heading
 * through a rotation matrix, and drawn by rotating an image and printing the degrees. onCreate
 * checks that the sensor service and both sensors exist; if any is missing it shows a blocking
 * dialog and stops setup, and hasSensors then keeps onResume and onPause from touching the
 * sensors. Sensor listeners are registered only between onResume and onPause, while the battery
 * receiver is registered in onCreate and released in onDestroy. The options menu shares the app,
 * opens the policy and developer pages, and shows an about box, with store links chosen by the
 * installing app.
 */
package com.velmevan.compasspro;

import util.UrlBuilder;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedDispatcher;
import androidx.activity.SystemBarStyle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.velmevan.ads.AdsManager;
import com.velmevan.ads.BannerAds;
import com.velmevan.payment.VelmevanBilling;
import com.velmevan.payment.PremiumActivity;
import com.velmevan.security.CloseButtonListener;
import com.safedk.android.utils.Logger;

import model.StoreLinks;

import insets.InsetsListener;

import callbacks.BackPressedCallback;

import java.util.Locale;
import java.util.Objects;

public class MainActivity extends AppCompatActivity implements SensorEventListener {

    public static final int ACTION_BAR_ELEVATION = 0;

    /**
     * Heading last drawn; a new heading closer than 0.3 degrees to it is not drawn.
     */
    public float lastHeading = 0f;
    /**
     * Magnetometer accuracy from onAccuracyChanged; -1 means nothing has been reported yet and
     * makes the label show the checking text.
     */
    public int accuracy = -1;
    /**
     * Heading in degrees, kept in [0, 360) and moved 20 percent of the way toward each new
     * azimuth.
     */
    public float smoothedHeading = 0f;
    public SensorManager sensorManager;
    /**
     * Registered in onCreate only after both sensors are found, and unregistered in onDestroy.
     */
    public final BatteryReceiver batteryReceiver = new BatteryReceiver(this, 3);
    public ImageView compassImageView;
    public TextView headingText, batteryText, accuracyText;
    public Sensor accelerometer, magnetometer;
    /**
     * Stored readings, updated in place on each event and passed to getRotationMatrix.
     */
    public float[] accelerometerValues = new float[3];
    public float[] magnetometerValues = new float[3];
    /**
     * True only when the sensor service and both sensors exist; guards registering and
     * unregistering the sensor listeners.
     */
    public boolean hasSensors;

    /**
     * Scratch arrays reused on every event: a 3x3 rotation matrix, and azimuth, pitch and roll in
     * radians.
     */
    public final float[] rotationMatrix = new float[9];
    public final float[] orientationValues = new float[3];

    public long lastUpdateTime;

    // Logs the call, then starts the activity; a null intent is ignored.
    public static void startActivityWithLog(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Both links start as the website links from resources; a known installer replaces one or
     * both, and any other or undetected installer keeps the website links.
     */
    public final StoreLinks resolveStoreLinks() {
        String packageName = getPackageName();
        String installerPackage = null;
        try {
            // From API 30 the installer comes from getInstallSourceInfo; older versions use
            // getInstallerPackageName.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                InstallSourceInfo installSourceInfo = getPackageManager().getInstallSourceInfo(packageName);
                installerPackage = installSourceInfo.getInstallingPackageName();
            } else {
                installerPackage = getPackageManager().getInstallerPackageName(packageName);
            }
        } catch (Exception e) {
            // Any failure leaves installerPackage null, which then leads to the website links.
            Log.w("MainActivity", "Installer detection failed.");
        }

        String appLink = getString(R.string.official_website_app_link);
        String developerLink = getString(R.string.official_website_developer_link);

        // A switch on a null String throws NullPointerException, so null becomes the empty string,
        // which matches no case.
        if (installerPackage == null) installerPackage = "";

        switch (installerPackage) {
            case "com.android.vending", "com.google.android.feedback" -> {
                appLink = UrlBuilder.buildUrl("https://play.google.com/store/apps/details?id=", packageName);
                developerLink = "https://play.google.com/store/apps/dev?id=" + getString(R.string.play_store_developer_id);
            }

            case "com.sec.android.app.samsungapps" -> {
                appLink = UrlBuilder.buildUrl("https://galaxystore.samsung.com/detail/", packageName);
                developerLink = "samsungapps://SellerDetail/" + "YOUR_SELLER_ID";
            }

            case "com.huawei.appmarket" -> {
                appLink = "https://appgallery.huawei.com/app/" + getString(R.string.huawei_app_id);
                developerLink = getString(R.string.huawei_developer_link);
            }

            case "com.amazon.venezia" -> {
                appLink = UrlBuilder.buildUrl("https://www.amazon.com/gp/mas/dl/android?p=", packageName);
                developerLink = UrlBuilder.buildUrlWithSuffix("https://www.amazon.com/gp/mas/dl/android?p=", packageName, "&showAll=1");
            }

            case "com.xiaomi.market", "com.xiaomi.mipicks" -> {
                appLink = UrlBuilder.buildUrl("https://global.app.mi.com/details?id=", packageName);
                developerLink = "https://global.app.mi.com/developer?id=" + getString(R.string.xiaomi_developer_id);
            }

            // Only appLink changes here, so developerLink stays the website one; the Indus and
            // PalmPlay cases below work the same way.
            case "cm.aptoide.pt" -> appLink = getString(R.string.url_aptoide_custom);

            case "com.apkpure.aegon" -> {
                appLink = UrlBuilder.buildUrl("https://apkpure.com/p/", packageName);
                developerLink = getString(R.string.apkpure_developer_link);
            }

            case "com.farsitel.bazaar" -> {
                appLink = UrlBuilder.buildUrl("https://cafebazaar.ir/app/", packageName);
                developerLink = "https://cafebazaar.ir/developer?id=" + getString(R.string.cafebazaar_developer_id);
            }

            case "com.indus.appstore", "com.phonepe.appstore" ->
                    appLink = getString(R.string.indus_app_link);

            case "com.transsnet.store" ->
                    appLink = UrlBuilder.buildUrl("https://www.palmplaystore.com/detail/", packageName);

            case "com.uptodown" -> {
                appLink = getString(R.string.url_uptodown_custom);
                developerLink = getString(R.string.uptodown_developer_link);
            }

            case "com.onestorecorp.gaa.storeapp", "com.skt.skaf.A000Z00040", "com.dti.folderlauncher" -> {
                String productId = getString(R.string.onestore_product_id);
                String sellerKey = getString(R.string.onestore_seller_key);

                // Language is checked before country: ko_TW gives the Korean store, zh_TW the
                // Taiwan page, en_SG the Singapore page, and anything else the en-us page.
                Locale locale = Locale.getDefault();
                String language = locale.getLanguage();
                String country = locale.getCountry();

                if (language.equals("ko")) {
                    appLink = UrlBuilder.buildUrl("https://m.onestore.co.kr/v2/ko-kr/app/", productId);
                } else if (country.equalsIgnoreCase("TW")) {
                    appLink = UrlBuilder.buildUrl("https://m.enjoystore.com.tw/zh-TW-tw/apps/appsDetail?prodId=", productId);
                } else if (country.equalsIgnoreCase("SG")) {
                    appLink = UrlBuilder.buildUrl("https://m.onestore.net/en-sg/apps/appsDetail?prodId=", productId);
                } else {
                    appLink = UrlBuilder.buildUrl("https://m.onestore.net/en-us/apps/appsDetail?prodId=", productId);
                }

                // The developer link is the en-us page whatever the locale.
                developerLink = "https://m.onestore.net/en-us/apps/appsDetail/more?sellerKey=" + sellerKey + "&prodId=" + productId;
            }


            case "ru.vk.store", "com.vk.store", "ru.nashstore.nashstoreapp", "ru.rustore.sdk" -> {
                appLink = UrlBuilder.buildUrl("https://apps.rustore.ru/app/", packageName);
                developerLink = "https://apps.rustore.ru/developer/" + getString(R.string.rustore_developer_id);
            }
        }

        StoreLinks links = new StoreLinks();
        links.appLink = appLink;
        links.developerLink = developerLink;
        return links;
    }

    /**
     * Failures, such as no app that can handle the URL (ActivityNotFoundException), are logged
     * rather than thrown.
     */
    public final void openUrl(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivityWithLog(this, intent);
        } catch (Exception e) {
            Log.e("MainActivity", "URL opening failed", e);
        }
    }

    public final void showCompassRequiredDialog() {

        // Not cancelable, so back presses and outside taps can't close it; only the close button
        // ends it.
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.AlertDialog)
                .setTitle(R.string.compass_required_title)
                .setMessage(R.string.compass_required_message)
                .setPositiveButton(R.string.app_close, new CloseButtonListener(this, 3))
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();

        // getButton is called after show() because the dialog's buttons exist only once it is
        // shown.
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (positiveButton != null) {
            positiveButton.setTextColor(Color.WHITE);
        }
    }

    //============================================
    // Sensor accuracy tracking
    //============================================

    public final void updateAccuracyLabel() {
        // No accuracy report yet, the state right after onCreate.
        if (accuracy == -1) {
            accuracyText.setText(R.string.accuracy_checking);
            return;
        }

        String label;
        int colorRes;

        switch (accuracy) {
            case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
                label = getString(R.string.accuracy_high);
                colorRes = android.R.color.holo_green_dark;
                break;

            case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
                label = getString(R.string.accuracy_medium);
                colorRes = android.R.color.holo_orange_dark;
                break;

            // Covers LOW, UNRELIABLE and any other value, all shown as low in red.
            default:
                label = getString(R.string.accuracy_low);
                colorRes = android.R.color.holo_red_dark;
                break;
        }

        if (accuracyText != null) {
            // accuracy_format takes the chosen label as its one argument.
            accuracyText.setText(getString(R.string.accuracy_format, label));
            accuracyText.setTextColor(getColor(colorRes));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int newAccuracy) {
        // Only magnetometer accuracy is tracked; accelerometer reports are ignored.
        if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            this.accuracy = newAccuracy;
            updateAccuracyLabel();


            // The toast appears on every low or unreliable report, so it can repeat while accuracy
            // stays poor.
            if (newAccuracy == SensorManager.SENSOR_STATUS_UNRELIABLE ||
                    newAccuracy == SensorManager.SENSOR_STATUS_ACCURACY_LOW) {
                Toast.makeText(this, R.string.accuracy_low_toast, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Edge-to-edge with dark transparent bars is set before super.onCreate and setContentView.
        EdgeToEdge.enable(this, SystemBarStyle.dark(Color.TRANSPARENT),
                SystemBarStyle.dark(Color.TRANSPARENT));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), new InsetsListener(5));

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        // Without the sensor service or either sensor, setup stops after the dialog: ads, back
        // handling, views and the battery receiver are not set up, and hasSensors stays false.
        if (sensorManager == null) {
            hasSensors = false;
            showCompassRequiredDialog();
            return;
        }

        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        hasSensors = accelerometer != null && magnetometer != null;

        if (!hasSensors) {
            showCompassRequiredDialog();
            return;
        }

        AdsManager.initialize(this);
        FrameLayout bannerAdLayout = findViewById(R.id.bannerAdLayout);
        BannerAds.showBanner(this, bannerAdLayout);

        OnBackPressedDispatcher dispatcher = getOnBackPressedDispatcher();
        dispatcher.addCallback(this, new BackPressedCallback(this));
        Objects.requireNonNull(getSupportActionBar()).setElevation(ACTION_BAR_ELEVATION);

        accuracyText = findViewById(R.id.tvAccuracy);
        // Shows the checking text until the first accuracy report arrives.
        accuracyText.setText(R.string.accuracy_checking);
        accuracyText.setOnClickListener(new CalibrationHintListener(this, 19));

        compassImageView = findViewById(R.id.imageViewCompass);
        headingText = findViewById(R.id.tvHeading);
        batteryText = findViewById(R.id.batteryTxt);

        // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED so other apps can't
        // send to it; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(batteryReceiver,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(batteryReceiver,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        VelmevanBilling.isLifetime(this);
        // The premium item is hidden once the menu is built; onPrepareOptionsMenu hides it again
        // along with the subscription item.
        MenuItem premiumItem = menu.findItem(R.id.menu_premium);
        if (premiumItem != null) premiumItem.setVisible(false);
        return true;
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        // Runs before each showing of the menu and after invalidateOptionsMenu in onResume, so
        // both items stay hidden.
        MenuItem premiumItem = menu.findItem(R.id.menu_premium);
        MenuItem manageSub = menu.findItem(R.id.menu_manage_subscription);
        if (premiumItem != null) premiumItem.setVisible(false);
        if (manageSub != null) manageSub.setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Both the premium and the subscription item open PremiumActivity.
        if (id == R.id.menu_premium || id == R.id.menu_manage_subscription) {
            startActivityWithLog(this, new Intent(this, PremiumActivity.class));
            return true;
        }

        if (id == R.id.menu_share) {
            try {
                // The shared text is the shareapp string, a space, then the resolved appLink; a
                // chooser lets the user pick the target app.
                StoreLinks links = resolveStoreLinks();
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.shareapp) + " " + links.appLink);

                startActivityWithLog(this, Intent.createChooser(shareIntent, getString(R.string.share_via)));

            } catch (Exception e) {
                Log.e("MainActivity", "Share failed", e);
            }
            return true;
        }

        if (id == R.id.menu_policy) {
            openUrl(getString(R.string.privacy_policy_url));
            return true;
        }

        if (id == R.id.menu_more) {
            // Opens the developer page for the detected installer, or the website developer link.
            StoreLinks links = resolveStoreLinks();
            openUrl(links.developerLink);
            return true;
        }

        if (id == R.id.menu_about) {
            String versionName;
            try {
                // If the package lookup fails, the version is shown as an empty string.
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                versionName = pInfo.versionName;
            } catch (Exception e) {
                Log.e("MainActivity", "Could not get version name", e);
                versionName = "";
            }

            // about_dialog_message takes app name, version and developer name in that order.
            String message = getString(
                    R.string.about_dialog_message,
                    getString(R.string.app_name),
                    versionName,
                    getString(R.string.developer_name)
            );

            // A null OK listener still closes the dialog when OK is tapped.
            AlertDialog dialog = new AlertDialog.Builder(this, R.style.AlertDialog)
                    .setTitle(R.string.menu_about)
                    .setMessage(message)
                    .setIcon(R.mipmap.ic_launcher_round)
                    .setPositiveButton(R.string.ok, null)
                    .setCancelable(false)
                    .show();

            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (positiveButton != null) {
                positiveButton.setTextColor(Color.WHITE);
                positiveButton.setBackgroundColor(Color.TRANSPARENT);
            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Makes onPrepareOptionsMenu run again each time the activity comes back.
        invalidateOptionsMenu();
        if (hasSensors) {
            // Both sensors use game rate; their events reach onSensorChanged until onPause.
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (hasSensors) {
            // Removes this listener from every sensor in one call.
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (batteryReceiver != null) {
            try {
                // The receiver is registered only when sensors exist, so unregistering can throw
                // IllegalArgumentException; it is caught and logged.
                unregisterReceiver(batteryReceiver);
            } catch (Exception e) {
                Log.e("MainActivity", "Receiver not registered", e);
            }
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // The event values are copied, each stored component is replaced in place by
            // UrlBuilder.lowPassStep of the new reading and the stored one with factor 0.05, and
            // the stored array is kept.
            float[] values = event.values.clone();
            float[] previousValues = accelerometerValues;
            if (previousValues != null) {
                for (int i = 0; i < values.length; i++) {
                    float previous = previousValues[i];
                    previousValues[i] = UrlBuilder.lowPassStep(values[i], previous, 0.05f, previous);
                }
                values = previousValues;
            }
            accelerometerValues = values;
        }
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            // Same per-component update for the magnetometer readings.
            float[] values = event.values.clone();
            float[] previousValues = magnetometerValues;
            if (previousValues != null) {
                for (int i = 0; i < values.length; i++) {
                    float previous = previousValues[i];
                    previousValues[i] = UrlBuilder.lowPassStep(values[i], previous, 0.05f, previous);
                }
                values = previousValues;
            }
            magnetometerValues = values;
        }

        // getRotationMatrix returns false when it can't compute a matrix, and then this event
        // changes nothing on screen.
        if (SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerValues, magnetometerValues)) {
            SensorManager.getOrientation(rotationMatrix, orientationValues);

            // Azimuth comes in radians in [-pi, pi]; after conversion negatives are shifted, so
            // -90 becomes 270.
            float azimuth = (float) Math.toDegrees(orientationValues[0]);
            if (azimuth < 0) azimuth += 360.0f;

            // Delta is wrapped into [-180, 180] so smoothing turns the short way: smoothed 350 and
            // azimuth 10 give -340, wrapped to 20.
            float delta = azimuth - smoothedHeading;
            if (delta > 180f) delta -= 360f;
            if (delta < -180f) delta += 360f;

            float alpha = 0.2f;
            // With alpha 0.2 that example gives 354; from 358 with delta 12 the sum is 360.4 and
            // the modulo makes it 0.4; from 2 with delta -36 it is -5.2, and adding 360 first
            // makes it 354.8.
            smoothedHeading = smoothedHeading + alpha * delta;
            smoothedHeading = (smoothedHeading + 360) % 360;

            // Changes under 0.3 degrees skip all drawing, including the accuracy label.
            if (Math.abs(smoothedHeading - lastHeading) < 0.3f) return;
            lastHeading = smoothedHeading;

            // The image turns opposite to the heading, so at 90 degrees it is rotated by -90.
            if (compassImageView != null)
                compassImageView.setRotation(-smoothedHeading);

            if (headingText != null) {
                // heading_format gets the heading rounded to whole degrees.
                headingText.setText(
                        getString(R.string.heading_format, Math.round(smoothedHeading))
                );
            }
            updateAccuracyLabel();
        }

    }
}
