/*
 * Carries a request name, a parameter map, a token and a version. The device id is not passed in;
 * it is read from CSUtils when the payload is constructed.
 */
package com.elvetro.sdk;

import com.elvetro.sdk.util.CSUtils;

import java.util.Map;

/**
 * Request payload sent to the server.
 */
@SuppressWarnings("FieldCanBeLocal")
final class RequestPayload {

    private String name;

    private Map<String, Object> parameters;

    private String deviceId;

    private String token;

    private String version;

    public RequestPayload(String name, Map<String, Object> parameters, String token, String version) {
        this.name = name;
        this.parameters = parameters;
        this.deviceId = CSUtils.getDeviceId();
        this.token = token;
        this.version = version;
    }
}
