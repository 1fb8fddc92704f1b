package com.ddtek.portal.api;

import java.io.PrintStream;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What the command line and the configuration page ask of a driver. The defaults are those of a
 * driver without a page, server, recording or model of its own; a driver overrides what it has.
 */
public interface DriverAPI extends Driver {

    /** The URL prefix of the driver, such as "jdbc:sub:name:". */
    String getDriverFullName();

    /**
     * Prints the connection options of the driver, one a line: name=default value, the choices if
     * any, and the description.
     */
    default void commandOptions(Caller caller, PrintStream out) {
        try {
            for (DriverPropertyInfo info : getPropertyInfo(getDriverFullName() + "//localhost", new Properties())) {
                StringBuilder line = new StringBuilder(info.name).append('=');
                if (info.value != null)
                    line.append(info.value);
                if (info.choices != null && info.choices.length > 0)
                    line.append(" (").append(String.join("|", info.choices)).append(')');
                if (info.required)
                    line.append(" required");
                if (info.description != null && !info.description.isEmpty())
                    line.append(" - ").append(info.description);
                out.println(line);
            }
        } catch (SQLException ex) {
            out.println(ex.getMessage());
        }
        out.flush();
    }

    /**
     * The driver's metadata as a JSON object: its class, version and connection options with their
     * defaults and choices.
     */
    default Object commandTypeMetadata() {
        JSONObject json = new JSONObject();
        json.put("driver", getClass().getName());
        json.put("version", getMajorVersion() + "." + getMinorVersion());
        JSONArray options = new JSONArray();
        json.put("options", options);
        try {
            for (DriverPropertyInfo info : getPropertyInfo(getDriverFullName() + "//localhost", new Properties())) {
                JSONObject option = new JSONObject();
                option.put("name", info.name);
                option.put("value", info.value == null ? JSONObject.NULL : info.value);
                option.put("required", info.required);
                if (info.choices != null)
                    option.put("choices", new JSONArray(info.choices));
                option.put("description", info.description == null ? JSONObject.NULL : info.description);
                options.put(option);
            }
        } catch (SQLException ex) {
            json.put("error", ex.getMessage());
        }
        return json;
    }

    /** Runs the driver as a server; a driver without one says so. */
    default void commandServer(String[] args) {
        System.err.println(getClass().getSimpleName() + ": no server command");
    }

    /** Writes a recording as a zip file; a driver without recordings says so. */
    default void commandRecToZip(String in, String out, PrintStream console) {
        console.println(getClass().getSimpleName() + ": no rec2zip command");
    }

    /** Writes the documentation model of the driver; a driver without one says so. */
    default void commandDitaModel(String a, String b, String c, String d) {
        System.err.println(getClass().getSimpleName() + ": no model command");
    }

    /** The page the configuration server opens first, or null for the caller's default page. */
    default String getUILaunchPath() {
        return null;
    }

    /** The files of the configuration page that the driver serves. */
    default String[] getUIResources() {
        return new String[] {"jdbc.html"};
    }

    /** The query the configuration page runs to test a connection, or null for its own. */
    default String getUITestConnectQuery() {
        return null;
    }

    default boolean isPhoenixDriver() {
        return false;
    }

    /** The third-party components bundled with the driver. */
    default String[] getThirdPartyComponents(Caller caller) {
        return new String[0];
    }

    /** Answers a GET request of the configuration page, or null to leave it to the server. */
    default ResponseAPI executeGetForUI(String methodPath) {
        return null;
    }

    /** Answers a POST request of the configuration page, or null to leave it to the server. */
    default ResponseAPI executePostForUI(String methodPath, byte[] body) {
        return null;
    }

    /** Lets the configuration page, served on the given port, take OAuth redirects. */
    default void enableOAuthForUI(int port) {
    }

    /** A handler that describes the entities of a connection, or null if the driver has none. */
    default SchemaHandlerAPI newSchemaHandler() {
        return null;
    }
}
