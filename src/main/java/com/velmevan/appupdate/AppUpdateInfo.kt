package com.velmevan.appupdate

import com.google.gson.annotations.SerializedName as b_2

/**
 * With only defaults, versionCode 0 is never above a positive installed version code and
 * isForceUpdate is false, so such an instance shows no dialog. Each language has its own nullable
 * notes field.
 */
data class AppUpdateInfo(
    @b_2("version_code")
    val versionCode: Int = 0,
    @b_2("version_name")
    val versionName: String = "",
    @b_2("update_url")
    val updateUrl: String = "",
    @b_2("force_update")
    val isForceUpdate: Boolean = false,
    @b_2("notes_en")
    val notesEn: String? = null,
    @b_2("notes_ar")
    val notesAr: String? = null,
    @b_2("notes_bn")
    val notesBn: String? = null,
    @b_2("notes_de")
    val notesDe: String? = null,
    @b_2("notes_es")
    val notesEs: String? = null,
    @b_2("notes_fa")
    val notesFa: String? = null,
    @b_2("notes_fr")
    val notesFr: String? = null,
    @b_2("notes_hi")
    val notesHi: String? = null,
    @b_2("notes_in")
    val notesIn: String? = null,
    @b_2("notes_it")
    val notesIt: String? = null,
    @b_2("notes_ja")
    val notesJa: String? = null,
    @b_2("notes_ko")
    val notesKo: String? = null,
    @b_2("notes_pl")
    val notesPl: String? = null,
    @b_2("notes_pt_br")
    val notesPtBr: String? = null,
    @b_2("notes_ru")
    val notesRu: String? = null,
    @b_2("notes_th")
    val notesTh: String? = null,
    @b_2("notes_tr")
    val notesTr: String? = null,
    @b_2("notes_uk")
    val notesUk: String? = null,
    @b_2("notes_vi")
    val notesVi: String? = null,
    @b_2("notes_zh_cn")
    val notesZhCn: String? = null,
    @b_2("notes_zh_hk")
    val notesZhHk: String? = null,
    @b_2("notes_zh_tw")
    val notesZhTw: String? = null
)
