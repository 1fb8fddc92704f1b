/*
 * Builds a JSON reply for a metadata request: handle obtains a JDBC connection, reusing the
 * driver's cached connection when the driver has a cache, then addSchemaInfo fills one JSONObject
 * with sections chosen by request parameters. A given sql statement is run and its rows paged by
 * offset and limit, followed by any events logged after it in SYSTEM_REST_EVENTS. Phoenix drivers
 * may add AutoREST configuration and schema-handler entity output, and an operation parameter
 * selects one catalog section written by MetadataWriter. Failures go into the "error" key while
 * the response keeps status OK.
 */
package macromedia.jdbc.oracle.portal.impl.config;

import com.ddtek.portal.api.CachedConnectionAPI;
import com.ddtek.portal.api.Caller;
import com.ddtek.portal.api.MIME;
import com.ddtek.portal.api.SchemaHandlerAPI;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Map;

import macromedia.jdbc.oracle.base.BaseDriver;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import macromedia.jdbc.oracle.portal.impl.show.GridResultPrinter;
import macromedia.jdbc.oracle.portal.impl.util.ConnectionUtil;
import macromedia.jdbc.oracle.portal.impl.util.MetaDataQueries;
import macromedia.jdbc.oracle.portal.impl.util.MetadataWriter;
import macromedia.jdbc.oracle.portal.impl.util.HttpResponse;
import macromedia.jdbc.oracle.util.TextUtil;
import macromedia.jdbc.oracle.util.annotation.SQLInjection;

public class MetadataHandler {
    private final BaseDriver driver;
    private final Caller caller;

    static final String latestEventIdQuery =
               "SELECT TOP 1 ID "
             + "FROM INFORMATION_SCHEMA.SYSTEM_REST_EVENTS "
             + "ORDER BY ID DESC";

    /**
     * Bound to the ID read by latestEventIdQuery, so only events logged after that point are read,
     * oldest first.
     */
    static final String eventsSinceQuery =
               "SELECT STATUS,ENTITY,MIME "
             + "FROM INFORMATION_SCHEMA.SYSTEM_REST_EVENTS "
             + "WHERE ID > ? "
             + "ORDER BY ID";

    static final String autorestConfigQuery =
               "SELECT TOP 1 CONTENT "
             + "FROM AUTOREST._CONFIGURATION";

    /**
     * Values accepted for the operation parameter after upper-casing; any other name makes valueOf
     * throw, and handle reports that exception under "error".
     */
    enum MetadataOperation {
        TABLES, ROOT, VIEWS, PROCEDURES, SYNONYMS, DATABASE, COLUMNS, QUERYEXECUTION
    }

    MetadataHandler(BaseDriver driver, Caller caller) {
        this.driver = driver;
        this.caller = caller;
    }

    public HttpResponse handle(Map<String, String> params) {

        String dv = params.get("url");
        String sql = params.get("sql");
        boolean reopen = getBooleanParam(params, "reopen", false);

        java.sql.Connection conn = null;

        JSONObject result = new JSONObject();
        result.put("connection", dv);
        result.put("sql", sql);

        // With no cache each request opens its own connection and closes it at the end; with a
        // cache the connection for dv is kept open between requests.
        CachedConnectionAPI cc = driver.getCachedConnection();
        try {
            if (cc != null) {
                // With reopen the cached connection is closed and conn stays null, so the block
                // below opens a fresh connection and caches it in its place.
                if (reopen) {
                    cc.closeCachedConnection();
                } else {
                    conn = cc.getOrResetCachedConnection(dv);
                }
            }

            // Reached without a cache, on reopen, or when the cache returned no connection for dv.
            if (conn == null) {
                conn = ConnectionUtil.connectWithRetry(driver, dv, params, false);
                if (cc != null) {
                    cc.setCachedConnection(conn, dv);
                }
            }
        } catch (Exception e) {
            result.put("error", e.toString());
            conn = null;

            // A failed connect also drops the cached connection, so a broken one is not handed to
            // the next request.
            if (cc != null) {
                cc.closeCachedConnection();
            }
        }
        // identityHashCode of null is 0, so connid 0 means no connection was obtained; the same
        // nonzero value across replies suggests the cached connection object was reused.
        result.put("connid", System.identityHashCode(conn));

        if (conn != null) {
            try {
                addSchemaInfo(conn, result, sql, params);
            } catch (Exception e) {
                result.put("error", e.toString());
            } finally {
                // A cached connection is left open for the next request; only an uncached one is
                // closed here.
                if (cc == null) {
                    try {
                        conn.close();
                    } catch (SQLException e) {
                        // Failures while closing are ignored.
                    }
                }
            }
        }

        return new HttpResponse()
                .setStatus(HttpResponse.STATUS_OK)
                .setMimeType(MIME.JSON)
                .setJson(result);
    }

