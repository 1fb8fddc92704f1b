package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.jdbc.oracle.util.OracleException;

/**
 * Base of the reply messages (error, row header, bitmap, out parameters ...), which can also be
 * read from an ExtendedReader.
 */
public abstract class NetMessage extends Message2
{
    private static String footprint = "$Revision$";

    public void readExtended(ExtendedReader reader) throws OracleException, SQLException
    {
    }
}
