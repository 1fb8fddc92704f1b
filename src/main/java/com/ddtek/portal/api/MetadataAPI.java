package com.ddtek.portal.api;

/**
 * Metadata of a connection that supplies values for properties not set by the user.
 */
public interface MetadataAPI {

    /** The value of the named connection property, or null if it has none. */
    Object getConnectionProperty(String name);
}
