package macromedia.jdbc.oracle.util.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

import macromedia.jdbc.oracle.util.LoggingUtil;

/**
 * The logger of one connection. It wraps a java.util.logging Logger and builds event records of
 * the form "name[key=value]...exception{[n=stack element]...}" that are logged at CONFIG.
 */
public class DriverLogger
{
	private final Logger javaLogger;

	public DriverLogger(Logger javaLogger)
	{
		this.javaLogger = javaLogger;
	}

	public Logger getJavaLogger()
	{
		return javaLogger;
	}

	public boolean isLoggable(Level level)
	{
		return javaLogger.isLoggable(level);
	}

	/**
	 * Starts a new event record with the given name.
	 */
	public Event startEvent(String name)
	{
		return new Event(name);
	}

	/**
	 * One event record; each add method returns the record so that calls can be chained.
	 */
	public class Event
	{
		private final StringBuilder buffer = new StringBuilder(256);

		Event(String name)
		{
			buffer.append(name);
		}

		public Event addText(String name, String value)
		{
			buffer.append('[').append(name).append('=').append(value).append(']');
			return this;
		}

		public Event addValue(String name, long value)
		{
			buffer.append('[').append(name).append('=').append(value).append(']');
			return this;
		}

		/**
		 * Appends the exception and its causes, each followed by its stack when addStack is true.
		 */
		public Event addException(Throwable t, boolean addStack)
		{
			int line = 0;
			// a cause chain that loops back stops at the first exception seen again
			java.util.Set<Throwable> seen = new java.util.HashSet<Throwable>();
			while (t != null && seen.add(t))
			{
				buffer.append(t.getMessage()).append('{');
				if (addStack)
				{
					for (StackTraceElement e : t.getStackTrace())
					{
						buffer.append('[').append(line++).append('=').append(e).append(']');
					}
				}
				buffer.append('}');
				t = t.getCause();
			}
			return this;
		}

		/**
		 * Logs the record at CONFIG, naming the caller as the source method.
		 */
		public void logFrom(String caller)
		{
			LoggingUtil.logMessage(Level.CONFIG, javaLogger, caller, buffer.toString());
		}

		@Override
		public String toString()
		{
			return buffer.toString();
		}
	}
}
