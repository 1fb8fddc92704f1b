package macromedia.jdbc.oracle.util;

import java.util.ResourceBundle;

/**
 * An error of the driver's own code, identified by a message number whose text comes from the
 * driver's message resource. BaseExceptions.translate turns it into an SQLException and reads
 * the number and the dead-connection flag from it.
 */
public class UtilException extends Exception
{
	/**
	 * Texts of the message numbers, shared by all instances.
	 */
	private static final UtilLocalMessages localMessages = new UtilLocalMessages();
	static
	{
		localMessages.setResourceBundle(ResourceBundle.getBundle("macromedia.jdbc.oracle.messages"));
	}

	private final int errorNumber;

	private final boolean connectionDead;

	/**
	 * @param errorNumber message number
	 * @param arg the text put in place of {0} in the message
	 */
	public UtilException(int errorNumber, String arg)
	{
		this(errorNumber, getMessageText(errorNumber, new String[] { arg }), false);
	}

	/**
	 * @param errorNumber message number
	 * @param message the final text of the exception
	 * @param connectionDead true if the connection can no longer be used
	 */
	protected UtilException(int errorNumber, String message, boolean connectionDead)
	{
		super(message);
		this.errorNumber = errorNumber;
		this.connectionDead = connectionDead;
	}

	/**
	 * Returns the text of a message number with its arguments in place.
	 */
	public static String getMessageText(int code, String[] args)
	{
		return localMessages.getMessage(code, args);
	}

	public int getErrorNumber()
	{
		return errorNumber;
	}

	public boolean isConnectionDead()
	{
		return connectionDead;
	}
}
