package com.velmevan.appupdate

import com.google.gson.annotations.SerializedName

/**
 * With only defaults, versionCode 0 is never above a positive installed version code and
 * isForceUpdate is false, so such an instance shows no dialog. Each language has its own nullable
 * notes field.
 */
data class AppUpdateInfo(
    @SerializedName("version_code")
    val versionCode: Int = 0,
    @SerializedName("version_name")
    val versionName: String = "",
    @SerializedName("update_url")
    val updateUrl: String = "",
    @SerializedName("force_update")
    val isForceUpdate: Boolean = false,
    @SerializedName("notes_en")
    val notesEn: String? = null,
    @SerializedName("notes_ar")
    val notesAr: String? = null,
    @SerializedName("notes_bn")
    val notesBn: String? = null,
    @SerializedName("notes_de")
    val notesDe: String? = null,
    @SerializedName("notes_es")
    val notesEs: String? = null,
    @SerializedName("notes_fa")
    val notesFa: String? = null,
    @SerializedName("notes_fr")
    val notesFr: String? = null,
    @SerializedName("notes_hi")
    val notesHi: String? = null,
    @SerializedName("notes_in")
    val notesIn: String? = null,
    @SerializedName("notes_it")
    val notesIt: String? = null,
    @SerializedName("notes_ja")
    val notesJa: String? = null,
    @SerializedName("notes_ko")
    val notesKo: String? = null,
    @SerializedName("notes_pl")
    val notesPl: String? = null,
    @SerializedName("notes_pt_br")
    val notesPtBr: String? = null,
    @SerializedName("notes_ru")
    val notesRu: String? = null,
    @SerializedName("notes_th")
    val notesTh: String? = null,
    @SerializedName("notes_tr")
    val notesTr: String? = null,
    @SerializedName("notes_uk")
    val notesUk: String? = null,
    @SerializedName("notes_vi")
    val notesVi: String? = null,
    @SerializedName("notes_zh_cn")
    val notesZhCn: String? = null,
    @SerializedName("notes_zh_hk")
    val notesZhHk: String? = null,
    @SerializedName("notes_zh_tw")
    val notesZhTw: String? = null
)
