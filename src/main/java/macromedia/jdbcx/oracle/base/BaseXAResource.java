/*
 * Wraps a driver XA resource so that each XA call runs while holding the managed connection's
 * monitor, with Xids checked before use and the connection's auto-commit and local-work state
 * switched around the delegated call. start turns auto-commit on and, when requiredLocalAutoCommit
 * is above zero, begins local work. end reverses both. prepare, commit, rollback, forget and
 * recover begin and end local work around the delegate call only when requiredLocalAutoCommit
 * equals 2. recover keeps a scan flag for delegates that return every Xid in one call. Each
 * SQLException is rethrown as an XAException carrying its message.
 */
package macromedia.jdbcx.oracle.base;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

public class BaseXAResource implements XAResource {
	
 	private static String footprint = "$Revision$";
	
	private DriverXAResource delegate;
	protected ManagedConnection xaConnection;
	/**
	 * Used only when the delegate returns all Xids at once; while true, recover calls with
	 * TMNOFLAGS or TMENDRSCAN fail with XAER_INVAL until a call with TMSTARTRSCAN clears it.
	 */
	private boolean scanInProgress;

	BaseXAResource(ManagedConnection xaconn, DriverXAResource delegate)  {
	    this.xaConnection = xaconn;
	    this.delegate = delegate;
		scanInProgress = false;
	}

	
	@Override
	public void start(Xid xid, int flags) throws XAException {
		synchronized(xaConnection) {
			try {
				checkXid(xid);
				try {
					if (delegate.requiredLocalAutoCommit > 0) {
						xaConnection.beginLocalWork();
					}
					xaConnection.setAutoCommit(true);
				}
				catch (java.sql.SQLException sqlex) {
					// This XAException is caught by the outer handler below, so a failed
					// local-work or auto-commit step is also undone.
					throw new XAException(sqlex.getMessage());
				}
				delegate.start(xid, flags);
			}
			catch (XAException xaex) {
				// Restores auto-commit off and ends local work, as end would, before rethrowing.
				// SQL errors here are dropped so the caller sees the original XA failure.
				try {
					xaConnection.setAutoCommit(false);
					if (delegate.requiredLocalAutoCommit > 0) {
						xaConnection.endLocalWork();
					}
				}
				catch (java.sql.SQLException sqlex) {
				}
				throw xaex;
			}
		}
	}

	@Override
	public void end(Xid xid, int flags) throws XAException {
		synchronized(xaConnection) {
			checkXid(xid);
			// The delegate ends the branch first; if it throws, the auto-commit and local-work
			// reset below is not reached.
			delegate.end(xid, flags);
			try {
				xaConnection.setAutoCommit(false);
				if (delegate.requiredLocalAutoCommit > 0) {
					xaConnection.endLocalWork();
				}
			}
			catch (java.sql.SQLException sqlex) {
				throw new XAException(sqlex.getMessage());
			}
		}
	 }

	@Override
	public int prepare(Xid xid) throws XAException {
		synchronized(xaConnection) {
			checkXid(xid);
			try {
				// Value 2 wraps each completion call in its own local work, while any value above
				// zero already opens local work between start and end.
				if (delegate.requiredLocalAutoCommit == 2) {
					xaConnection.beginLocalWork();
				}
				int vote = delegate.prepare(xid);
				if (delegate.requiredLocalAutoCommit == 2) {
					xaConnection.endLocalWork();
				}
				return vote;
			}
			catch (XAException xaex) {
				endLocalWorkAfterFailure();
				throw xaex;
			}
			catch (java.sql.SQLException sqlex) {
				// The resulting XAException holds only the SQL message, with no XA error code set.
				throw new XAException(sqlex.getMessage());
			}
		}
	 }

	@Override
	public void commit(Xid xid, boolean onePhase) throws XAException {
		synchronized(xaConnection) {
			checkXid(xid);
			try {
				if (delegate.requiredLocalAutoCommit == 2) {
					xaConnection.beginLocalWork();
				}
				delegate.commit(xid, onePhase);
				if (delegate.requiredLocalAutoCommit == 2) {
					xaConnection.endLocalWork();
				}
			}
			catch (XAException xaex) {
				endLocalWorkAfterFailure();
				throw xaex;
			}
			catch (java.sql.SQLException sqlex) {
				throw new XAException(sqlex.getMessage());
			}
		}
	}

	@Override
	public void rollback(Xid xid) throws XAException {
		synchronized(xaConnection) {
			checkXid(xid);
			try {
				if (delegate.requiredLocalAutoCommit == 2) {
					xaConnection.beginLocalWork();
				}
				delegate.rollback(xid);
				if (delegate.requiredLocalAutoCommit == 2) {
					xaConnection.endLocalWork();
				}
			}
			catch (XAException xaex) {
				endLocalWorkAfterFailure();
				throw xaex;
			}
			catch (java.sql.SQLException sqlex) {
				throw new XAException(sqlex.getMessage());
			}
		}
	}

