/*
 * Adds the same headers to every Retrofit request: time zone, user agent, JSON content type,
 * client platform and device id. The credential provider's authorization headers follow, when
 * there are any.
 */
package com.elvetro.sdk;

import com.elvetro.sdk.config.SdkConfig;

import java.util.Map;

import retrofit.RequestInterceptor;

final class HeaderInterceptor implements RequestInterceptor {
    final String timeZone;
    final String userAgent;
    final SdkConfig config;
    final Map headers;

    HeaderInterceptor(String tz, String ua, SdkConfig config, Map map) {
        timeZone = tz;
        userAgent = ua;
        this.config = config;
        headers = map;
    }

    @Override
    public final void intercept(RequestFacade facade) {
        facade.addHeader("Time-Zone", timeZone);
        facade.addHeader("User-Agent", userAgent);
        facade.addHeader("Content-Type", "application/json");
        facade.addHeader("x-client-device", "android");
        // Read from SdkConfig on each request rather than cached, so a device id set after
        // createApi is still sent.
        facade.addHeader("x-device-id", this.config.getDeviceId());
        // The map is treated as String to String; it is null when no credential provider was
        // configured.
        Map<String, String> map = headers;
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                facade.addHeader(entry.getKey(), entry.getValue());
            }
        }
    }
}
