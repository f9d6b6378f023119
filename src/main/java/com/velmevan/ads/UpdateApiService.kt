package com.velmevan.ads

import retrofit2.http.GET

/**
 * The path resolves against the base URL of the Retrofit instance.
 */
interface UpdateApiService {
    /**
     * Получает JSON с данными обновлений приложений в виде Map<String, AppUpdateInfo>.
     */
    @GET("Apps/main/apps_update.json")
    suspend fun getAllUpdateData(): Map<String, AppUpdateInfo>
}
