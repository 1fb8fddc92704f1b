package macromedia.jdbc.oracle.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 *
 * Factory that creates threads which set their name according to the factory's NamePrefix.
 * Optionally, we can set whether the factory wants to create Daemon-threads or not.
 */
public class NamedThreadFactory implements ThreadFactory
{
	/**
	 * The counter starts at 1 and is atomic, so concurrent calls get distinct numbers: prefix-1,
	 * prefix-2, and so on.
	 */
	private final AtomicInteger threadCounter = new AtomicInteger(1);
	private final String namePrefix;
	private final boolean daemon;

	/**
	 * Constructor for NamedThreadFactory
	 *
	 * @param namePrefix - The name prefix for the threads created via this factory.
	 * @param daemon - Defines if the threads should be created as daemon threads or traditional threads.
	 */
	public NamedThreadFactory(String namePrefix, boolean daemon)
	{
		if (namePrefix == null || namePrefix.length() == 0)
		{
			throw new IllegalArgumentException("namePrefix");
		}
		
		// A dash is added only when missing, so both "pool" and "pool-" name the first thread
		// "pool-1".
		this.namePrefix = namePrefix.endsWith("-") ? namePrefix : namePrefix + "-";
		this.daemon = daemon;
	}
	
	/**
	 * Constructor for NamedThreadFactory
	 * The constructed threads are created as Daemon threads.
	 * 
	 * @param namePrefix - The name prefix for the threads created via this factory.
	 */
	public NamedThreadFactory(String namePrefix)
	{
		// Daemon threads by default, so they never keep the JVM alive.
		this(namePrefix, true);
	}

	/**
	 * Creates a new thread with the specified namePrefix.
	 * 
	 * @param runnable The instance implementing the 'run'-method.
	 * @return Thread
	 */
	@Override
	public Thread newThread(Runnable runnable)
	{
		// The default factory supplies group and priority. Only name and daemon status are
		// overridden.
		Thread thread = Executors.defaultThreadFactory().newThread(runnable);
		thread.setName(namePrefix + threadCounter.getAndIncrement());
		thread.setDaemon(daemon);

		return thread;
	}
}
