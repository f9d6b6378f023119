package com.velmevan.appupdate;

import java.util.Map;

import kotlin.coroutines.Continuation;

import retrofit2.http.GET;

public interface AppUpdateApi {
    /**
     * This path is relative to the Retrofit base URL. The keyed result map arrives through the
     * continuation.
     */
    @GET("Apps/main/apps_update.json")
    Object fetchUpdates(Continuation<? super Map<String, AppUpdateInfo>> continuation);
}