    /**
     * Sections are added in a fixed order: query result and events, AutoREST configuration,
     * schema-handler output, then the operation section, all into the same json object.
     */
    private void addSchemaInfo(java.sql.Connection conn, JSONObject json, String sql, Map<String, String> params)
            throws JSONException, SQLException {

        int offset = getIntParam(params, "offset", 0);
        int limit = getIntParam(params, "limit", 100);
        // Without a schema parameter the default schema is the driver root name upper-cased.
        String defaultSchema = params.getOrDefault("schema", driver.getDriverRootName().toUpperCase());

        if (sql != null) {
            // A negative ID means there is no event table, so no events are read.
            int lastEventId = addQueryResult(json, conn, sql, offset, limit);
            if (lastEventId >= 0) {
                addEvents(json, conn, lastEventId);
            }
        }

        // AutoREST configuration, Phoenix only
        boolean doArc = false;
        if(driver.isPhoenixDriver() && getBooleanParam(params, "arc_rest", false)) {
            // Probing for the column first keeps the configuration query from failing on databases
            // without the AutoREST table.
            doArc = ConnectionUtil.hasColumn(conn, "AUTOREST", "_CONFIGURATION", "CONTENT");
        }
        if (doArc) {
            addAutorestConfig(json, conn);
        }

        SchemaHandlerAPI sh = null;
        String arc_details = driver.isPhoenixDriver() ? params.get("arc_details") : null;
        boolean arc_entities = driver.isPhoenixDriver() && getBooleanParam(params, "arc_entities", false);
        boolean arc_relations = driver.isPhoenixDriver() && getBooleanParam(params, "arc_relations", false);
        // The schema handler is created only when at least one of the three Phoenix options is
        // set, so sh is non-null whenever it is used below.
        if (arc_details != null || arc_entities || arc_relations) {
            sh = driver.newSchemaHandler();
        }

        if (arc_details != null) { // phoenix
            sh.addEntityDetails(conn,json, "arc_details", defaultSchema, arc_details);
        }
        if (arc_entities) { // phoenix
            sh.addEntities(conn, json, "arc_entities", defaultSchema);
        }
        if (arc_relations) { // phoenix
            sh.addEntities(conn,json, "arc_relations", defaultSchema);
        }

        String operation = params.get("operation");
        if (operation != null) {
            DatabaseMetaData meta = conn.getMetaData();
            // Catalog is passed as null when the metadata reports that catalog names are
            // unsupported.
            String catalog = MetaDataQueries.supportsCatalogNames(meta) ? conn.getCatalog() : null;
            String schemaName = params.get("schemaName");

            MetadataOperation op = MetadataOperation.valueOf(operation.toUpperCase());
            switch (op) {
                case DATABASE:
                    MetadataWriter.addDatabase(meta, json, catalog);
                    break;
                case TABLES:
                    MetadataWriter.addTables(meta, json, schemaName, catalog);
                    break;
                case PROCEDURES: {
                    // With a node parameter the details of that one procedure are written; without
                    // it the procedure list for the schema.
                    String tableName = params.get("node");
                    if (tableName != null) {
                        MetadataWriter.addProcedureDetails(meta, catalog, schemaName, tableName, json);
                    } else {
                        MetadataWriter.addProcedures(meta, json, schemaName, catalog);
                    }
                    break;
                }
                case SYNONYMS: {
                    MetadataWriter.addSynonyms(meta, json, schemaName, catalog);
                    break;
                }
                case VIEWS:
                    MetadataWriter.addViews(meta, json, schemaName, catalog);
                    break;
                case ROOT:
                    MetadataWriter.addRoot(json, schemaName);
                    break;
                case COLUMNS:
                    MetadataWriter.addColumns(meta, json, schemaName, catalog, params.get("node"));
                    break;
                case QUERYEXECUTION:
                    // Query execution pages with the "start" parameter rather than offset, but
                    // shares the limit read above.
                    int queryStart = getIntParam(params, "start", 0);
                    String sqlQuery = params.get("sqlquery");
                    if (sqlQuery != null) {
                        MetadataWriter.addQueryExecution(json, conn, sqlQuery, queryStart, limit);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @SQLInjection(date = "2021-05-01", user = "jdoe", issue = "89:portal-sql-injection")
    private int addQueryResult(JSONObject result, java.sql.Connection conn, String sql, int offset, int limit)
            throws SQLException {
        // Get the message id before executing the statement,
        // so we can report all events later.
        try (java.sql.Statement stmt = conn.createStatement()) {
            int lastEventId = getLatestEventId(conn);

            // execute returns true when the statement produced a result set and false for an
            // update count.
            boolean hasResults = stmt.execute(sql);
            if (hasResults) {
                try (java.sql.ResultSet rs = stmt.getResultSet()) {
                    addResultSet(rs, result, offset, limit);
                }
            } else {
                // getLargeUpdateCount returns a long; a driver that throws
                // UnsupportedOperationException for it falls back to the int count.
                try {
                    result.put("count", stmt.getLargeUpdateCount());
                } catch (UnsupportedOperationException e) {
                    result.put("count", stmt.getUpdateCount());
                }
            }
            return lastEventId;
        }
    }

    /**
     * Writes column labels and type names as parallel arrays, then up to limit rows after skipping
     * offset rows, each row an array of values in column order.
     */
    private static void addResultSet(java.sql.ResultSet resultset, JSONObject result, int offset, int limit)
            throws SQLException {

        JSONArray names = new JSONArray();
        JSONArray types = new JSONArray();
        result.put("names", names);
        result.put("types", types);

        int colCount = resultset.getMetaData().getColumnCount();
        for (int i = 1; i <= colCount; ++i) {
            names.put(resultset.getMetaData().getColumnLabel(i));
            types.put(GridResultPrinter.getTypeName(resultset.getMetaData(), i));
        }

        if (offset > 0) {
            // Skipping advances the cursor; with fewer rows than offset the loop ends at the last
            // row and "rows" stays empty. For example offset 2 and limit 3 on ten rows yields rows
            // 3, 4 and 5.
            for (; offset > 0 && resultset.next(); --offset)
                ;
        }

        JSONArray rows = new JSONArray();
        result.put("rows", rows);

        while (limit > 0 && resultset.next()) {
            --limit;
            JSONArray values = new JSONArray();
            rows.put(values);
            for (int i = 1; i <= colCount; ++i) {
                addValue(resultset, values, i);
            }
        }
    }

    // Add a value to the specified position in the JSON array.
    private static void addValue(java.sql.ResultSet rs, JSONArray array, int position) throws SQLException {
        // JDBC columns count from 1 and the JSON array from 0, so column position is stored at
        // index position - 1.
        Object obj = rs.getObject(position);
        if (obj == null || rs.wasNull()) {
            array.put(position - 1, (Object) null);
        } else if (obj instanceof Boolean) {
            array.put(position - 1, ((Boolean) obj).booleanValue());
        } else if (obj instanceof Number) {
            // JSON numbers cannot hold infinity or NaN, so such values are written as the driver's
            // string form instead.
            if (obj instanceof Double && (((Double) obj).isInfinite() || ((Double) obj).isNaN())) {
                array.put(position - 1, rs.getString(position));
            } else if (obj instanceof Float && (((Float) obj).isInfinite() || ((Float) obj).isNaN())) {
                array.put(position - 1, rs.getString(position));
            } else {
                // Other numbers are read again as BigDecimal and written as JSON numbers.
                array.put(position - 1, rs.getBigDecimal(position));
            }
        } else {
            array.put(position - 1, rs.getString(position));
        }
    }

    // Get the latest event ID, so subsequent calls will only get newer events.
    private static int getLatestEventId(java.sql.Connection conn) throws SQLException {
        if (!ConnectionUtil.hasColumn(conn, "INFORMATION_SCHEMA", "SYSTEM_REST_EVENTS", "ID")) {
            // No event table with an ID column: nothing to report.
            return -1;
        }

        try (java.sql.Statement stmt = conn.createStatement()) {
            try (java.sql.ResultSet rs = stmt.executeQuery(latestEventIdQuery)) {
                // An empty event table gives 0, so every event with a positive ID logged
                // afterwards is reported.
                return rs.next() ? rs.getInt(1) : 0;
            }
        }
    }

    // Report events with an ID greater than the specified event ID.
    private void addEvents(JSONObject result, java.sql.Connection conn, int lastEventId) throws SQLException {
        // The "response" key is added only when the first event row arrives, so it is absent when
        // nothing was logged.
        try {
            try (java.sql.PreparedStatement prep = conn.prepareStatement(eventsSinceQuery)) {
                prep.setInt(1, lastEventId);

                try (java.sql.ResultSet rs = prep.executeQuery()) {
                    JSONArray response = null;
                    while (rs.next()) {
                        if (response == null) {
                            response = new JSONArray();
                            result.put("response", response);
                        }

                        JSONObject data = new JSONObject();
                        response.put(data);
                        data.put("status", rs.getInt("STATUS"));
                        data.put("mime", rs.getString("MIME"));
                        data.put("entity", rs.getString("ENTITY"));
                    }
                }
            }
        } catch (SQLException e) {
            // Failures while reading events are ignored.
        }
    }

    /**
     * Puts the first row's CONTENT under "arc_rest"; an empty configuration table adds nothing.
     */
    private void addAutorestConfig(JSONObject result, java.sql.Connection conn) throws SQLException {
        try (java.sql.Statement stmt = conn.createStatement()) {
            try (java.sql.ResultSet rs = stmt.executeQuery(autorestConfigQuery)) {
                if (rs.next()) {
                    result.put("arc_rest", rs.getString(1));
                }
            }
        }
    }

    /**
     * The default applies only when the parameter is absent; any present value is judged by
     * TextUtil.isTrueValue.
     */
    private static boolean getBooleanParam(Map<String, String> params, String name, boolean def) {
        String str = params.get(name);
        if (str == null) {
            return def;
        }
        return TextUtil.isTrueValue(str);
    }

    /**
     * Only digits are collected and every other character is skipped, so "1,000" gives 1000 and
     * "-20" gives 20; no digits or a value of 0 returns def.
     */
    private static int getIntParam(Map<String, String> params, String name, int def) {
        String str = params.get(name);
        if (str == null) {
            return def;
        }
        Integer result = null;
        for (int i = 0; i < str.length(); ++i) {
            char ch = str.charAt(i);
            if (ch >= '0' && ch <= '9') {
                result = (result == null ? 0 : 10 * result) + ch - '0';
            }
        }
        return result == null || result <= 0 ? def : result;
    }
}
