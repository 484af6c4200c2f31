package com.elvetro.sdk.config;

/**
 * The arrival backend the SDK talks to. The endpoints are settings: SdkConfig.init fills them from
 * the string resources elvetro_platform_api_endpoint and elvetro_dashboard_api_endpoint.
 */
public enum CSEnvironment {
    PRODUCTION,
    STAGING;

    public String platformApiEndpoint;
    public String dashboardApiEndpoint;
}
