/*
 * Keeps one third-party SSO refresh-token model in memory behind an eagerly created singleton.
 * Saving replaces whatever was held before, and reading returns null until the first save.
 */
package com.jalvivio.client.android.app.common;

public class ThirdPartySSORefreshTokenManager {

    private static final ThirdPartySSORefreshTokenManager instance ;
    private SaveThirdPartySSORefreshTokenModel refreshToken ;

    static {
        instance = new ThirdPartySSORefreshTokenManager();
    }

    public static ThirdPartySSORefreshTokenManager getInstance() {
        return instance;
    }

    public SaveThirdPartySSORefreshTokenModel getThirdPartyRefreshToken() {
        return refreshToken;
    }

    public void saveThirdPartyRefreshTokenObject(SaveThirdPartySSORefreshTokenModel refreshToken) {
        this.refreshToken = refreshToken;
    }
}
