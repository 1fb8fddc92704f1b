package macromedia.jdbc.oracle.portal.impl.util;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import org.json.JSONArray;
import org.json.JSONObject;

import macromedia.jdbc.oracle.portal.impl.config.TableEntity;
import macromedia.jdbc.oracle.portal.impl.show.GridResultPrinter;

/**
 * Writes the database metadata the configuration page browses into its JSON replies: the database
 * and its schemas, the tree of object kinds of a schema, and the tables, views, synonyms,
 * procedures and columns in it.
 */
public class MetadataWriter {

    private MetadataWriter() {
    }

    /** "database": product, driver, user and catalog; "schemas": the schema names. */
    public static void addDatabase(DatabaseMetaData meta, JSONObject json, String catalog) throws SQLException {
        JSONObject db = new JSONObject();
        db.put("productName", meta.getDatabaseProductName());
        db.put("productVersion", meta.getDatabaseProductVersion());
        db.put("driverName", meta.getDriverName());
        db.put("driverVersion", meta.getDriverVersion());
        db.put("user", meta.getUserName());
        db.put("catalog", catalog == null ? JSONObject.NULL : catalog);
        json.put("database", db);
        JSONArray schemas = new JSONArray();
        try (ResultSet rs = MetaDataQueries.getSchemas(meta)) {
            while (rs.next())
                schemas.put(rs.getString("TABLE_SCHEM"));
        }
        json.put("schemas", schemas);
    }

    /** "root": the schema with one child per kind of object, its metaPath the operation that lists them. */
    public static void addRoot(JSONObject json, String schemaName) {
        TableEntity root = new TableEntity(schemaName);
        String[][] kinds = {{"Tables", "TABLES"}, {"Views", "VIEWS"}, {"Synonyms", "SYNONYMS"}, {"Procedures", "PROCEDURES"}};
        for (String[] kind : kinds) {
            TableEntity child = new TableEntity(kind[0]);
            child.setMetaPath(kind[1]);
            root.addChildEntity(child);
        }
        json.put("root", root.toJson());
    }

    /** "tables": name, type and remarks of the tables of the schema. */
    public static void addTables(DatabaseMetaData meta, JSONObject json, String schemaName, String catalog)
            throws SQLException {
        try (ResultSet rs = MetaDataQueries.getTables(schemaName, meta, catalog)) {
            json.put("tables", tableList(rs));
        }
    }

    /** "views": name, type and remarks of the views of the schema. */
    public static void addViews(DatabaseMetaData meta, JSONObject json, String schemaName, String catalog)
            throws SQLException {
        try (ResultSet rs = MetaDataQueries.getViews(schemaName, meta, catalog)) {
            json.put("views", tableList(rs));
        }
    }

    /** "synonyms": name, type and remarks of the synonyms of the schema. */
    public static void addSynonyms(DatabaseMetaData meta, JSONObject json, String schemaName, String catalog)
            throws SQLException {
        try (ResultSet rs = MetaDataQueries.getSynonyms(schemaName, meta, catalog)) {
            json.put("synonyms", tableList(rs));
        }
    }

    /** "procedures": name and remarks of the procedures of the schema. */
    public static void addProcedures(DatabaseMetaData meta, JSONObject json, String schemaName, String catalog)
            throws SQLException {
        JSONArray list = new JSONArray();
        try (ResultSet rs = MetaDataQueries.getProcedures(schemaName, meta, catalog)) {
            while (rs.next()) {
                JSONObject item = new JSONObject();
                item.put("name", rs.getString("PROCEDURE_NAME"));
                item.put("remarks", nullable(rs.getString("REMARKS")));
                list.put(item);
            }
        }
        json.put("procedures", list);
    }

    /** "parameters": name, mode and type of the parameters of the named procedure. */
    public static void addProcedureDetails(DatabaseMetaData meta, String catalog, String schemaName, String procName,
            JSONObject json) throws SQLException {
        JSONArray list = new JSONArray();
        try (ResultSet rs = MetaDataQueries.getProcedureColumns(meta, catalog, schemaName, procName)) {
            while (rs.next()) {
                JSONObject item = new JSONObject();
                item.put("name", nullable(rs.getString("COLUMN_NAME")));
                item.put("mode", MetaDataQueries.describeParamMode(rs.getInt("COLUMN_TYPE")));
                item.put("type", nullable(rs.getString("TYPE_NAME")));
                list.put(item);
            }
        }
        json.put("procedure", procName);
        json.put("parameters", list);
    }

    /** "columns": name, type, size and nullability of the columns of the table named by node. */
    public static void addColumns(DatabaseMetaData meta, JSONObject json, String schemaName, String catalog, String node)
            throws SQLException {
        JSONArray list = new JSONArray();
        try (ResultSet rs = MetaDataQueries.getColumns(schemaName, meta, catalog, node)) {
            while (rs.next()) {
                JSONObject item = new JSONObject();
                item.put("name", rs.getString("COLUMN_NAME"));
                item.put("type", nullable(rs.getString("TYPE_NAME")));
                item.put("size", rs.getInt("COLUMN_SIZE"));
                item.put("nullable", rs.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls);
                list.put(item);
            }
        }
        json.put("table", node);
        json.put("columns", list);
    }

    /**
     * Runs the query and puts "names", "types" and "rows" (values as strings) of up to limit rows
     * after the first start rows, or "count" for a statement without results.
     */
    public static void addQueryExecution(JSONObject json, Connection conn, String sql, int start, int limit)
            throws SQLException {
        try (Statement stmt = conn.createStatement()) {
            if (!stmt.execute(sql)) {
                json.put("count", stmt.getUpdateCount());
                return;
            }
            try (ResultSet rs = stmt.getResultSet()) {
                ResultSetMetaData md = rs.getMetaData();
                int colCount = md.getColumnCount();
                JSONArray names = new JSONArray();
                JSONArray types = new JSONArray();
                for (int i = 1; i <= colCount; i++) {
                    names.put(md.getColumnLabel(i));
                    types.put(GridResultPrinter.getTypeName(md, i));
                }
                json.put("names", names);
                json.put("types", types);
                json.put("start", start);
                for (int skip = start; skip > 0 && rs.next(); skip--)
                    ;
                JSONArray rows = new JSONArray();
                for (int n = 0; n < limit && rs.next(); n++) {
                    JSONArray row = new JSONArray();
                    for (int i = 1; i <= colCount; i++)
                        row.put(nullable(rs.getString(i)));
                    rows.put(row);
                }
                json.put("rows", rows);
            }
        }
    }

    private static JSONArray tableList(ResultSet rs) throws SQLException {
        JSONArray list = new JSONArray();
        while (rs.next()) {
            JSONObject item = new JSONObject();
            item.put("name", rs.getString("TABLE_NAME"));
            item.put("type", nullable(rs.getString("TABLE_TYPE")));
            item.put("remarks", nullable(rs.getString("REMARKS")));
            list.put(item);
        }
        return list;
    }

    private static Object nullable(String value) {
        return value == null ? JSONObject.NULL : value;
    }
}
