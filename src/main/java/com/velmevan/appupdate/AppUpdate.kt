/*
 * Checks whether a newer app version exists and shows a localized Material dialog that sends the
 * user to the store that installed the app, or to the update URL from the JSON. check starts
 * checkForUpdate on the IO dispatcher, and presentUpdateDialog then switches to the main thread
 * and calls showUpdateDialog. Two volatile flags are shared by the coroutines and the dialog
 * callbacks. isDialogShowing stops dialogs from stacking, and isUpdateClicking stops a double
 * launch and tells the dismiss handler whether to record the check time. A non-forced dialog
 * dismissed without an update tap stores the current time in shared preferences.
 */
package com.velmevan.appupdate

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Because this is a Kotlin object, its flags are process-wide, so a dialog raised for one activity
 * makes check return early for every activity until the dialog is dismissed or cancelled.
 */
object AppUpdate {

    // CONFIGURATION - key of this app's update file
    internal val APP_KEY = "CompassPro"

    // Dialog state, shared with the update coroutines
    @Volatile
    internal var isDialogShowing = false
    /**
     * Set on the first positive-button tap so further taps are ignored, and read by
     * onDialogDismissed to skip saving the check time; it is cleared when a dialog is shown or
     * dismissed, or when both launch attempts fail.
     */
    @Volatile
    private var isUpdateClicking = false

    /**
     * Both are internal so other code in the module can read the same preferences file; the stored
     * value is epoch milliseconds from System.currentTimeMillis.
     */
    internal const val PREFS_NAME = "app_update_prefs"
    internal const val KEY_LAST_UPDATE_CHECK = "last_update_check_time"

    /**
     * Keep the trailing slash, because Retrofit rejects a base URL whose path does not end in "/".
     */
    private const val BASE_URL = "https://raw.githubusercontent.com/example-org/"

    // --- NETWORK SETUP ---
    internal val apiService: AppUpdateApi by lazy {
        // Built once, on first access; if the JVM system property appupdate.base_url is set at
        // that moment, it replaces BASE_URL for the life of the process.
        Retrofit.Builder()
            .baseUrl(System.getProperty("appupdate.base_url", BASE_URL))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(AppUpdateApi::class.java)
    }

    fun check(activity: AppCompatActivity) {
        // This is only a fast path: presentUpdateDialog checks the flag again on the main thread,
        // because it can change while the check runs.
        if (isDialogShowing) return

        // Running in lifecycleScope cancels the work when the activity is destroyed, and the IO
        // dispatcher keeps checkForUpdate off the main thread.
        activity.lifecycleScope.launch(Dispatchers.IO) {
            checkForUpdate(activity)
        }
    }

