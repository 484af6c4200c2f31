/*
 * Maps failed Retrofit requests to CSErrorCodes and answers device questions from SdkConfig's
 * context. resolve checks the failure kind, then the HTTP status, then the server's error message,
 * and returns at the first match. The device checks need SdkConfig.init to have run, since they
 * call getInstance().getContext() without a null check.
 */
package com.elvetro.sdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.elvetro.sdk.CSErrorCode;
import com.elvetro.sdk.RestError;
import com.elvetro.sdk.config.SdkConfig;
import com.google.android.gms.location.DetectedActivity;

import retrofit.RetrofitError;

/**
 * Turns failed requests into CSErrorCodes, and answers the device questions the SDK asks before it
 * tracks (location on, permission granted, transport mode names).
 */
public final class ErrorCodeResolver {
    private ErrorCodeResolver() {
    }

    public static CSErrorCode resolve(RetrofitError error) {
        // A network failure has no response to inspect, so it is settled before the status is
        // read.
        if (error.getKind() == RetrofitError.Kind.NETWORK) {
            return CSErrorCode.NETWORK_ERROR;
        }
        if (error.getResponse() == null) {
            return CSErrorCode.UNKNOWN;
        }
        int status = error.getResponse().getStatus();
        // 401 and 429 are settled by status alone; their body is never parsed.
        if (status == 401) {
            return CSErrorCode.NOT_AUTHENTICATED;
        }
        if (status == 429) {
            return CSErrorCode.REQUEST_THROTTLED;
        }
        RestError restError;
        // A body that cannot be read as RestError gives UNKNOWN instead of throwing.
        try {
            restError = (RestError) error.getBodyAs(RestError.class);
        } catch (RuntimeException e) {
            return CSErrorCode.UNKNOWN;
        }
        String message = restError == null || restError.getDetails() == null ? null : restError.getDetails().getErrorMessage();
        if (message == null) {
            return CSErrorCode.UNKNOWN;
        }
        // Only these five messages map to codes. For example, a 400 whose details say
        // too_many_sites gives TOO_MANY_SITES, and any other text gives UNKNOWN.
        switch (message) {
            case "invalid_site":
                return CSErrorCode.INVALID_SITE;
            case "trip_limit_exceeded":
                return CSErrorCode.TRIP_LIMIT_EXCEEDED;
            case "too_many_sites":
                return CSErrorCode.TOO_MANY_SITES;
            case "track_token_already_used":
                return CSErrorCode.TRACK_TOKEN_ALREADY_USED;
            case "unknown_app_id":
                return CSErrorCode.UNKNOWN_APP_ID;
            default:
                return CSErrorCode.UNKNOWN;
        }
    }

    public static CSErrorCode resolveErrorCode(RetrofitError error) {
        // Gives the same result as resolve for every error.
        return resolve(error);
    }

    /** Location counts as on unless its mode is off; a missing setting counts as off. */
    public static boolean isLocationEnabled() {
        try {
            // Throws NullPointerException if SdkConfig was never initialised.
            return Settings.Secure.getInt(SdkConfig.getInstance().getContext().getContentResolver(),
                    Settings.Secure.LOCATION_MODE) != Settings.Secure.LOCATION_MODE_OFF;
        } catch (Settings.SettingNotFoundException e) {
            return false;
        }
    }

    public static boolean hasLocationPermission() {
        Context context = SdkConfig.getInstance().getContext();
        // Only fine location is checked, so an app granted coarse location alone gets false.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /** A session error always stops location watching. */
    public static boolean shouldStopWatching() {
        return true;
    }

    /** The name the server (and CSUserStatusUpdate) uses for a DetectedActivity type. */
    public static String toTransportMode(int activityType) {
        switch (activityType) {
            case DetectedActivity.IN_VEHICLE:
                return "in_vehicle";
            case DetectedActivity.ON_BICYCLE:
                return "on_bicycle";
            case DetectedActivity.ON_FOOT:
            // WALKING and RUNNING fold into on_foot, so the server sees three walking kinds as
            // one; TILTING and UNKNOWN fall through to unknown.
            case DetectedActivity.WALKING:
            case DetectedActivity.RUNNING:
                return "on_foot";
            case DetectedActivity.STILL:
                return "still";
            default:
                return "unknown";
        }
    }
}
