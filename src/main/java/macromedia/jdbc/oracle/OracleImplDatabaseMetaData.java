package macromedia.jdbc.oracle;

import macromedia.jdbc.oracle.base.ProtocolHelper;

/**
 * The protocol side of the database metadata of an Oracle connection: its queries run as
 * OracleImplStatements whose metaDataType is set, so that their rows come through
 * OracleImplResultSetDatabaseMetaData (OracleImplStatement.createResultSet).
 */
public class OracleImplDatabaseMetaData extends ProtocolHelper {
    private static String footprint = "$Revision$";

    OracleImplConnection connection;

    public OracleImplDatabaseMetaData(OracleImplConnection connection) {
        this.connection = connection;
    }
}
