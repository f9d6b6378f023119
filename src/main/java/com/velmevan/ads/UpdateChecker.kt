/*
 * Shows a localized update prompt when the server's version record for this app is newer than the
 * installed build. check starts a coroutine on the activity's lifecycle scope, waits, fetches a
 * map of update records through Retrofit, picks the entry under APP_KEY and compares its
 * versionCode with the one from getCurrentVersionCode. Only when the remote code is greater does
 * it move to the main thread and call showUpdateDialog. That method picks texts from the default
 * locale and asks getStoreUrl whether the installer maps to a store link. Failures in the fetch
 * and in building the dialog are logged rather than thrown to the caller.
 */
package com.velmevan.ads

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.velmevan.compasspro.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.Locale

object UpdateChecker {
    private const val BASE_URL = "https://updates.example/"
    /**
     * Exact key looked up in the server's map; a response without this key shows no dialog and
     * logs nothing beyond the key list.
     */
    private const val APP_KEY = "CompassPro"

    /**
     * Built on first access and reused by every later check call; the default synchronized lazy
     * mode means concurrent first calls still build a single instance.
     */
    private val apiService: UpdateApiService by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(UpdateApiService::class.java)
    }

    fun check(activity: AppCompatActivity) {
        // The job belongs to the activity's lifecycle, so it is cancelled when the activity is
        // destroyed. A cancellation during the delay reaches the catch below as an exception and
        // is only logged.
        activity.lifecycleScope.launch(Dispatchers.IO) {
            try {
                // 15000 ms, so no network call and no prompt happen in the first 15 seconds after
                // check is called.
                delay(15000)
                // Checked again after the wait because the activity may have finished during those
                // 15 seconds.
                if (activity.isFinishing || activity.isDestroyed) return@launch

                val allData = apiService.getAllUpdateData()
                // Logs every key the server returned, which shows at once whether APP_KEY matches
                // any of them.
                Log.d("UpdateChecker", "Keys found: ${allData.keys}")

                val updateInfo = allData[APP_KEY]

                if (updateInfo != null) {
                    val currentVer = getCurrentVersionCode(activity)
                    // Strictly greater: with server 12 and installed 11 the dialog shows, with 12
                    // and 12 nothing happens.
                    if (updateInfo.versionCode > currentVer) {
                        // Dialogs must be built on the main thread; the activity state is tested
                        // again there since it may have changed after the network call.
                        withContext(Dispatchers.Main) {
                            if (!activity.isFinishing && !activity.isDestroyed) {
                                showUpdateDialog(activity, updateInfo)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Covers network, parsing and lookup errors alike; only the message is logged and
                // the check is not repeated.
                Log.e("UpdateChecker", "Update check failed: ${e.message}")
            }
        }
    }

    // جيب رقم الـ Version الحالي
    private fun getCurrentVersionCode(activity: AppCompatActivity): Int {
        // Reads the version code of this activity's own package from PackageManager.
        return try {
            // API 33 and up use the PackageInfoFlags overload, older releases the int-flags one;
            // both pass no flags.
            val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.packageManager.getPackageInfo(
                    activity.packageName,
                    PackageManager.PackageInfoFlags.of(0)
                )
            } else {
                activity.packageManager.getPackageInfo(activity.packageName, 0)
            }
            // longVersionCode exists from API 28; below that the int versionCode field is read.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode.toInt()
            } else {
                packageInfo.versionCode
            }
        } catch (e: Exception) {
            0 // إلا فشل الجيب نفس 0 باش يعرض الأبديت
        }
    }

    private fun showUpdateDialog(activity: AppCompatActivity, info: AppUpdateInfo) {
        // Language selects the branch below; country only matters inside the zh branch.
        val lang = Locale.getDefault().language
        val country = Locale.getDefault().country
        val storeUrl = getStoreUrl(activity)

        // الإعدادات الافتراضية (English)
        var message = info.notesEn ?: "New version available."
        // These English values stay for any language without a branch, for example "ja".
        var title = "New Update Available"
        var btnUpdateStore = "Update from Store"
        var btnUpdateDirect = "Visit Website"
        var btnLater = "Later"

        // الترجمة حسب اللغة
        when (lang) {
            "ar" -> {
                // Each branch uses its own notes only when the server sent them; a null falls back
                // to notesEn, or to the generic English line if that is null too.
                message = info.notesAr ?: message
                title = "تحديث متاح"
                btnUpdateStore = "تحديث من المتجر"
                btnUpdateDirect = "تحميل مباشر"
                btnLater = "لاحقاً"
            }

            "bn" -> {
                message = info.notesBn ?: message
                title = "নতুন আপডেট"
                btnUpdateStore = "স্টোর থেকে আপডেট"
                btnUpdateDirect = "সরাসরি ডাউনলোড"
                btnLater = "পরে"
            }

            "de" -> {
                message = info.notesDe ?: message
                title = "Update Verfügbar"
                btnUpdateStore = "Vom Store"
                btnUpdateDirect = "Direkter Download"
                btnLater = "Später"
            }

            "es" -> {
                message = info.notesEs ?: message
                title = "Actualización disponible"
                btnUpdateStore = "Desde la tienda"
                btnUpdateDirect = "Descarga directa"
                btnLater = "Más tarde"
            }

            "fa" -> {
                message = info.notesFa ?: message
                title = "بروزرسانی در دسترس"
                btnUpdateStore = "از فروشگاه"
                btnUpdateDirect = "دانلود مستقیم"
                btnLater = "بعداً"
            }

            "fr" -> {
                message = info.notesFr ?: message
                title = "Mise à jour disponible"
                btnUpdateStore = "Via Store"
                btnUpdateDirect = "Téléchargement direct"
                btnLater = "Plus tard"
            }

            "hi" -> {
                message = info.notesHi ?: message
                title = "अपडेट उपलब्ध"
                btnUpdateStore = "स्टोर से"
                btnUpdateDirect = "सीधा डाउनलोड"
                btnLater = "बाद में"
            }

            "it" -> {
                message = info.notesIt ?: message
                title = "Aggiornamento disponibile"
                btnUpdateStore = "Dallo Store"
                btnUpdateDirect = "Download diretto"
                btnLater = "Dopo"
            }

            "ko" -> {
                message = info.notesKo ?: message
                title = "새로운 업데이트"
                btnUpdateStore = "스토어에서 업데이트"
                btnUpdateDirect = "직접 다운로드"
                btnLater = "나중에"
            }

            "ru" -> {
                message = info.notesRu ?: message
                title = "Доступно обновление"
                btnUpdateStore = "В магазине"
                btnUpdateDirect = "Скачать APK"
                btnLater = "Позже"
            }

            "tr" -> {
                message = info.notesTr ?: message
                title = "Güncelleme Mevcut"
                btnUpdateStore = "Mağazadan"
                btnUpdateDirect = "Doğrudan İndir"
                btnLater = "Sonra"
            }

            "tk" -> {
                message = info.notesTk ?: message
                title = "Täze täzelenme"
                btnUpdateStore = "Marketden"
                btnUpdateDirect = "Goni yukle"
                btnLater = "Sonra"
            }

            "ur" -> {
                message = info.notesUr ?: message
                title = "نئی اپ ڈیٹ"
                btnUpdateStore = "اسٹور سے"
                btnUpdateDirect = "براہ راست ڈاؤن لوڈ"
                btnLater = "بعد میں"
            }

            "zh" -> {
                // تمييز بين صينية التقليدية والمبسطة
                if (country == "TW" || country == "HK") {
                    message = info.notesZhTw ?: message
                    title = "新版本提示"
                    btnUpdateStore = "商店更新"
                    btnUpdateDirect = "直接下載"
                    btnLater = "稍後"
                } else {
                    // Any zh locale whose country is neither TW nor HK, including one with no
                    // country, gets the simplified notes and texts.
                    message = info.notesZhCn ?: message
                    title = "新版本提示"
                    btnUpdateStore = "商店更新"
                    btnUpdateDirect = "直接下载"
                    btnLater = "稍后"
                }
            }
        }

        try {
            // Title joins the localized text and versionName, e.g. versionName "2.1" gives "New
            // Update Available (v2.1)". Not cancelable, so back presses and outside taps don't
            // close it; only a button does.
            val builder = AlertDialog.Builder(activity)
                .setTitle("$title (v${info.versionName})")
                .setMessage(message)
                .setCancelable(false)

            // A store button appears only when the installer maps to a known link; otherwise the
            // button opens the server's updateUrl directly.
            if (storeUrl != null) {
                builder.setPositiveButton(btnUpdateStore) { _, _ ->
                    try {
                        // If no app can handle the store URI, startActivity throws and the handler
                        // opens updateUrl instead.
                        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)))
                    } catch (e: Exception) {
                        // Fallback to Direct Link
                        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(info.updateUrl)))
                    }
                }
            } else {
                // Sideloaded App -> Direct Download
                builder.setPositiveButton(btnUpdateDirect) { _, _ ->
                    // استخدم info.updateUrl (الرابط من السيرفر)
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(info.updateUrl)))
                }
            }

            // A null listener makes this button just dismiss the dialog.
            builder.setNegativeButton(btnLater, null)
            val dialog = builder.create()
            dialog.show()
        } catch (e: Exception) {
            // Catches errors while creating or showing the dialog; nothing is retried.
            Log.e("UpdateChecker", "Dialog failed: ${e.message}")
        }
    }

    /**
     * Maps the package that installed this app to a URI for this app's page in that store; null
     * means the installer is unknown, absent or unmatched.
     */
    private fun getStoreUrl(activity: AppCompatActivity): String? {
        val packageName = activity.packageName
        var installerPackage: String? = null

        // 1. كيفاش نعرف من فين مريقل التطبيق؟
        try {
            // API 30 and up use getInstallSourceInfo, older releases the deprecated
            // getInstallerPackageName; any exception leaves installerPackage null.
            installerPackage = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                activity.packageManager.getInstallSourceInfo(packageName).installingPackageName
            } else {
                @Suppress("DEPRECATION")
                activity.packageManager.getInstallerPackageName(packageName)
            }
        } catch (e: Exception) {
            // Installer unknown: treated as sideloaded
        }

        // 2. إلا كان عندنا المريقل، نحطوا الـ Link الصحيح حسب السم ديالوا
        if (installerPackage != null) {
            return when (installerPackage) {

                // --- Global Stores (USA/Europe) ---
                "com.android.vending" -> "market://details?id=$packageName" // Google Play
                "com.amazon.venezia" -> "amzn://apps/android?p=$packageName" // Amazon
                "com.uptodown" -> "market://details?id=$packageName" // Uptodown

                // --- Asian Stores (China/Korea/Japan/SEA) ---
                "com.xiaomi.market" -> "mimarket://details?id=$packageName" // Xiaomi GetApps
                "com.xiaomi.mipicks" -> "mimarket://details?id=$packageName" // Xiaomi Picks
                "com.heytap.market" -> "oppomarket://details?id=$packageName" // OPPO / OnePlus
                "com.oppo.market" -> "oppomarket://details?id=$packageName" // Older OPPO
                "com.bbk.appstore" -> "vivomarket://details?id=$packageName" // Vivo V-Appstore
                "com.vivo.appstore" -> "vivomarket://details?id=$packageName" // Newer Vivo
                "com.tencent.android.qqdownloader" -> "market://details?id=$packageName" // Tencent MyApp (China)
                "com.meizu.mstore" -> "market://details?id=$packageName" // Meizu
                "com.hihonor.appmarket" -> "market://details?id=$packageName" // Honor
                "com.huawei.appmarket" -> "appmarket://details?id=$packageName" // Huawei AppGallery
                "com.sec.android.app.samsungapps" -> "samsungapps://ProductDetail/$packageName" // Samsung

                // --- Russian Stores ---
                "com.vk.store",
                "ru.vk.store" -> "market://details?id=$packageName" // VK Store (Russia)

                // --- OneStore (Korea) ---
                "com.onestorecorp.gaa.storeapp", // OneStore App Store (Korea)
                "com.dti.folderlauncher", // OneStore Old (Korea)
                "com.skt.skaf.A000Z00040" -> { // T Store (Korea)
                    // ID from resources
                    val oneStoreId = activity.getString(R.string.onestore_product_id)
                    // This branch is shared by three installer names. The product ID comes from a
                    // string resource; when it is empty, a deep link built from the package name
                    // is returned instead of a web page.
                    val currentLocale = Locale.getDefault()
                    val languageCode = currentLocale.language // e.g., "en", "ko", "zh"
                    val countryCode = currentLocale.country   // e.g., "US", "TW", "SG", "KR", "HK"
                    // Language is tested before country, so ko-TW gets the Korean page. zh-TW gets
                    // the TW page, en-SG the SG page and anything else the en-us page. Country
                    // matching ignores case; language matching does not.
                    if (oneStoreId.isNotEmpty()) {
                        // شرط لتحديد السوق:
                        if (languageCode == "ko") {
                            "https://m.onestore.co.kr/v2/ko-kr/app/$oneStoreId"
                        } else if (countryCode.equals("TW", ignoreCase = true)) {
                            "https://m.enjoystore.com.tw/zh-TW-tw/apps/appsDetail?prodId=$oneStoreId"
                        } else if (countryCode.equals("SG", ignoreCase = true)) {
                            "https://m.onestore.net/en-sg/apps/appsDetail?prodId=$oneStoreId"
                        } else {
                            // Universal Link (Open in Browser)
                            "https://m.onestore.net/en-us/apps/appsDetail?prodId=$oneStoreId"
                        }
                    } else {
                        // Fallback to deep link if ID is missing
                        "onestore://common/product/$packageName"
                    }
                }

                // --- Other Popular Stores ---

                "com.apkpure.aegon" -> "market://details?id=$packageName" // APKPure
                "com.aurora.store" -> "market://details?id=$packageName" // Aurora Store
                "cm.aptoide.pt" -> "market://details?id=$packageName" // Aptoide
                "com.indus.appstore" -> "market://details?id=$packageName" // Indus Appstore
                "com.phonepe.appstore" -> "market://details?id=$packageName" // PhonePe / Indus
                "ir.mservices.market" -> "myket://details?id=$packageName" // Myket (Iran)
                "com.farsitel.bazaar" -> "bazaar://details?id=$packageName" // CafeBazaar (Iran)
                "ru.nashstore.nashstoreapp",
                "com.nashstore" -> "market://details?id=$packageName" // Nashstore
                "org.fdroid.fdroid" -> "fdroid.app://details?id=$packageName" // F-Droid (Open Source)
                "com.transsnet.store" -> "market://details?id=$packageName" // Palmstore (Transsion)

                "com.google.android.feedback" -> "market://details?id=$packageName"

                else -> null // Sideloaded (Browser Downloads, File Managers, Unknown APKs)
            }
        }

        // الأفضل يبقى null لأنها تأكدنا أنه Sideloaded
        return null
    }

}
