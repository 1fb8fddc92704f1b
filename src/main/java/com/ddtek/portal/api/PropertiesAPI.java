package com.ddtek.portal.api;

/**
 * Marks a collection of configuration property values.
 */
public interface PropertiesAPI {
}
