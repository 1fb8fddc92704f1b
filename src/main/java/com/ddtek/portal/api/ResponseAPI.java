package com.ddtek.portal.api;

/**
 * A response of the configuration page as a driver hands it back.
 */
public interface ResponseAPI {

    /** The content type of the response, or null if none was set. */
    String getMIME();
}