	@Override
	public void forget(Xid xid) throws XAException {
		synchronized(xaConnection) {
			checkXid(xid);
			try {
				if (delegate.requiredLocalAutoCommit == 2) {
					xaConnection.beginLocalWork();
				}
				delegate.forget(xid);
				if (delegate.requiredLocalAutoCommit == 2) {
					xaConnection.endLocalWork();
				}
			}
			catch (XAException xaex) {
				endLocalWorkAfterFailure();
				throw xaex;
			}
			catch (java.sql.SQLException sqlex) {
				throw new XAException(sqlex.getMessage());
			}
		}
	}

	@Override
	public Xid[] recover(int flags) throws XAException {
		synchronized(xaConnection) {
			try {
				if (delegate.requiredLocalAutoCommit == 2) {
					xaConnection.beginLocalWork();
				}

				// Example: with an all-at-once delegate, recover(TMSTARTRSCAN) returns every Xid
				// and leaves the flag false. A later recover(TMENDRSCAN) returns an empty array
				// and sets the flag, and any further TMNOFLAGS call then fails.
				if (delegate.recoverReturnsAllXidsAtOnce()) {
					if (flags == XAResource.TMSTARTRSCAN || flags == (XAResource.TMSTARTRSCAN|XAResource.TMENDRSCAN)) {
						scanInProgress = false;
						Xid[] result = delegate.recover(flags);
						// With TMSTARTRSCAN and TMENDRSCAN combined, the scan is complete in one
						// call, so continuation calls are refused at once.
						if ((flags & TMENDRSCAN ) != 0) {
							scanInProgress = true;
						}
						if (delegate.requiredLocalAutoCommit == 2) {
							xaConnection.endLocalWork();
						}
						return result;
					}
					else if (flags == XAResource.TMNOFLAGS || flags == XAResource.TMENDRSCAN) {
						if (scanInProgress) {
							throw new XAException(XAException.XAER_INVAL);
						}
						else {
							Xid[] result = new Xid[0];
							scanInProgress = true;
							if (delegate.requiredLocalAutoCommit == 2) {
								xaConnection.endLocalWork();
							}
							return result;
						}
					}
				}
				else {
					// Other delegates receive the four accepted flag values unchanged and keep
					// their own scan position.
					if (flags == XAResource.TMSTARTRSCAN || flags == (XAResource.TMSTARTRSCAN|XAResource.TMENDRSCAN) ||
						flags == XAResource.TMNOFLAGS || flags == XAResource.TMENDRSCAN) {
						Xid[] result = delegate.recover(flags);
						if (delegate.requiredLocalAutoCommit == 2) {
							xaConnection.endLocalWork();
						}
						return result;
					}
				}
				// if we arrive here, the flags were illegal.
				if (delegate.requiredLocalAutoCommit == 2) {
					xaConnection.endLocalWork();
				}
			}
			catch (XAException xaex) {
				endLocalWorkAfterFailure();
				throw xaex;
			}
			catch (java.sql.SQLException sqlex) {
				throw new XAException(sqlex.getMessage());
			}
		}
		// Reached for any flag value other than the four accepted ones, after local work has been
		// ended inside the try.
		throw new XAException(XAException.XAER_INVAL);
	}

	@Override
	public boolean setTransactionTimeout(int seconds) throws XAException {
		synchronized (xaConnection) {
			// Timeouts are kept entirely by the delegate; the monitor only orders these calls
			// against the XA calls.
			return delegate.setTransactionTimeout(seconds);
		}
	}

	@Override
	public int getTransactionTimeout() throws XAException {
		synchronized (xaConnection) {
			return delegate.getTransactionTimeout();
		}
	}

	@Override
	public boolean isSameRM(XAResource sibling)  throws XAException {
		synchronized (xaConnection) {
			try {
				// Resources match when their delegates do. A sibling of any other class fails the
				// cast and is reported as a different resource manager.
				return delegate.isSameRM(((BaseXAResource)sibling).delegate);
			}
			catch (java.lang.ClassCastException cex) {
				return false;
			}
		}
	}

	/**
	 * Ends the local work begun for prepare, commit, rollback, forget or recover when the delegate
	 * failed, so the XA error is rethrown with the connection as a successful call leaves it.
	 */
	private void endLocalWorkAfterFailure() {
		if (delegate.requiredLocalAutoCommit == 2) {
			try {
				// Errors here are dropped so the caller's XAException is the one thrown.
				xaConnection.endLocalWork();
			}
			catch (java.sql.SQLException sqlex) {
			}
		}
	}

	/**
	 * Example: a 64-byte branch qualifier passes, while a 65-byte, empty or null one, or the same
	 * for the global id, fails with XAER_INVAL. Among the checked calls, only start undoes
	 * connection state after this check fails.
	 */
	private void checkXid(Xid xid) throws XAException {
		if (xid == null) {
			throw new XAException(XAException.XAER_INVAL);
		}
		byte[] gtid = xid.getGlobalTransactionId();
		if (!(gtid != null && gtid.length != 0 && gtid.length <= 64)) {
			throw new XAException(XAException.XAER_INVAL);
		}
		byte[] bqual = xid.getBranchQualifier();
		if (!(bqual != null && bqual.length != 0 && bqual.length <= 64)) {
			throw new XAException(XAException.XAER_INVAL);
		}
	}
}
