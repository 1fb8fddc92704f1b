package macromedia.jdbc.oracle.portal.impl.util;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

public class MetaDataQueries {
	
	private MetaDataQueries() {
		// Do nothing.
	}
	
	public static ResultSet getProcedures(String dbName, DatabaseMetaData metaData, String procedureName)
	throws SQLException {
        // The arguments are passed in this order: procedureName goes to the catalog, dbName to the
        // schema pattern, and null to the procedure-name pattern, which matches all procedures.
        return metaData.getProcedures(procedureName, dbName, null);
    }

	/**
     * Returns 'true' when the metadata reports a positive maximum schema name length.
	 * @throws SQLException 
     */
    public static boolean supportsSchemaNames(DatabaseMetaData metaData) throws SQLException {
        // A positive maximum length is taken as support. A value of 0 means no limit or unknown
        // under JDBC, and it is treated here as unsupported.
        return (metaData.getMaxSchemaNameLength() > 0);
    }
    
    /**
     * Returns 'true' when the metadata reports a positive maximum catalog name length.
     * @throws SQLException 
     */
    public static boolean supportsCatalogNames(DatabaseMetaData metaData) throws SQLException {
        return (metaData.getMaxCatalogNameLength() > 0);
    }

    /**
     * Returns the schemas listed by the given metadata.
     * @return The result set of schemas.
     * @throws SQLException 
     */
    public static ResultSet getSchemas(DatabaseMetaData metaData) throws SQLException {
        return (metaData.getSchemas());
	}

	/**
	 * Returns the catalogs listed by the given metadata.
	 * @return The result set of catalogs.
	 * @throws SQLException 
	 */
    public static ResultSet getCatalogs(DatabaseMetaData metaData) throws SQLException {
        return (metaData.getCatalogs());
	}

    /**
     * Returns the tables of types "TABLE" and "SYSTEM TABLE". When schema names are supported, {@code dbName} is used
     * as schema and {@code tableName} as catalog; otherwise {@code dbName} is used as catalog.
     * @param dbName The schema or catalog name.
     * @param metaData The metadata to query.
     * @param tableName The catalog used when schema names are supported.
     * @return The result set of tables.
     * @throws SQLException 
     */
    public static ResultSet getTables(String dbName, DatabaseMetaData metaData, String tableName)
	throws SQLException {
        
        String[] types = { "TABLE", "SYSTEM TABLE" };
        if (supportsSchemaNames(metaData)) {
        	// With schema support, tableName is passed as the catalog and dbName as the schema. A
        	// null name pattern returns every table of these types.
        	return metaData.getTables(tableName, dbName, null, types);
        }
        else {
        	return metaData.getTables(dbName, null, null, types);
        }
    }
    
    public static ResultSet getColumns(String dbName, DatabaseMetaData metaData, String tableName, String columnName)
    throws SQLException {
    	if (supportsSchemaNames(metaData)) {
    		// columnName goes to the table-name pattern position, and the column pattern is null,
    		// so all columns are returned.
    		return metaData.getColumns(tableName, dbName, columnName, null);
    	}
    	else {
    		return metaData.getColumns(dbName, null, columnName, null);
    	}
    }
    
    public static ResultSet getProcedureColumns(DatabaseMetaData metaData, String dbName, String tableName, String procName)
    throws SQLException {
    	// dbName is the catalog, tableName the schema pattern, procName the procedure pattern, and
    	// the null column pattern returns all columns.
    	return metaData.getProcedureColumns(dbName, tableName, procName, null);
    }
    
    public static String describeParamMode(int paramType) {
    	
    	String mode = "UNKNOWN";
    	
    	// 1, 2 and 4 map to IN, INOUT and OUT. Any other code stays UNKNOWN.
    	switch (paramType) {
    	case 1:
    		mode = "IN";
    		break;
    	case 2:
    		mode = "INOUT";
    		break;
    	case 4:
    		mode = "OUT";
    		break;
    	}
    	
    	return mode;
    }

    public static ResultSet getViews(String dbName, DatabaseMetaData metaData, String tableName)
	throws SQLException {
        
        String[] types = { "VIEW" };
        if (supportsSchemaNames(metaData)) {
        	return metaData.getTables(tableName, dbName, null, types);
        }
        else {
        	return metaData.getTables(dbName, null, null, types);
        }
    }

	public static ResultSet getSynonyms(String dbName, DatabaseMetaData metaData, String tableName) throws SQLException {
        
        String[] types = { "SYNONYM" };
        if (supportsSchemaNames(metaData)) {
        	return metaData.getTables(tableName, dbName, null, types);
        }
        else {
        	return metaData.getTables(dbName, null, null, types);
        }
    }
}
