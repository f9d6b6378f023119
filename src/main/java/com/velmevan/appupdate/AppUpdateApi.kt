package com.velmevan.appupdate

import retrofit2.http.GET

interface AppUpdateApi {
    /**
     * This path is relative to the Retrofit base URL. The keyed result map is returned when the
     * call completes.
     */
    @GET("Apps/main/apps_update.json")
    suspend fun fetchUpdates(): Map<String, AppUpdateInfo>
}
