package macromedia.jdbc.broker.utilities;

import com.ddtek.portal.api.LoggerAPI;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import macromedia.jdbc.oracle.util.LoggingUtil;

/**
 * Utility class to build a log message in a fluent style
 * <p>
 * Example
 * <p>
 * brokerLogger.startLogMessage()
 *                 .addLogPair( "socket", socket.toString() )
 *                 .addLogPair( "success", success )
 *                 .log( Level.FINEST, "SocketManager" )
 */
public class LogMessageBuilder implements LoggerAPI
{
    private StringBuilder buffer = new StringBuilder(256);
	public final Logger logger ;

	/**
     * Constructor
     *
     * @param logger
     *			The logger to send messages through
     */
	public LogMessageBuilder( Logger logger )
	{
		this.logger = logger ;
	}

    /**
     * Start a new log message
     */
    @Override
	public LoggerAPI startLogMessage()
    {
        buffer.setLength(0);
        return this;
    }

    /**
     * Start a new log message
     */
    @Override
	public LoggerAPI startLogMessage(String name)
    {
        buffer.setLength(0);
        buffer.append(name);
        return this;
    }

	/**
	 * Start a new log message and add two common fields
	 */
	public LoggerAPI startLogMessage(boolean success, long eventStarted)
	{
		buffer.setLength(0);
		long elapsedMilliseconds = System.currentTimeMillis() - eventStarted;
		addLogPair( "success", success);
		addLongPair( "ms", elapsedMilliseconds );
		return this;
	}

    /**
     * Adds a name value pair to the message
     */
    @Override
	public LoggerAPI addLogPair(String name, String value)
    {
        buffer.append('[');
        buffer.append(name);
        buffer.append('=');
        buffer.append(value);
        buffer.append(']');
        return this;
    }

    /**
     * Adds an int value pair to the message
     */
    public LoggerAPI addIntPair(String name, int value)
    {
        buffer.append('[');
        buffer.append(name);
        buffer.append('=');
        buffer.append(value);
        buffer.append(']');
        return this;
    }

    /**
     * Adds a long value pair to the message
     */
    public LoggerAPI addLongPair(String name, long value)
    {
        buffer.append('[');
        buffer.append(name);
        buffer.append('=');
        buffer.append(value);
        buffer.append(']');
        return this;
    }

	/**
	 * Adds a boolean value pair to the message
	 */
	@Override
	public LoggerAPI addLogPair(String name, boolean value)
	{
		buffer.append('[');
		buffer.append(name);
        buffer.append('=');
		buffer.append(value);
        buffer.append(']');
		return this;
	}

	/**
	 * Adds a name value pair to the message
	 */
	@Override
	public LoggerAPI addLogPair(String name, Object value)
	{
		buffer.append('[');
        buffer.append(name);
		buffer.append('=');
		buffer.append(value == null ? "null" : value.toString());
        buffer.append(']');
		return this;
	}

    /**
     * Adds a name value pair to the message
     */
    public LoggerAPI addLogPair(String name, String []value)
    {
        buffer.append('[');
        buffer.append(name);
        buffer.append('=');
        if (value == null)
        {
            buffer.append("null");
        }
        else
        {
            for (int ii = 0; ii < value.length; ++ii)
            {
				if (ii != 0)
				{
					buffer.append(',');
				}
                buffer.append(value[ii]);
            }
        }
        buffer.append(']');
        return this;
    }

    /**
     * Adds a name value pair to the message
     */
    public LoggerAPI addListPair(String name, List<String> value)
    {
        buffer.append('[');
        buffer.append(name);
        buffer.append('=');
        if (value == null)
        {
            buffer.append("null");
        }
        else
        {
            for (int ii = 0; ii < value.size(); ++ii)
            {
                if (ii != 0)
                {
                    buffer.append(',');
                }
                buffer.append(value.get(ii));
            }
        }
        buffer.append(']');
        return this;
    }

    public LoggerAPI addSection(String name)
    {
        buffer.append(name);
		buffer.append('{');
        return this;
    }

    public LoggerAPI endSection()
    {
        buffer.append('}');
        return this;
    }

    @Override
	public LoggerAPI addText(CharSequence value)
    {
        buffer.append(value);
        return this;
    }

    public LoggerAPI addText(char ch)
    {
        buffer.append(ch);
        return this;
    }

    public LoggerAPI addText(long value)
    {
        buffer.append(value);
        return this;
    }

    /**
     * Adds a set of values to the message
     */
    public LoggerAPI addText(CharSequence... names) {
        for (CharSequence name : names) {
            addText(name);
        }
        return this;
    }

    /**
     * Return the current log message
     */
    @Override
	public String toString()
    {
        return buffer.toString();
    }

	/**
	 * Determine whether a logger is enabled for a specific level
	 */
	@Override
	public boolean isLoggable(Level level)
	{
		return logger.isLoggable(level);
	}

	/**
	 * Determine whether a logger is enabled for the SEVERE level
	 */
	@Override
	public boolean isSevereLoggable()
	{
		return logger.isLoggable( Level.SEVERE ) ;
	}

