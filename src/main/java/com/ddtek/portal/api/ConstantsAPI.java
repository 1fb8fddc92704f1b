package com.ddtek.portal.api;

/**
 * Marks the classes that take part in the configuration page's HTTP exchange.
 */
public interface ConstantsAPI {
}
