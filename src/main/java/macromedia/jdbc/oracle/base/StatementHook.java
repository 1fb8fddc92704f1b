package macromedia.jdbc.oracle.base;

/**
 * Prepare information a connection hands to the next statement it prepares (BaseConnection
 * statementHook); internal prepares save it, clear it and put it back.
 */
public class StatementHook {

    private static String footprint = "$Revision$";
}
