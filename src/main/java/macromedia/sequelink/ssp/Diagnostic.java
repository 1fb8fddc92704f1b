package macromedia.sequelink.ssp;

import java.sql.SQLException;

/**
 * One diagnostic that the server sends with a reply. Type 1 is an error, type 2 a warning.
 */
public class Diagnostic {
    public static final int ERROR = 1;

    public String message;
    public int errorCode;
    public int type;
    public int component;
    public int function;
    public int columnNumber;
    public int rowNumber;

    /**
     * The exception for an error found by the client itself, from message number msgNbr.
     */
    public static SQLException ClientCoreError(int msgNbr) {
        return Message.Gen.getSqlException(msgNbr);
    }
}
