package com.ddtek.portal.api;

/**
 * Completes an OAuth authorization once its redirect has arrived.
 */
public interface OAuthHandlerAPI {

    /**
     * Exchanges the code of the redirect for tokens.
     *
     * @param path the path and query of the redirect request
     */
    void doOAuth2Token(String path) throws Exception;
}
