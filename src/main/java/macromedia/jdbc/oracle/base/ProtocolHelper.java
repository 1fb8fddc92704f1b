package macromedia.jdbc.oracle.base;

/**
 * The protocol side of the database metadata: the object a connection implementation hands out
 * (createProtocol) for a BaseDatabaseMetaData to answer from.
 */
public abstract class ProtocolHelper {

    private static String footprint = "$Revision$";
}
