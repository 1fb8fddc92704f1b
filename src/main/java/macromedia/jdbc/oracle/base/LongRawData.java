/*
 * Subclass of BooleanData that only passes the connection and code 9 to it.
 */
package macromedia.jdbc.oracle.base;

public class LongRawData extends BooleanData {

    public LongRawData(BaseConnection conn) {
        super(conn, 9);

    }

}
