package com.velmevan.ads

import com.google.gson.annotations.SerializedName

/**
 * App update description read from JSON, with one notes_<lang code> field per language.
 */
data class AppUpdateInfo(
    @SerializedName("version_code") val versionCode: Int = 0,
    @SerializedName("version_name") val versionName: String = "",
    @SerializedName("update_url") val updateUrl: String = "",
    @SerializedName("notes_en") val notesEn: String? = null,
    @SerializedName("notes_ar") val notesAr: String? = null,
    @SerializedName("notes_bn") val notesBn: String? = null,
    @SerializedName("notes_de") val notesDe: String? = null,
    @SerializedName("notes_es") val notesEs: String? = null,
    @SerializedName("notes_fa") val notesFa: String? = null,
    @SerializedName("notes_fr") val notesFr: String? = null,
    @SerializedName("notes_hi") val notesHi: String? = null,
    @SerializedName("notes_it") val notesIt: String? = null,
    @SerializedName("notes_ko") val notesKo: String? = null,
    @SerializedName("notes_ru") val notesRu: String? = null,
    @SerializedName("notes_tk") val notesTk: String? = null,
    @SerializedName("notes_tr") val notesTr: String? = null,
    @SerializedName("notes_ur") val notesUr: String? = null,
    @SerializedName("notes_zh_cn") val notesZhCn: String? = null,
    @SerializedName("notes_zh_tw") val notesZhTw: String? = null
)