    /**
     * Any exception yields 0L, so a caller gets a plain number and no error signal.
     */
    internal fun getCurrentVersionCode(activity: AppCompatActivity): Long {
        return try {
            // The PackageInfoFlags overload exists from API 33; older releases only have the
            // int-flags overload.
            val packageInfo: PackageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.packageManager.getPackageInfo(
                    activity.packageName,
                    PackageManager.PackageInfoFlags.of(0)
                )
            } else {
                @Suppress("DEPRECATION")
                activity.packageManager.getPackageInfo(activity.packageName, 0)
            }

            // From API 28, longVersionCode combines versionCodeMajor (upper 32 bits) with
            // versionCode; earlier releases only expose the int versionCode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode.toLong()
            }
        } catch (e: Exception) {
            0L
        }
    }

    /**
     * Returns a store deep link built from the installer package name, or null when the installer
     * is unknown or cannot be read.
     */
    private fun getStoreUrl(activity: AppCompatActivity): String? {
        val packageName = activity.packageName

        // 1. Get the specific installer package name
        val installerPkg = try {
            // getInstallSourceInfo exists from API 30; both calls can throw if the package name is
            // not found.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                activity.packageManager.getInstallSourceInfo(packageName).installingPackageName
            } else {
                @Suppress("DEPRECATION")
                activity.packageManager.getInstallerPackageName(packageName)
            }
        } catch (e: Exception) {
            // A failed lookup becomes null, which the when below treats like an unknown installer,
            // so the JSON updateUrl is used.
            null
        }

        // 2. Map installer package to the correct Store URL Scheme
        return when (installerPkg) {

            // --- Google Play ---
            "com.android.vending" -> "market://details?id=$packageName"

            // --- Amazon ---
            "com.amazon.venezia" -> "amzn://apps/android?p=$packageName"

            // --- Samsung Galaxy Store ---
            "com.sec.android.app.samsungapps" -> "samsungapps://ProductDetail/$packageName"

            // --- Huawei AppGallery ---
            "com.huawei.appmarket" -> "appmarket://details?id=$packageName"

            // --- Honor AppMarket ---
            "com.hihonor.appmarket" -> "appmarket://details?id=$packageName"

            // --- Xiaomi (GetApps & GlobalMarket) ---
            "com.xiaomi.market" -> "mimarket://details?id=$packageName"
            "com.xiaomi.mipicks" -> "mimarket://details?id=$packageName"

            // --- Oppo & OnePlus ---
            "com.oppo.market" -> "oppomarket://details?id=$packageName"
            "com.heytap.market" -> "oppomarket://details?id=$packageName"

            // --- Vivo ---
            "com.vivo.appstore" -> "vivomarket://details?id=$packageName"
            "com.bbk.appstore" -> "vivomarket://details?id=$packageName"

            // --- Regional & Alternative Stores ---
            "com.farsitel.bazaar" -> "bazaar://details?id=$packageName"                // Iran
            "ir.mservices.market" -> "myket://details?id=$packageName"                  // Iran
            "com.tencent.android.qqdownloader" -> "market://details?id=$packageName"    // China (MyApp)
            "com.meizu.mstore" -> "market://details?id=$packageName"                    // China
            "ru.vk.store", "ru.rustore.sdk" -> "rustore://apps/details/$packageName" // Russia
            "ru.nashstore", "ru.nashstore.nashstoreapp", "com.nashstore" -> "market://details?id=$packageName" // Russia
            "ru.yandex.store" -> "market://details?id=$packageName"                      // Russia
            "com.indus.appstore" -> "market://details?id=$packageName"
            "org.fdroid.fdroid" -> "fdroid.app://details?id=$packageName"               // F-Droid

            // --- Generic Aggregators & Others ---
            "com.apkpure.aegon" -> "market://details?id=$packageName"                   // APKPure
            "com.uptodown" -> "market://details?id=$packageName"                       // Uptodown
            "com.aurora.store" -> "market://details?id=$packageName"                     // Aurora (FOSS)
            "com.phonepe.appstore" -> "market://details?id=$packageName"                 // PhonePe
            "cm.aptoide.pt" -> "market://details?id=$packageName"                        // Aptoide
            "com.transsnet.store" -> "market://details?id=$packageName"                  // TranStore

            // --- Ultimate Fallback ---
            // Return null if the installer is unknown (e.g., a sideloaded APK)
            else -> null
        }
    }
    
    /**
     * Must run on the main thread because it builds and shows a dialog. Setting isDialogShowing
     * first makes concurrent check calls return early, and clearing isUpdateClicking gives the new
     * dialog a fresh tap guard.
     */
    internal fun showUpdateDialog(activity: AppCompatActivity, info: AppUpdateInfo) {
        isDialogShowing = true
        isUpdateClicking = false

        // --- 1. LANGUAGE DETECTION LOGIC ---
        val systemLanguage = Locale.getDefault().language // e.g., "en", "fr", "zh", "hi"
        // Language and country come from the default locale at the moment the dialog is built, not
        // from the app's resources.
        val systemCountry = Locale.getDefault().country   // e.g., "US", "GB", "IN", "CN", "HK", "TW"

        // Get the directly detected store from the OS metadata
        val detectedStore = getStoreUrl(activity)

        // Every localized branch falls back to this value when its own notes field is null.
        val defaultNotes = info.notesEn ?: "A new version with improvements is available."

        var displayTitle = "New Update Available"
        var displayNotes = defaultNotes
        // The positive button uses this label only when a store deep link was found; otherwise it
        // uses directUrlButtonText.
        var updateButtonText = "Update Now"      // Used when a store was detected
        var directUrlButtonText = "Direct Download" // Used when no store was detected
        var laterButtonText = "Later"

        // --- LOCALIZATION SWITCH ---
        when (systemLanguage) {
            "ar" -> {
                displayTitle = "تحديث متاح"
                displayNotes = info.notesAr ?: defaultNotes
                updateButtonText = "تحديث الآن"
                directUrlButtonText = "تحميل مباشر"
                laterButtonText = "لاحقاً"
            }
            "zh" -> {
                // Any country other than HK or TW counts as Simplified, including an empty
                // country; for example, zh-SG gives Simplified and zh-TW gives Traditional.
                val isSimplified = systemCountry != "HK" && systemCountry != "TW"
                // Traditional for HK/TW, Simplified otherwise
                displayTitle = if (isSimplified) "发现新版本" else "版本更新"
                
                // Traditional prefers the TW notes, then the HK notes; whichever variant is
                // chosen, a null result falls back to defaultNotes.
                displayNotes = when {
                    isSimplified -> info.notesZhCn
                    else -> info.notesZhTw ?: info.notesZhHk
                } ?: defaultNotes
                
                updateButtonText = if (isSimplified) "前往商店" else "商店更新"
                directUrlButtonText = if (isSimplified) "直接下载" else "直接下載"
                laterButtonText = if (isSimplified) "稍后再说" else "稍後再說"
            }
            "hi" -> {
                displayTitle = "अपडेट उपलब्ध"
                displayNotes = info.notesHi ?: defaultNotes
                updateButtonText = "अपडेट करें"
                directUrlButtonText = "डायरेक्ट डाउनलोड"
                laterButtonText = "बाद में"
            }
            "fr" -> {
                displayTitle = "Mise à jour disponible"
                displayNotes = info.notesFr ?: defaultNotes
                updateButtonText = "Mettre à jour"
                directUrlButtonText = "Téléchargement direct"
                laterButtonText = "Plus tard"
            }
            "de" -> {
                displayTitle = "Update verfügbar"
                displayNotes = info.notesDe ?: defaultNotes
                updateButtonText = "Store öffnen"
                directUrlButtonText = "Direkter Download"
                laterButtonText = "Später"
            }
            "ja" -> {
                displayTitle = "新バージョンのお知らせ"
                displayNotes = info.notesJa ?: defaultNotes
                updateButtonText = "ストアで更新"
                directUrlButtonText = "直接ダウンロード"
                laterButtonText = "後で"
            }
            "ko" -> {
                displayTitle = "새로운 업데이트"
                displayNotes = info.notesKo ?: defaultNotes
                updateButtonText = "스토어 업데이트"
                directUrlButtonText = "직접 다운로드"
                laterButtonText = "나중에"
            }
            "es" -> {
                displayTitle = "Actualización disponible"
                displayNotes = info.notesEs ?: defaultNotes
                updateButtonText = "Actualizar ahora"
                directUrlButtonText = "Descarga directa"
                laterButtonText = "Más tarde"
            }
            "pt" -> {
                displayTitle = "Nova atualização disponível"
                displayNotes = info.notesPtBr ?: defaultNotes
                updateButtonText = "Atualizar agora"
                directUrlButtonText = "Baixar direto"
                laterButtonText = "Mais tarde"
            }
            "ru" -> {
                displayTitle = "Доступно обновление"
                displayNotes = info.notesRu ?: defaultNotes
                updateButtonText = "Обновить"
                directUrlButtonText = "Прямая ссылка"
                laterButtonText = "Позже"
            }
            "it" -> {
                displayTitle = "Aggiornamento disponibile"
                displayNotes = info.notesIt ?: defaultNotes
                updateButtonText = "Aggiorna ora"
                directUrlButtonText = "Download diretto"
                laterButtonText = "Più tardi"
            }
            "fa" -> {
                displayTitle = "بروزرسانی در دسترس"
                displayNotes = info.notesFa ?: defaultNotes
                updateButtonText = "فروشگاه"
                directUrlButtonText = "دانلود مستقیم"
                laterButtonText = "بعداً"
            }
            "bn" -> {
                displayTitle = "নতুন আপডেট"
                displayNotes = info.notesBn ?: defaultNotes
                updateButtonText = "আপডেট করুন"
                directUrlButtonText = "সরাসরি ডাউনলোড"
                laterButtonText = "পরে"
            }
            "in", "id" -> {
                // Android's Locale reports Indonesian with the legacy code "in"; Java 17 and later
                // report "id", so both keys match.
                displayTitle = "Pembaruan Tersedia"
                displayNotes = info.notesIn ?: defaultNotes
                updateButtonText = "Perbarui Sekarang"
                directUrlButtonText = "Unduh Langsung"
                laterButtonText = "Nanti"
            }
            "pl" -> {
                displayTitle = "Dostępna aktualizacja"
                displayNotes = info.notesPl ?: defaultNotes
                updateButtonText = "Aktualizuj teraz"
                directUrlButtonText = "Pobierz bezpośrednio"
                laterButtonText = "Później"
            }
            "uk" -> {
                displayTitle = "Доступне оновлення"
                displayNotes = info.notesUk ?: defaultNotes
                updateButtonText = "Оновити зараз"
                directUrlButtonText = "Пряме завантаження"
                laterButtonText = "Пізніше"
            }
            "vi" -> {
                displayTitle = "Có bản cập nhật mới"
                displayNotes = info.notesVi ?: defaultNotes
                updateButtonText = "Cập nhật ngay"
                directUrlButtonText = "Tải xuống trực tiếp"
                laterButtonText = "Để sau"
            }
            "th" -> {
                displayTitle = "มีการอัปเดตใหม่"
                displayNotes = info.notesTh ?: defaultNotes
                updateButtonText = "อัปเดตเดี๋ยวนี้"
                directUrlButtonText = "ดาวน์โหลดโดยตรง"
                laterButtonText = "ภายหลัง"
            }
            "tr" -> {
                displayTitle = "Güncelleme Mevcut"
                displayNotes = info.notesTr ?: defaultNotes
                updateButtonText = "Şimdi Güncelle"
                directUrlButtonText = "Doğrudan İndir"
                laterButtonText = "Sonra"
            }
            else -> {
                // This matches the initial defaults except for the direct-URL label, which becomes
                // "Visit Website".
                displayTitle = "New Update Available"
                displayNotes = defaultNotes
                updateButtonText = "Update Now"
                directUrlButtonText = "Visit Website"
                laterButtonText = "Later"
            }
        }

        // Any exception while building or showing the dialog clears isDialogShowing, so a failure
        // cannot block later checks.
        try {
            // A forced update cannot be cancelled by back or by an outside tap, and it gets no
            // negative button.
            val builder = MaterialAlertDialogBuilder(activity)
                .setTitle("$displayTitle (v${info.versionName})")
                .setMessage(displayNotes)
                .setCancelable(!info.isForceUpdate)
                .setOnDismissListener(UpdateDismissListener(activity, info))

            // --- 2. URL RESOLUTION LOGIC ---
            // Prioritize the detected store, fallback to JSON updateUrl
            val targetUrl = detectedStore ?: info.updateUrl
            // When no store was detected and the JSON URL is blank there is nothing to open, so no
            // dialog is shown and the flag is cleared before returning.
            if (targetUrl.isBlank()) {
                Log.e("AppUpdate", "Critical error: Update URL is blank.")
                isDialogShowing = false
                return
            }

            // The label depends on detectedStore rather than on targetUrl, so a store link gets
            // the store wording and the JSON URL gets the direct-download wording.
            builder.setPositiveButton(if (detectedStore != null) updateButtonText else directUrlButtonText,
                UpdateClickListener(activity, targetUrl, info))

            if (!info.isForceUpdate) {
                // Only non-forced dialogs offer "Later", so a forced dialog can only be left
                // through the update button.
                builder.setNegativeButton(laterButtonText, DialogButtonListener(0))
            }

            builder.create().show()
        } catch (e: Exception) {
            isDialogShowing = false
        }
    }

    @JvmStatic
    fun onUpdateClicked(activity: AppCompatActivity, url: String, info: AppUpdateInfo, dialog: DialogInterface, which: Int) {
        // Only the first tap acts. After a successful launch the flag stays true, so
        // onDialogDismissed does not record the check time.
        if (!isUpdateClicking) {
            isUpdateClicking = true
            try {
                // This throws, for example with ActivityNotFoundException, when no installed app
                // handles the store scheme; the catch then retries with the JSON URL.
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: Exception) {
                // The target could not be opened; retry with the JSON updateUrl
                try {
                    // If the JSON URL is blank, nothing opens and the flag stays set until the
                    // dialog is dismissed.
                    if (!info.updateUrl.isBlank()) {
                        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(info.updateUrl)))
                    }
                } catch (fallbackError: Exception) {
                    Log.e("AppUpdate", "Failed to resolve update URLs.")
                    // The flag is cleared only when both attempts fail, so the user can tap again.
                    isUpdateClicking = false
                }
            }
        }
    }

    @JvmStatic
    fun onDialogDismissed(info: AppUpdateInfo, activity: AppCompatActivity, dialog: DialogInterface) {
        isDialogShowing = false
        // Save the check time if the user dismissed the dialog without updating
        if (!info.isForceUpdate && !isUpdateClicking) {
            val prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            // The KTX edit block uses apply by default, so the write finishes asynchronously.
            prefs.edit { putLong(KEY_LAST_UPDATE_CHECK, System.currentTimeMillis()) }
        }
        // Cleared after the preference check so the next dialog starts with a fresh tap guard.
        isUpdateClicking = false
    }

    @JvmStatic
    fun onDialogCancelled(dialog: DialogInterface, which: Int) {
        // Only the showing flag is cleared here; the check time is saved by onDialogDismissed, not
        // by this method.
        isDialogShowing = false
    }
}
