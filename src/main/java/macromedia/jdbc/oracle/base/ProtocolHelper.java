package macromedia.jdbc.oracle.base;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The protocol side of the database metadata: the object a connection implementation hands out
 * (createProtocol) for a BaseDatabaseMetaData to answer from. Its catalog queries take the
 * arguments of the DatabaseMetaData methods of the same names.
 */
public abstract class ProtocolHelper {

    private static String footprint = "$Revision$";

    /** The server's version, such as 19.3.0.0.0. */
    public abstract String getDatabaseProductVersion() throws SQLException;

    public abstract ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException;

    public abstract ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException;

    public abstract ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException;

    public abstract ResultSet getCatalogs() throws SQLException;

    public abstract ResultSet getTableTypes() throws SQLException;

    public abstract ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException;

    public abstract ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException;

    public abstract ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException;

    public abstract ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException;

    public abstract ResultSet getTypeInfo() throws SQLException;
}
