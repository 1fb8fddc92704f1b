package macromedia.jdbc.oracle.base;

// A token's text and type.
public class SqlToken {

    private static String footprint = "$Revision$";

    public String value;
	public int type;

}
