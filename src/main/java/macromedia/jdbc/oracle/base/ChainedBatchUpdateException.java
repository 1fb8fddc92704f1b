/*
 * Batch update exception that keeps its own chain of follow-on exceptions. It tracks the first and
 * last link so each setNextException appends at the tail, and getNextException hands back the
 * head.
 */
package macromedia.jdbc.oracle.base;

import java.sql.BatchUpdateException;
import java.sql.SQLException;

public final class ChainedBatchUpdateException extends BatchUpdateException {
	private static final String footprint = "$Revision$";

	/**
	 * Head and tail of the chain; each new exception is linked onto the tail through its own
	 * setNextException.
	 */
	SQLException firstException, lastException;
	private int[] updateCounts;

	public ChainedBatchUpdateException(BaseExceptions exceptions) {
		// get a message to give to the base class constructor
		super(exceptions.messages.formatMessage(6052, null, false), "HY000", 0,
				null);
	}

	/**
	 * Takes message, state and code from exception and starts this chain with that exception's
	 * next exception.
	 */
	public ChainedBatchUpdateException(SQLException exception, int[] updateCounts) {
		super(exception.getMessage(), exception.getSQLState(), exception.getErrorCode(),
				updateCounts);
		setNextException(exception.getNextException());
		this.updateCounts = updateCounts;

	}

	/**
	 * The first call fixes the head; later calls attach ex behind the current tail and make it the
	 * new tail.
	 */
	@Override
	public void setNextException(SQLException ex) {
		if (firstException == null) {
			firstException = ex;
		}
		if (lastException != null) {
			lastException.setNextException(ex);
		}
		lastException = ex;
	}

	public void setUpdateCounts(int[] updateCounts) {
		this.updateCounts = updateCounts;
		if (firstException == lastException) {
		}
	}

	@Override
	public int[] getUpdateCounts() {
		return updateCounts;
	}

	@Override
	public SQLException getNextException() {
		return firstException;
	}
}
