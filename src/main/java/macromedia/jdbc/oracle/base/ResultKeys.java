/*
 * Holds short string key names as public constants for connection, statement, SQL, result set,
 * cursor position, closed state and success entries, such as "connId" and "rsId"; the private
 * constructor prevents instances.
 */
package macromedia.jdbc.oracle.base;

public class ResultKeys {
    public static final String connectionIdKey = "connId";
    
    public static final String resultKey = "result";
    
    public static final String statementKey = "stmt";
    
    public static final String sqlKey = "sql";
    
    public static final String resultSetIdKey = "rsId";

    public static final String cursorPositionKey = "cursPosition";
    
    public static final String isClosedKey = "isClosed";

    public static final String sqlIdKey = "sqlId";

    public static final String statementIdKey = "stmtId";
    
    public static final String successKey = "success";
    
    /**
	 * Not instantiable.
	 */
    private ResultKeys() {}

}
