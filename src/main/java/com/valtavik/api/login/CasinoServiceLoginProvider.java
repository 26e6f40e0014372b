package com.valtavik.api.login;

/**
 * The service side's login, handed to CasinoServiceLoginManager.setLoginAuthDataProvider.
 */
public interface CasinoServiceLoginProvider {
    /**
     * The login result is sent across as DgvgLoginData's JSON.
     */
    void login(LoginListener<DgvgLoginData> listener);
}
