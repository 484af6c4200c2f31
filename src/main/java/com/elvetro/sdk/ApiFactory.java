/*
 * Builds a single Retrofit proxy for ApiService from the shared SdkConfig and keeps it in a static
 * field. getInstance builds it on first use by calling createApi. createApi reads the credential
 * provider's authorization headers, picks the dashboard or the platform endpoint, and wires
 * together Gson, an OkHttp client with a logging interceptor, and a HeaderInterceptor. The
 * endpoint, user agent, time zone and authorization headers are fixed when createApi runs. A later
 * createApi call replaces the cached proxy.
 */
package com.elvetro.sdk;

import com.elvetro.sdk.config.SdkConfig;
import com.elvetro.sdk.credentialprovider.ElvetroBasicCredentialProvider;
import com.elvetro.sdk.credentialprovider.SessionIDCredentialProvider;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;

import java.util.Map;
import java.util.TimeZone;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

final class ApiFactory {
    private static ApiService instance;
    private static Gson gson;

    /**
     * Returns the cached proxy; only the first call, while instance is still null, builds one.
     */
    public static ApiService getInstance() {
        if (instance == null) {
            createApi();
        }
        return instance;
    }

    public static void createApi() {
        SdkConfig config = SdkConfig.getInstance();
        // Stays null when no credential provider is set; HeaderInterceptor then adds no
        // authorization headers.
        Map<String, String> authorizationHeaders = null;
        ElvetroBasicCredentialProvider credentialProvider = config.getCredentialProvider();
        if (credentialProvider != null) {
            authorizationHeaders = credentialProvider.getAuthorizationHeaders();
        }


        // LOWER_CASE_WITH_UNDERSCORES maps a Java field such as trackingId to the JSON key
        // tracking_id, both when writing and when reading.
        gson = new GsonBuilder().setFieldNamingPolicy
                (FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create();

        // Session-ID credentials use the dashboard endpoint; any other provider, or none at all,
        // uses the platform endpoint.
        String endpoint = (credentialProvider instanceof SessionIDCredentialProvider) ?
                config.getEnvironment().dashboardApiEndpoint :
                config.getEnvironment().platformApiEndpoint;
        // Read once here, so a later change to the device time zone is only sent after createApi
        // runs again.
        String tz = TimeZone.getDefault().getID();
        // A null user agent is sent as "-".
        String ua = (config.getUserAgent() == null) ?
                "-" :
                config.getUserAgent();
        OkHttpClient client = new OkHttpClient();
        client.interceptors().add(new RequestLoggingInterceptor());
        RestAdapter.Builder builder = new RestAdapter.Builder();
        builder.setEndpoint(endpoint)
                .setConverter(new GsonConverter(gson))
                .setClient(new OkClient(client))
                .setRequestInterceptor(new HeaderInterceptor(tz, ua, config, authorizationHeaders));
        instance = builder.build().create(ApiService.class);
    }
}
