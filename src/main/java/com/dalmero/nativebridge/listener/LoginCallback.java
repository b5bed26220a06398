package com.dalmero.nativebridge.listener;

/**
 * Login results for the game, registered with GameSdk.login.
 */
public interface LoginCallback {

    /**
     * @param authCode the auth code from the login result, for the game's own server
     */
    void loginSuccess(String authCode);

    /**
     * @param code the server's error code, or GameSdk.LOGIN_FAILURE_JSON_ERROR (-1)
     */
    void loginFailure(int code);

    /**
     * Called on logout; unlike loginFailure, it carries no code.
     */
    void logoutCallback();

}
