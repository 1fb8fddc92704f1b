package macromedia.sequelink;

import java.sql.SQLException;
import java.sql.SQLWarning;

/**
  * This class is used to get SQL messages.  It allows us to convert
  * from codes to Exceptions.  This base class needs to be derived from
  * based on the type of SQLException.
  */
public class SqlMessage extends Message {
  public final static String MESSAGE_PREFIX = "[Macromedia][SequeLink JDBC Driver]";
  public final static String DEFAULT_STATE = "HY000";

  /**
    * Constructor: Create a new SQLMessage object.
    */
  protected SqlMessage(String resourceName) {
    super(resourceName);
  }

  /**
    * Returns a SQLException object corresponding to the passed in code.
    * The prefix added is "err.msg.".  If the code is not found, then
    * the exception carries the default message.
    *
    * @param code An int representing the id of the message.
    * @return A new SQLException object constructed from the message.
    */
  public SQLException getSqlException(int code) {
    // The vendor code passed to SQLException is the same int used to build both resource keys.
    String tmpString = new String(MESSAGE_PREFIX + getException(code));
    // SQLState keys follow "err.sqlstate." plus the code, looked up in the same bundle as the
    // text.
    String tmpSQLState = getSqlState("err.sqlstate." + code);
    return new SQLException(tmpString, tmpSQLState, code);
  }

  public SQLException getSqlException(int code, String arg) {
    return getSqlException(code, new Object[]{arg});
  }

  public SQLException getSqlException(int code, Object[] args) {
    String tmpString = new String(MESSAGE_PREFIX + getException(code, args));
    String tmpSQLState = getSqlState("err.sqlstate." + code);
    return new SQLException(tmpString, tmpSQLState, code);
  }

  public SQLException addMessageToSQLException(SQLException thisException, String msg) {
    // Appends one link to the chain; any existing next exception is handled by setNextException.
    thisException.setNextException(ToSqlException(msg));
    return thisException;
  }

  /**
    * Returns a SQLWarning object corresponding to the passed in code.
    * The prefix added is "warn.reason.".  If the code is not found, then
    * the warning carries the default message.
    *
    * @param code An int representing the id of the message.
    * @return A new SQLWarning object constructed from the message.
    */
  public SQLWarning getSqlWarning(int code) {
    // Warnings use "warn.reason." and "warn.sqlstate." keys rather than the "err." ones.
    String tmpString = new String(MESSAGE_PREFIX + getMessage("warn.reason." + code));
    String tmpSQLState = getSqlState("warn.sqlstate." + code);
    return new SQLWarning(tmpString, tmpSQLState, code);
  }

  public SQLWarning getSqlWarning(int code, String arg) {
    return getSqlWarning(code, new Object[]{arg});
  }

  public SQLWarning getSqlWarning(int code, Object[] args) {
    String tmpString = new String(MESSAGE_PREFIX + getMessage("warn.reason." + code, args));
    String tmpSQLState = getSqlState("warn.sqlstate." + code);
    return new SQLWarning(tmpString, tmpSQLState, code);
  }

  /**
    * Gets a SQLState for an exception or warning.  Uses the default if
    * one cannot be found.
    *
    * @param code A string representing the SQLState to get.
    * @return A new String object with the SQLState.
    */
  protected final String getSqlState(String code) {
    String tmpSQLState = getMessage(code);
    // A lookup miss is detected by the result starting with defaultMessage, so a real state value
    // must never begin with that text.
    if (defaultMessage.regionMatches(0, tmpSQLState, 0, defaultMessage.length())) {
      // Missing states, including when the bundle is absent, become the generic "HY000".
      tmpSQLState = DEFAULT_STATE;
    }
    return tmpSQLState;
  }

  /**
    * Takes a string and converts it into a SQLException.
    *
    * @param msg A string representing the message.
    * @return A new SQLException object constructed from the message.
    */
  public final static SQLException ToSqlException(String msg) {
    // Vendor code 0 and the generic state mark a message not taken from the bundle.
    return new SQLException(msg, SqlMessage.DEFAULT_STATE, 0);
  }
}
