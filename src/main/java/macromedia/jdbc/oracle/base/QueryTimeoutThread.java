package macromedia.jdbc.oracle.base;

/**
 * A single daemon thread that cancels the armed statement when its timeout in seconds runs out.
 * Setting timeout to 0 means idle, or disarmed before expiry.
 */
public class QueryTimeoutThread extends Thread {

	private static final String footprint = "$Revision$";

	private OracleStatement activeStatement;

	private int timeout = 0;

	private boolean running = true;

	private volatile boolean timing = false;

	/**
	 * The thread starts itself in the constructor and sits idle until arm is called.
	 */
	QueryTimeoutThread() {
		setDaemon(true);
		setName("DataDirect Connect Query Timeout-Thread");
		start();
	}

	@Override
	public synchronized void run() {
		while (running) {
			if (timeout == 0) {

				// not using the timer yet so let's wait
				try {
					wait();
				} catch (InterruptedException e) {
					// do nothing
				}
			} else {

				// time queries using this timeout value
				timing = true;

				// wait for the timeout value to elapse
				try {
					// Timeout is in seconds, so 30 waits 30000 ms. The multiplication is done in
					// long, so large values do not overflow.
					wait(timeout * 1000L);
				} catch (InterruptedException e) {
					// do nothing
				}

				// did the timer expire or was it reset before it expired ?
				if (timeout != 0) {

					// timed out so cancel the query
					try {
						activeStatement.timedOut = true;
						activeStatement.cancel();
					} catch (Exception e) {
						// do nothing
					}

					// nullify the timeout value, so we can start over below
					timeout = 0;
				}
				// Cleared after the cancel attempt, so disarm's spin lets its caller go on only
				// once no cancel for the old statement is still in flight.
				timing = false;
			}
		}
	}

	/**
	 * Replaces any earlier armed statement and wakes the idle wait. If the thread is already
	 * mid-wait, it keeps the old wait length.
	 */
	synchronized void arm(OracleStatement activeStatement, int timeout) {
		this.activeStatement = activeStatement;
		this.timeout = timeout;
		notify();
	}

	/**
	 * Clears the timeout and statement under the lock, then busy-waits outside it until run leaves
	 * its timing phase. Spinning while holding the lock would block run from ever waking up.
	 */
	void disarm() {
		synchronized (this) {
			timeout = 0;
			activeStatement = null;
			notify();
		}
		while (timing) {
			// do nothing
		}
	}

	/**
	 * Ends the loop after the current wait. The statement is not cancelled.
	 */
	synchronized void terminate() {
		running = false;
		timeout = 0;
		notify();
	}
}