	/**
	 * Determine whether a logger is enabled for the WARNING level
	 */
	public boolean isWarningLoggable()
	{
		return logger.isLoggable( Level.WARNING ) ;
	}

	/**
	 * Determine whether a logger is enabled for the INFO level
	 */
	@Override
	public boolean isInfoLoggable()
	{
		return logger.isLoggable( Level.INFO ) ;
	}

	/**
	 * Determine whether a logger is enabled for the CONFIG level
	 */
	@Override
	public boolean isConfigLoggable()
	{
		return logger.isLoggable( Level.CONFIG ) ;
	}

	/**
	 * Determine whether a logger is enabled for the FINE level
	 */
	public boolean isFineLoggable()
	{
		return logger.isLoggable( Level.FINE ) ;
	}

	/**
	 * Determine whether a logger is enabled for the FINER level
	 */
	public boolean isFinerLoggable()
	{
		return logger.isLoggable( Level.FINER ) ;
	}

	/**
	 * Determine whether a logger is enabled for the FINEST level
	 */
	@Override
	public boolean isFinestLoggable()
	{
		return logger.isLoggable( Level.FINEST ) ;
	}

	/**
     * Logs the message at the specified level
     */
    @Override
	public void log(Level level, String caller)
    {
        LoggingUtil.logMessage( level, logger, caller, buffer.toString()) ;
    }

    @Override
    public void log( Level level, String caller, Throwable exception )
    {
        LoggingUtil.logException( level, logger, caller, buffer.toString(), exception );
    }

    /**
     * Logs the message at the specified level
     */
    @Deprecated
    public void log(Level level, String caller, CharSequence message)
    {
        LoggingUtil.logMessage( level, logger, caller, message.toString()) ;
    }

	/**
     * Logs the message at the CONFIG level
     */
    public void logConfig(String caller)
    {
        log(Level.CONFIG, caller);
    }

	/**
     * Logs the message at the CONFIG level
     */
    public void logConfig(Throwable ex, String caller)
    {
		log(Level.CONFIG, caller, ex);
    }

    /**
     * Logs the message at the FINE level
     */
    public void logFine(String caller)
    {
        log(Level.FINE, caller);
    }

	/**
     * Logs the message at the FINE level
     */
    public void logFine(Throwable ex, String caller)
    {
		log(Level.FINE, caller, ex);
    }

	/**
     * Logs the message at the FINER level
     */
    public void logFiner(String caller)
    {
        log(Level.FINER, caller);
    }

    /**
     * Logs the message at the FINER level
     */
    public void logFiner(Throwable ex, String caller)
    {
        log(Level.FINER, caller, ex);
    }

    /**
     * Logs the message at the FINEST level
     */
    public void logFinest(String caller)
    {
        log(Level.FINEST, caller);
    }

    /**
     * Logs the message at the FINEST level
     */
    public void logFinest(Throwable ex, String caller)
    {
        log(Level.FINEST, caller, ex);
    }

    /**
     * Format a milliseconds since 1/1/1970 UTC timestamp in a user friendly way
     * @param timestamp  milliseconds since 1/1/1970 UTC
     * @return user friendly local time
     */
    public static String formatTimestamp( long timestamp )
    {
        final Date date = new Date(timestamp);
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG).format(date);
    }

    /**
     * Add an exception to the log message
     * Appends the exception message. If the stackflag is true it also adds the whole stack trace
     * @param stackFlag should we send the entire stack
     */
    @Override
    public LoggerAPI addException( final Throwable t, final boolean stackFlag )
    {
        int stackId = 0;
        Throwable exception = t;
        Set<Throwable> seen = new HashSet<>();
        while (exception != null && !seen.contains(exception))
        {
            stackId = appendException(exception, stackId, stackFlag);
            seen.add(exception);
            exception = exception.getCause();
        }
        return this;
    }

    protected int appendException( final Throwable t, int stackId, boolean stackFlag )
    {
        // message{[0=frame][1=frame]...}
        addSection(t.getMessage());
        if (stackFlag)
        {
            for (StackTraceElement traceElement : t.getStackTrace())
            {
                buffer.append('[').append(stackId++).append('=').append(traceElement.toString()).append(']');
            }
        }
        endSection();
        return stackId;
    }

    public static void appendEscapedByte(StringBuilder sb, byte aByte)
    {
        switch (aByte)
        {
            case '[':
            case ']':
            case '\\':
                sb.append('\\').append((char) aByte);
                break;
            case '\n':
                sb.append("\\n");
                break;
            case '\r':
                sb.append("\\r");
                break;
            case '\t':
                sb.append("\\t");
                break;
            case 0x00:
                sb.append("\\0");
                break;
            default:
                if (aByte >= 0x20 && aByte < 0x7f)
                {
                    sb.append((char) aByte);
                }
                else
                {
                    sb.append(String.format("\\x%02x", aByte & 0xff));
                }
                break;
        }
    }
}
