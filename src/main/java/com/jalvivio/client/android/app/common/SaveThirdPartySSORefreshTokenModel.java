package com.jalvivio.client.android.app.common;

/**
 * The third-party SSO refresh token object that ThirdPartySSORefreshTokenManager holds.
 */
public class SaveThirdPartySSORefreshTokenModel {
}
