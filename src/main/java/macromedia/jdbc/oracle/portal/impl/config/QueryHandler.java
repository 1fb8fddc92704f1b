/*
 * Runs one SQL statement for a JSON request, on a connection opened for that request and closed
 * quietly afterwards. A missing or empty statement is replaced by the driver's UI test query, or
 * else by a listing of user tables. Rows are capped by the top parameter and every value is
 * written as a string; when the event table has an ENTITY column, the stored REST response whose
 * SQL text matches the statement is added too. Failures put the exception message under "error"
 * while the response keeps status OK.
 */
package macromedia.jdbc.oracle.portal.impl.config;

import com.ddtek.portal.api.Caller;
import com.ddtek.portal.api.MIME;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import macromedia.jdbc.oracle.base.BaseDriver;
import org.json.JSONArray;
import org.json.JSONObject;
import macromedia.jdbc.oracle.portal.impl.show.GridResultPrinter;
import macromedia.jdbc.oracle.portal.impl.util.ConnectionUtil;
import macromedia.jdbc.oracle.portal.impl.util.HttpResponse;
import macromedia.jdbc.oracle.portal.impl.util.StringSplitter;
import macromedia.jdbc.oracle.util.annotation.SQLInjection;

public class QueryHandler {
    private final BaseDriver driver;
    private final Caller caller;

    // Default query when neither a statement nor a UI test query is given
    private static final String tablesQuery  =
            "SELECT t.TABLE_SCHEM,t.TABLE_NAME "
          + "FROM INFORMATION_SCHEMA.SYSTEM_TABLES t "
          + "WHERE t.TABLE_SCHEM NOT IN ('INFORMATION_SCHEMA', 'SYSTEM_LOBS') "
          + "AND t.TABLE_NAME <> '_CONFIGURATION' "
          + "ORDER BY 1,2";
    /**
     * Matches the statement text exactly, taking one event even if several match.
     */
    static final String restEventQuery  =
            "SELECT TOP 1 ENTITY,MIME "
          + "FROM INFORMATION_SCHEMA.SYSTEM_REST_EVENTS WHERE SQL = ?";
    /**
     * Returns a row only when SYSTEM_REST_EVENTS has an ENTITY column.
     */
    private static final String restEventColumnQuery=
             "SELECT t.COLUMN_NAME " 
           + "FROM INFORMATION_SCHEMA.SYSTEM_COLUMNS t "
           + "WHERE t.TABLE_SCHEM = 'INFORMATION_SCHEMA' "
           + "AND t.TABLE_NAME = 'SYSTEM_REST_EVENTS' "
           + "AND t.COLUMN_NAME='ENTITY'";

    QueryHandler(BaseDriver driver, Caller caller) {
        this.driver = driver;
        this.caller = caller;
    }

    public HttpResponse handle(Map<String, String> params) {
        String dv = params.get("dv");
        // Missing, zero or digit-free values give the default of 100 rows.
        Integer top = parseIntParam(params, "top", 100);
        String sql = params.get("sql");
        if (StringSplitter.isNullOrEmpty(sql)) {
            String uiTestQuery = driver.getUITestConnectQuery();
            sql = StringSplitter.isNullOrEmpty(uiTestQuery)
                  ? tablesQuery
                  : uiTestQuery;
        }

        JSONObject result  = new JSONObject();
        result.put("connection", dv);
        result.put("sql", sql);

        java.sql.Connection conn = null;
        try {
            conn = ConnectionUtil.connectWithRetry(driver, dv, params, false);
        } catch (Exception e) {
            result.put("error", e.getMessage());
        }
        if (conn != null) {
            try {
                executeAndFillRows(conn, sql, top, result);

                // Checking for the column first keeps databases without it from turning a
                // successful query into an error reply.
                if (hasEntityColumn(conn)) {
                    addRestEntity(conn, sql, result);
                }
            } catch (Exception e) {
                result.put("error", e.getMessage());
            } finally {
                ConnectionUtil.closeQuietly(conn);
            }
        }

        return new HttpResponse()
                .setStatus(HttpResponse.STATUS_OK)
                .setMimeType(MIME.JSON)
                .setJson(result);
    }

    @SQLInjection(date = "2021-05-01", user = "jdoe", issue = "89:portal-sql-injection")
    private void executeAndFillRows(java.sql.Connection conn, String sql, Integer top, JSONObject result) throws SQLException {
        // "rows" is set before execution, so it is present even for an update or an empty result.
        JSONArray rows = new JSONArray();
        result.put("rows", rows);
        
        String query = (top >= 0)
                ? sql
                : "SELECT * FROM NULL";
        
        try (java.sql.Statement stmt = conn.createStatement()) {
            boolean hasResults = stmt.execute(query);
            if (hasResults) {
                try (java.sql.ResultSet rs = stmt.getResultSet()) {
                    JSONArray names = new JSONArray();
                    JSONArray types = new JSONArray();
                    result.put("names", names);
                    result.put("types", types);
    
                    int colCount = rs.getMetaData().getColumnCount();
                    for (int i = 1; i <= colCount; ++i) {
                        names.put(rs.getMetaData().getColumnLabel(i));
                        types.put(GridResultPrinter.getTypeName(rs.getMetaData(), i));
                    }
    
                    int row = 0;
                    while (rs.next()) {
                        // The counter is tested before each row is written: with top 100, rows 1
                        // to 100 are kept and the loop stops on reading the 101st.
                        if (row++ >= top) {
                            break;
                        }
    
                        JSONArray values = new JSONArray();
                        rows.put(values);
                        for (int i = 1; i <= colCount; ++i) {
                            values.put(rs.getString(i));
                        }
                    }
                }
            } else {
                // A statement without a result set reports its affected-row count as a message
                // instead of rows.
                int count = stmt.getUpdateCount();
                result.put("information",
                    String.format("Statement executed successfully. The number of affected rows was %d.", count));
            }
        }
    }


    private void addRestEntity(java.sql.Connection conn, String sql, JSONObject result) throws SQLException {
        try (java.sql.PreparedStatement prep = conn.prepareStatement(restEventQuery) )
        {
            // The SQL text is bound as a parameter, so it must equal the stored SQL column value
            // exactly to match.
            prep.setString(1, sql);
            try (java.sql.ResultSet rs = prep.executeQuery()) {

                // No event may match the statement
                if (rs.next()) {
                    result.put("entityResponse", rs.getString("ENTITY"));
                    result.put("responseType", rs.getString("MIME"));
                }
            }
        }
    }

    // True if SYSTEM_REST_EVENTS has an ENTITY column; false otherwise or on any SQLException
    private boolean hasEntityColumn(java.sql.Connection conn)
    {
        try (java.sql.PreparedStatement prep = conn.prepareStatement(restEventColumnQuery); 
               ResultSet colResults = prep.executeQuery()) {
                if (colResults.next()) {
                    return true;
                }
            }
            catch (SQLException e) {
            // treated as no ENTITY column
        }
        return false;
    }

    /**
     * Digits are collected and other characters skipped, so "5x0" gives 50; a result of 0 or no
     * digits returns def.
     */
    private int parseIntParam(Map<String, String> params, String name, int def) {
        String str = params.get(name);
        if (str == null) {
            return def;
        }
        Integer result = null;
        for(int i = 0; i < str.length(); ++i) {
            char ch = str.charAt(i);
            if (ch >= '0' && ch <= '9') {
                result = (result == null ? 0 : 10 * result) + ch - '0';
            }
        }
        return result == null || result <= 0
                    ? def
                    : result;
    }
}
