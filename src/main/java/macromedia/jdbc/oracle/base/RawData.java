package macromedia.jdbc.oracle.base;

/**
 * RawData - store RAW Oracle data
 */

public class RawData extends ByteData {

    private static String footprint = "$Revision$";

    public RawData(BaseConnection conn) {
	// Passes 1 as the type code to the ByteData constructor.
	super(conn, 1);
    }

}
