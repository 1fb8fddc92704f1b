package macromedia.jdbc.oracle.util;

/**
 * An error raised by the driver's protocol, conversion and authentication code, identified by a
 * message number. It is a UtilException, so BaseExceptions.translate maps its number (1001, 1018,
 * 1029, 1069, 1070 ...) to the SQLState and SQLException it reports.
 */
public class OracleException extends UtilException
{
	/**
	 * @param code message number
	 */
	public OracleException(int code)
	{
		super(code, getMessageText(code, null), false);
	}

	/**
	 * @param code message number
	 * @param arg the text put in place of {0} in the message
	 */
	public OracleException(int code, String arg)
	{
		super(code, arg);
	}

	/**
	 * @param code message number
	 * @param args the texts put in place of {0}, {1}, ... in the message
	 */
	public OracleException(int code, String[] args)
	{
		super(code, getMessageText(code, args), false);
	}

	/**
	 * @param code message number
	 * @param connectionDead true if the connection can no longer be used
	 */
	public OracleException(int code, boolean connectionDead)
	{
		super(code, getMessageText(code, null), connectionDead);
	}

	/**
	 * @param cause the earlier error this one follows from
	 * @param code message number
	 * @param arg the text put in place of {0} in the message
	 */
	public OracleException(OracleException cause, int code, String arg)
	{
		super(code, arg);
		initCause(cause);
	}

	/**
	 * @param cause the exception that caused this one
	 * @param code message number
	 */
	public OracleException(Throwable cause, int code)
	{
		this(code);
		initCause(cause);
	}

	/**
	 * An error that has a text but no message number of its own.
	 */
	private OracleException(String message)
	{
		super(0, message, false);
	}

	/**
	 * Returns an exception whose message is the given text.
	 */
	public static OracleException fromMessage(String message)
	{
		return new OracleException(message);
	}
}
