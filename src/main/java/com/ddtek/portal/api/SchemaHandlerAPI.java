package com.ddtek.portal.api;

import java.sql.Connection;
import java.sql.SQLException;

import org.json.JSONObject;

/**
 * Adds a description of a connection's entities to a JSON reply of the configuration page.
 */
public interface SchemaHandlerAPI {

    /** Puts the details of the named entity of the schema under key. */
    void addEntityDetails(Connection conn, JSONObject json, String key, String schema, String entity)
            throws SQLException;

    /** Puts the entities of the schema under key. */
    void addEntities(Connection conn, JSONObject json, String key, String schema) throws SQLException;
}
