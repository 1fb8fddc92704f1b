package macromedia.jdbc.oracle.base;

import java.sql.SQLException;
import macromedia.jdbc.oracle.util.ObjectVector;

/**
 * Worker thread class to support the connect timeout feature. The connect
 * attempt runs in this thread while the caller waits for it up to the
 * given timeout.
 */
final class ConnectTimeoutThread extends Thread {
    
    private static String footprint = "$Revision$";

    /**
     * OPTION_NONE and OPTION_DEFAULT share value 0, so they behave the same.
     */
    public final static int OPTION_NONE = 0;
    public final static int OPTION_DEFAULT = 0;
    public final static int OPTION_ONE = 1;
    public final static int OPTION_TWO = 2;


    /**
     * The outer connection for which the timeout thread is for.
     */
    private BaseConnection connection;
    /**
     * Set once the caller has stopped waiting for the connect operation.
     */
    private volatile boolean finished;
    /**
     * Did the connect operation succeed.
     */
    private boolean succeeded;
    /**
     * Any SQLException encountered during execution.
     */
    private SQLException failure;

    static ObjectVector activeThreads = null;

    /**
     * Lock guarding additions to and removals from the activeThreads ObjectVector.
     */
    static Object registryLock = new Object();

    /**
     * Append the specified ConnectTimeoutThread object to the activeThreads
     * ObjectVector.
     *
     * @param connectTimeoutThread  The ConnectTimeoutThread object that
     *                              should be added to the activeThreads
     *                              ObjectVector.
     */
    public static void register (ConnectTimeoutThread connectTimeoutThread)
    {
        // The registry is created lazily under the lock so concurrent first registrations cannot
        // create two vectors.
        synchronized (registryLock)
        {
            if (activeThreads == null)
                activeThreads = new ObjectVector();

            activeThreads.add(connectTimeoutThread);
        }
    }

    /**
     * Remove the specified ConnectTimeoutThread object from the activeThreads
     * ObjectVector.
     *
     * @param connectTimeoutThread  The ConnectTimeoutThread object that
     *                              should be removed from the activeThreads
     *                              ObjectVector.
     */
    public static void unregister (ConnectTimeoutThread connectTimeoutThread)
    {
        synchronized (registryLock)
        {
            // Assumes register ran first; with no prior registration activeThreads is still null.
            activeThreads.remove(connectTimeoutThread);
        }
    }

    /**
     * Make a connection attempt in a separate thread and wait for the specified
     * elapsed time before giving up on success and aborting. With OPTION_ONE,
     * interrupts of the waiting thread do not end the wait before the timeout.
     * A failure or a timeout is reported with an SQLException.
     */
    public void connect (BaseConnection connection, int timeoutSeconds,
            int option, BaseExceptions except) throws SQLException {
        // Pass in any data to the ConnectTimeoutThread object that it may need
        this.connection = connection;

        // Reset states to default values
        finished = false;
        succeeded = false;
        failure = null;

        // Register the thread in the ObjectVector of active threads.
        register(this);

        // Keep the vendor code on exceptions thrown while connecting.
        except.setIncludeVendorCode(true);
        // The thread can be started only once, so each instance serves a single connect call.
        start();                        // starts the connection attempt thread

        long millis = System.currentTimeMillis();
        // Widened to long before multiplying so large second counts do not overflow int.
        long wait = ((long) timeoutSeconds) * 1000L;
        long remaining = wait;
        int interrupts = 0;

        while (true) {
            try {
                join(remaining);
                // Set before reading succeeded, so a connect that completes after this point
                // closes its own transport rather than reporting success.
                finished = true;        // the wait is over, whether or not the attempt completed
            }
            catch (InterruptedException e) {
                // Continue waiting if the timeout was not reached yet
                long elapsed = System.currentTimeMillis() - millis;
                // Only OPTION_ONE resumes waiting after an interrupt; other options stop waiting
                // at the first interrupt.
                if (elapsed < wait) {
                    interrupts++;
                    if (option == OPTION_ONE) {
                        // Waits only for what is left; e.g. a 10 s timeout interrupted after 4 s
                        // waits 6 s more.
                        remaining = wait - elapsed;
                        continue;
                    }
                }
                if (interrupts > 0) {
                    // Interrupt the running connect attempt.
                    interrupt();
                }
                finished = true;        // the caller stops waiting here as well
            }
            break;
        }

        // Vendor code is no longer included on thrown exceptions.
        except.setIncludeVendorCode(false);

        // A failure takes priority over a timeout even if both occurred.
        if (failure != null)        // throw any connection failure exception
            throw failure;
        else if (!succeeded) {      // nothing threw during connect, it just timed out
            connection.abortConnect();
            // Error 6201 marks a wait cut short by an interrupt under the default option; every
            // other timeout gives 6049, both with SQLSTATE HYT00.
            throw except.createWithState((option == OPTION_DEFAULT) && (interrupts > 0)
                    ? 6201 : 6049, "HYT00");
        }
    }

    /**
     * Run the connect attempt.
     */
    public void run () {
        try {
            connection.connectInternal();
            // The parent has stopped waiting, so a late connection cannot be handed back and is
            // closed instead.
            if (finished)           // too late to succeed
                connection.implConnection.close();   // so just kill the connection
            else
                succeeded = true;    // signal parent thread
        }
        catch (SQLException failed) {
            failure = failed;       // signal parent thread
        }
        catch (Throwable thrown) {
            // any other error is reported to the parent as a connection failure
            SQLException wrapped = new SQLException(thrown.toString());
            wrapped.initCause(thrown);
            failure = wrapped;      // signal parent thread
        }
        finally
        {
            // Runs on every exit path so the registry never keeps a finished thread.
            unregister(this);
        }
    }
}
