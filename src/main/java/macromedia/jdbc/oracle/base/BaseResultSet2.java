/*
 * Implements JDBC ResultSet over a BaseResultSet cursor, which holds the rows and returns column
 * values as BaseData objects, with column descriptions taken from a ColumnMap. Column getters
 * check that the set is open, validate the 1-based index and enforce ascending column order when
 * the cursor's stream mode lets values be read only once. They then check the row position, close
 * earlier streams, fetch the value in a requested internal type and record its nullness for
 * wasNull. Updaters build BaseData values through the connection's implementation object and pass
 * them to the cursor. Most methods synchronize on the connection object, which the init methods
 * set.
 */
package macromedia.jdbc.oracle.base;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;
import macromedia.jdbc.oracle.util.ObjectVector;

/**
 * Row data lives in the cursor; this class keeps only per-position bookkeeping (last column read,
 * open streams, insert flag, prefetch flag), which is reset or consulted around each cursor call.
 */
public class BaseResultSet2 implements ResultSet {

	private static String footprint = "$Revision$";

	/**
	 * Warning chain shared with the cursor: the init methods reuse the cursor's ErrorFactory when
	 * it already has one, or else create one and install it on the cursor, so both sides report
	 * into the same chain.
	 */
	ErrorFactory warnings;

	/**
	 * Builds the driver's exceptions; taken from the statement or the connection, depending on
	 * which init method ran.
	 */
	protected BaseExceptions exceptions;

	/**
	 * Null when the set was built from a connection; close and next then rethrow cursor failures
	 * without attempting recovery, and getStatement returns null.
	 */
	OracleStatement statement;

	BaseConnection connection;

	/**
	 * When true, getStatement returns null even if a statement exists.
	 */
	boolean statementHidden = false;

	/**
	 * Copied from the cursor at init; forward-only sets reject the scrolling methods through
	 * checkNotForwardOnly.
	 */
	private int resultSetType;

	/**
	 * Copied from the cursor at init; only CONCUR_UPDATABLE lets update methods past
	 * checkUpdatable.
	 */
	private int concurrency;

	/**
	 * Set by every column getter from the value just fetched, or from whether a stream came back,
	 * and returned by wasNull.
	 */
	protected boolean lastValueNull;

	ColumnMap columns;

	/**
	 * Highest valid 1-based column index; getters and updaters reject 0, negatives and anything
	 * above it.
	 */
	protected int columnCount;

	/**
	 * Reported by getFetchSize; setFetchSize also forwards a new value to the cursor.
	 */
	private int fetchSize;

	/**
	 * Stored and reported only; no method here passes it on to the cursor.
	 */
	private int fetchDirection = ResultSet.FETCH_UNKNOWN;

	/**
	 * Set to null once close succeeds; a null cursor is one of the conditions every open check
	 * tests.
	 */
	BaseResultSet cursor;

	/**
	 * True between moveToInsertRow and moveToCurrentRow; while set, the read and update position
	 * checks are skipped and insertRow is allowed.
	 */
	private boolean inserting;

	/**
	 * Highest column read on the current row, compared with the next requested index when streams
	 * close on read; movement resets it to 0 so any column can be read on the new row.
	 */
	int lastColumn = -1;

	/**
	 * Streams and readers handed out by the stream getters, kept so they can be closed when the
	 * caller moves or closes the set; null while none are tracked.
	 */
	protected ObjectVector openStreams;

	/**
	 * Size limit passed to the string, bytes and stream conversions; Integer.MAX_VALUE is what
	 * setMaxFieldSize stores for 0.
	 */
	protected int maxFieldSize = Integer.MAX_VALUE;

	/**
	 * Monitor for the synchronized methods; set to the connection, so synchronized methods of sets
	 * sharing a connection do not run concurrently.
	 */
	protected Object lock;

	/**
	 * True for forward-only read-only sets; only then does next adjust checkOnAccess.
	 */
	private boolean readOnlyForward = false;

	/**
	 * True when the cursor's stream mode equals 1; enables the reread check in getters and lets
	 * soft closeStreams calls actually close streams.
	 */
	protected boolean streamsCloseOnRead;

	/**
	 * True until streamsCloseOnRead has been computed from the cursor; the first getter or
	 * closeStreams call computes it and clears this flag, so the stream mode is queried once per
	 * set.
	 */
	protected boolean flagsChecked = true;

	/**
	 * When false, getters skip checkCanRead; next clears it after each successful move on
	 * read-only forward-only sets and sets it again once next returns false.
	 */
	protected boolean checkOnAccess = true;

	/**
	 * True when isBeforeFirst had to advance a forward-only cursor onto the first row to answer;
	 * the set keeps behaving as before-first until next consumes the flag.
	 */
	private boolean prefetched;

	/**
	 * Leaves every field at its default, including a null lock, so initFromStatement or
	 * initFromConnection must run before any synchronized method, which would throw
	 * NullPointerException on a null monitor.
	 */
	public BaseResultSet2() {
	}

	/**
	 * Both constructors delegate to an init method, which shares warnings with the cursor and ends
	 * by initializing the cursor.
	 */
	public BaseResultSet2(OracleStatement statement, ColumnMap columns,
			BaseResultSet cursor) throws SQLException {
		initFromStatement(statement, columns, cursor);
	}

	public BaseResultSet2(BaseConnection connection, ColumnMap columns,
			BaseResultSet cursor) throws SQLException {
		initFromConnection(connection, columns, cursor);
	}

	/**
	 * Takes the exception factory, fetch size, direction and row limit from the statement and the
	 * type and concurrency from the cursor. setRowLimit runs before cursor.initCursor, so the
	 * limit is already on the cursor when it is initialized.
	 */
	void initFromStatement(OracleStatement statement, ColumnMap columns,
			BaseResultSet cursor) throws SQLException {
		this.exceptions = statement.exceptions;
		this.statement = statement;
		this.columns = columns;
		// Counted once here; every index check in the getters and updaters relies on this value.
		this.columnCount = columns.count(1);
		// Reusing an existing chain keeps warnings raised by the cursor and by this set together
		// in getWarnings.
		if (cursor.warnings == null) {
			warnings = new ErrorFactory(exceptions.getMessages());
			cursor.setWarnings(warnings);
		} else {
			warnings = cursor.warnings;
		}

		this.cursor = cursor;

		// A maxRows of 0 leaves the cursor's row limit untouched; for example maxRows 100 caps the
		// cursor at 100 rows, and setFetchSize later rejects sizes above 100.
		if (statement.maxRows > 0) {
			cursor.setRowLimit(statement.maxRows);
		}
		this.fetchSize = statement.getFetchSize();
		resultSetType = cursor.getResultSetType();
		concurrency = cursor.getConcurrency();
		// Only this combination lets next turn off the per-read position check through
		// checkOnAccess.
		if (resultSetType == ResultSet.TYPE_FORWARD_ONLY
				&& concurrency == ResultSet.CONCUR_READ_ONLY)
			readOnlyForward = true;
		fetchDirection = statement.getFetchDirection();
		this.connection = statement.connection;

		// Runs after type, concurrency and row limit have been read from or set on the cursor.
		cursor.initCursor();
		// Locking on the connection rather than on this object serializes the synchronized methods
		// of every set sharing that connection.
		lock = connection;
		prefetched = false;
	}

	/**
	 * Same sequence as initFromStatement for a set with no statement: fetch size 0, direction
	 * FETCH_UNKNOWN and no row limit.
	 */
	void initFromConnection(BaseConnection connection, ColumnMap columns,
			BaseResultSet cursor) throws SQLException {

		this.exceptions = connection.exceptions;
		// A null statement disables recovery in close and next and makes getStatement return null.
		this.statement = null;

		this.columns = columns;
		this.columnCount = columns.count(1);
		if (cursor.warnings == null) {
			warnings = new ErrorFactory(exceptions.getMessages());
			cursor.setWarnings(warnings);
		} else {
			warnings = cursor.warnings;
		}
		this.cursor = cursor;
		this.fetchSize = 0;
		this.resultSetType = cursor.getResultSetType();
		this.concurrency = cursor.getConcurrency();
		if (resultSetType == ResultSet.TYPE_FORWARD_ONLY
				&& concurrency == ResultSet.CONCUR_READ_ONLY)
			readOnlyForward = true;
		this.fetchDirection = ResultSet.FETCH_UNKNOWN;
		this.connection = connection;
		cursor.initCursor();
		lock = this.connection;
		prefetched = false;
	}

	/**
	 * Reports rather than throws, testing the same three conditions that the open checks elsewhere
	 * throw on.
	 */
	public boolean isClosed() throws SQLException {
		synchronized (lock) {
			// The set also counts as closed once the connection's implementation is gone or has
			// sqlStateType 1.
			return cursor == null || connection.implConnection == null
					|| connection.implConnection.sqlStateType == 1;
		}
	}

	/**
	 * The method name goes into the message arguments so the error names the call that needs a
	 * scrollable set.
	 */
	void checkNotForwardOnly(String methodId) throws SQLException {
		if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
			String[] args = { methodId };
			throw connection.exceptions.createWithArgs(6020, args);
		}
	}

	/**
	 * Passing -1 checks only the set's concurrency; row-level operations such as insertRow use it
	 * to skip the per-column writable check.
	 */
	void checkUpdatable(int col) throws SQLException {
		if (concurrency != ResultSet.CONCUR_UPDATABLE)
			throw connection.exceptions.createByCode(6054);

		if (col != -1 && !columns.getColumn(col).isWritable())
			throw connection.exceptions.createByCode(6055);
	}

	/**
	 * Closes tracked streams first, then the cursor while the connection's implementation is still
	 * usable, then detaches from the statement; a second call finds the cursor null and skips the
	 * cursor close.
	 */
	public void close() throws SQLException {
		synchronized (lock) {
			if (openStreams != null) closeStreams(false);
			if (cursor != null
					&& connection.implConnection != null
					&& connection.implConnection.sqlStateType != 1) {
				// A cursor close failure is rethrown unless there is a statement and the
				// connection judges the error retryable, in which case the statement is recovered
				// and the cursor is dropped anyway.
				try {
					cursor.close();
				} catch (SQLException e) {
					if (statement == null || !connection.shouldRetry(e))
						throw e;
					connection.recover(statement);
				}
				// Reached after a normal close or after recovery, so a recovered failure still
				// leaves the set closed.
				cursor = null;
			}
			// Removal from the statement and clearing of its cache entries happen even when the
			// cursor was already closed or the implementation was gone.
			if (statement != null) {
				statement.removeResultSet(this);
				if (statement.cache != null) {
					if (statement.cache.entries != null) {
						statement.cache.entries.clear();
					}
				}
			}
		}
	}

	/**
	 * softClose is true from getters and updaters and false from movement and close. A soft call
	 * closes streams only when streamsCloseOnRead is set; otherwise earlier streams stay open and
	 * tracked until a hard close. Example: with stream mode other than 1, getBinaryStream(2) then
	 * getString(3) leaves the column 2 stream readable.
	 */
	protected void closeStreams(boolean softClose) {
		if (openStreams == null)
			return;
		int numStreams;
		if (flagsChecked) {
			flagsChecked = false;
			// Same one-time stream-mode lookup the getters do, needed because close or a move may
			// run before any getter.
			streamsCloseOnRead = cursor.getStreamMode() == 1;
		}

		// On a soft call outside close-on-read mode the list is kept intact, so those streams are
		// still closed on the next move or close.
		if (softClose && !streamsCloseOnRead)
			return;
		numStreams = openStreams.size();
		// Only the stream getters add elements, so each one is an InputStream or a Reader.
		for (int i = 0; i < numStreams; i++) {
			Object stream = openStreams.elementAt(i);
			// A failing close is ignored so the loop still reaches the remaining streams.
			try {
				if (stream instanceof InputStream)
					((InputStream) stream).close();
				else
					((Reader) stream).close();
			} catch (IOException e) {
			}
		}
		// Dropping the list means streams handed out later start a new one.
		openStreams = null;
	}

	/**
	 * First step of every movement method: throws if closed, then clears warnings, closes all
	 * tracked streams and sets lastColumn to 0 so column-order tracking restarts on the new row.
	 */
	private void checkOpenAndReset() throws SQLException {
		if (cursor == null || connection.implConnection == null
				|| connection.implConnection.sqlStateType == 1) {
			throw exceptions.createByCode(6009);
		}
		warnings.clear();
		if (openStreams != null) {
			closeStreams(false);
		}
		lastColumn = 0;
	}

	/**
	 * Called by every move except beforeFirst and afterLast; on an updatable set it discards
	 * pending column updates and, when on the insert row, returns to the current row.
	 */
	public void syncUpdatable() throws SQLException {
		if (concurrency == ResultSet.CONCUR_UPDATABLE) {
			cursor.clearUpdates();
			if (inserting)
				moveToCurrentRow();
		}
	}

	/**
	 * Reports the nullness recorded by the latest getter; movement does not reset it, so before
	 * any getter on a new row it still reflects the previous row.
	 */
	public boolean wasNull() throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null
					|| connection.implConnection.sqlStateType == 1) {
				throw exceptions.createByCode(6009);
			}
			return lastValueNull;
		}
	}

	/**
	 * Throws with SQLSTATE 24000 when not on a row, when a prefetched first row has not yet been
	 * reached through next, or when the row is deleted; on the insert row reads pass without these
	 * checks.
	 */
	void checkCanRead() throws SQLException {
		if (!inserting) {
			// prefetched means the cursor already sits on row 1 while the caller is still before
			// it, so a read here would expose a row next has not returned.
			if (!cursor.isOnRow() || prefetched)
				throw exceptions.createWithState(6004, "24000");
			if (cursor.isDeletedRow())
				throw exceptions.createWithState(6089, "24000");
		}
	}

	/**
	 * Same checks as checkCanRead without the prefetch test; used by the per-column update
	 * methods.
	 */
	void checkCanUpdate() throws SQLException {
		if (!inserting) {
			if (!cursor.isOnRow())
				throw exceptions.createWithState(6004, "24000");
			if (cursor.isDeletedRow()) {
				throw exceptions.createWithState(6089, "24000");
			}
		}
	}

	/**
	 * updateRow, deleteRow and refreshRow call this so they cannot act while on the insert row.
	 */
	void checkNotInserting() throws SQLException {
		if (inserting)
			throw exceptions.createByCode(6058);
	}

	/**
	 * Most by-name overloads resolve through this; it does not check whether the set is open, so
	 * that check happens in the index overload it feeds.
	 */
	int resolveColumn(String name) throws SQLException {
		// findColumn returns 0 when the name is not found, because valid indexes start at 1.
		int i = columns.findColumn(name);
		if (i == 0) {
			String[] args = { name };
			// The message carries the unknown name, with SQLSTATE 42S22.
			throw exceptions.createWithMessage(6005, args, "42S22");
		}
		return i;
	}

	/**
	 * Reports the offending index in the message with SQLSTATE 42S22.
	 */
	protected void throwInvalidColumn(int col) throws SQLException {
		Integer colInt = new Integer(col);
		String[] args = { colInt.toString() };
		throw exceptions.createWithMessage(6006, args, "42S22");
	}

	/**
	 * Raised when a column at or before the last one read is requested while streams close on
	 * read; SQLSTATE HY010.
	 */
	protected void throwColumnReread(int col) throws SQLException {
		Integer colInt = new Integer(col);
		String[] args = { colInt.toString() };
		throw exceptions.createWithMessage(6007, args, "HY010");
	}

	/**
	 * Reference sequence for every column getter below: open check, index range, lazy stream-mode
	 * lookup, ascending-order check, position check, soft stream close, then fetch and convert.
	 * Example in close-on-read mode: getString(3) sets lastColumn to 3, after which getString(2)
	 * or getString(3) on the same row fails while getString(4) succeeds; after next, lastColumn is
	 * 0 again.
	 */
	public String getString(int columnIndex) throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null
					|| connection.implConnection.sqlStateType == 1) {
				throw exceptions.createByCode(6009);
			}
			if (columnIndex <= 0 || columnIndex > columnCount) {
				throwInvalidColumn(columnIndex);
			}
			// Computed on first use rather than at init, so the cursor's stream mode is read once
			// per set.
			if (flagsChecked) {
				flagsChecked = false;
				streamsCloseOnRead = cursor.getStreamMode() == 1;
			}
			// Tested before lastColumn is updated; the <= comparison means reading the same column
			// twice also fails.
			if (columnIndex <= lastColumn && streamsCloseOnRead) {
				throwColumnReread(columnIndex);
			}
			// Recorded before checkCanRead, so a read that then fails the position check still
			// advances the column order.
			lastColumn = columnIndex;
			// next clears checkOnAccess on read-only forward-only sets positioned on a row, so
			// those reads skip the cursor position checks.
			if (checkOnAccess)
				checkCanRead();
			// Soft close: streams from earlier columns close here only in close-on-read mode.
			if (openStreams != null) {
				closeStreams(true);
			}
			// The second argument asks the cursor for the value in internal type 10; each getter
			// passes its own code.
			BaseData data = cursor.getColumnValue(columnIndex, 10);
			lastValueNull = data.isNull();
			// maxFieldSize is applied in the conversion; the default Integer.MAX_VALUE is the same
			// value setMaxFieldSize stores for 0.
			return data.getString(maxFieldSize, exceptions);
		}
	}

	/**
	 * The name is resolved first, so an unknown name fails with 42S22 even before the open check
	 * runs.
	 */
	public String getString(String columnName) throws SQLException {
		return getString(resolveColumn(columnName));
	}

	public boolean getBoolean(int columnIndex) throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null
					|| connection.implConnection.sqlStateType == 1) {
				throw exceptions.createByCode(6009);
			}
			if (columnIndex <= 0 || columnIndex > columnCount) {
				throwInvalidColumn(columnIndex);
			}
			if (flagsChecked) {
				flagsChecked = false;
				streamsCloseOnRead = cursor.getStreamMode() == 1;
			}
			if (columnIndex <= lastColumn && streamsCloseOnRead) {
				throwColumnReread(columnIndex);
			}
			lastColumn = columnIndex;
			if (checkOnAccess)
				checkCanRead();
			if (openStreams != null) {
				closeStreams(true);
			}
			// Requests internal type 9; nullness is recorded before the conversion, so wasNull
			// reflects this column even if getBoolean then throws.
			BaseData data = cursor.getColumnValue(columnIndex, 9);
			lastValueNull = data.isNull();
			return data.getBoolean(exceptions);
		}
	}

	public boolean getBoolean(String columnName) throws SQLException {
		return getBoolean(resolveColumn(columnName));
	}

	public byte getByte(int columnIndex) throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null
					|| connection.implConnection.sqlStateType == 1) {
				throw exceptions.createByCode(6009);
			}
			if (columnIndex <= 0 || columnIndex > columnCount) {
				throwInvalidColumn(columnIndex);
			}
			if (flagsChecked) {
				flagsChecked = false;
				streamsCloseOnRead = cursor.getStreamMode() == 1;
			}
			if (columnIndex <= lastColumn && streamsCloseOnRead) {
				throwColumnReread(columnIndex);
			}
			lastColumn = columnIndex;
			if (checkOnAccess)
				checkCanRead();
			if (openStreams != null) {
				closeStreams(true);
			}
			// Requests internal type 1 for the byte conversion; every check above matches
			// getString step for step.
			BaseData data = cursor.getColumnValue(columnIndex, 1);
			lastValueNull = data.isNull();
			return data.getByte(exceptions);
		}
	}

	public byte getByte(String columnName) throws SQLException {
		return getByte(resolveColumn(columnName));
	}

	public short getShort(int columnIndex) throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null
					|| connection.implConnection.sqlStateType == 1) {
				throw exceptions.createByCode(6009);
			}
			if (columnIndex <= 0 || columnIndex > columnCount) {
				throwInvalidColumn(columnIndex);
			}
			if (flagsChecked) {
				flagsChecked = false;
				streamsCloseOnRead = cursor.getStreamMode() == 1;
			}
			if (columnIndex <= lastColumn && streamsCloseOnRead) {
				throwColumnReread(columnIndex);
			}
			lastColumn = columnIndex;
			if (checkOnAccess)
				checkCanRead();
			if (openStreams != null) {
				closeStreams(true);
			}
			// Requests internal type 3; for a null column the returned primitive comes from
			// BaseData.getShort, and callers tell the cases apart with wasNull.
			BaseData data = cursor.getColumnValue(columnIndex, 3);
			lastValueNull = data.isNull();
			return data.getShort(exceptions);
		}
	}

	public short getShort(String columnName) throws SQLException {
		return getShort(resolveColumn(columnName));
	}

	public int getInt(int columnIndex) throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null
					|| connection.implConnection.sqlStateType == 1) {
				throw exceptions.createByCode(6009);
			}
			if (columnIndex <= 0 || columnIndex > columnCount) {
				throwInvalidColumn(columnIndex);
			}
			if (flagsChecked) {
				flagsChecked = false;
				streamsCloseOnRead = cursor.getStreamMode() == 1;
			}
			if (columnIndex <= lastColumn && streamsCloseOnRead) {
				throwColumnReread(columnIndex);
			}
			lastColumn = columnIndex;
			if (checkOnAccess)
				checkCanRead();
			if (openStreams != null) {
				closeStreams(true);
			}
			// Requests internal type 4 before converting with BaseData.getInt.
			BaseData data = cursor.getColumnValue(columnIndex, 4);
			lastValueNull = data.isNull();
			return data.getInt(exceptions);
		}
	}

	public int getInt(String columnName) throws SQLException {
		return getInt(resolveColumn(columnName));
	}

	public long getLong(int columnIndex) throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null
					|| connection.implConnection.sqlStateType == 1) {
				throw exceptions.createByCode(6009);
			}
			if (columnIndex <= 0 || columnIndex > columnCount) {
				throwInvalidColumn(columnIndex);
			}
			if (flagsChecked) {
				flagsChecked = false;
				streamsCloseOnRead = cursor.getStreamMode() == 1;
			}
			if (columnIndex <= lastColumn && streamsCloseOnRead) {
				throwColumnReread(columnIndex);
			}
			lastColumn = columnIndex;
			if (checkOnAccess)
				checkCanRead();
			if (openStreams != null) {
				closeStreams(true);
			}
			// Requests internal type 5 before converting with BaseData.getLong.
			BaseData data = cursor.getColumnValue(columnIndex, 5);
			lastValueNull = data.isNull();
			return data.getLong(exceptions);
		}
	}

	public long getLong(String columnName) throws SQLException {
		return getLong(resolveColumn(columnName));
	}

	public float getFloat(int columnIndex) throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null
					|| connection.implConnection.sqlStateType == 1) {
				throw exceptions.createByCode(6009);
			}
			if (columnIndex <= 0 || columnIndex > columnCount) {
				throwInvalidColumn(columnIndex);
			}
			if (flagsChecked) {
				flagsChecked = false;
				streamsCloseOnRead = cursor.getStreamMode() == 1;
			}
			if (columnIndex <= lastColumn && streamsCloseOnRead) {
				throwColumnReread(columnIndex);
			}
			lastColumn = columnIndex;
			if (checkOnAccess)
				checkCanRead();
			if (openStreams != null) {
				closeStreams(true);
			}
			// Requests internal type 6 before converting with BaseData.getFloat.
			BaseData data = cursor.getColumnValue(columnIndex, 6);
			lastValueNull = data.isNull();
			return data.getFloat(exceptions);
		}
	}

	public float getFloat(String columnName) throws SQLException {
		return getFloat(resolveColumn(columnName));
	}

	public double getDouble(int columnIndex) throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null
					|| connection.implConnection.sqlStateType == 1) {
				throw exceptions.createByCode(6009);
			}
			if (columnIndex <= 0 || columnIndex > columnCount) {
				throwInvalidColumn(columnIndex);
			}
			if (flagsChecked) {
				flagsChecked = false;
				streamsCloseOnRead = cursor.getStreamMode() == 1;
			}
			if (columnIndex <= lastColumn && streamsCloseOnRead) {
				throwColumnReread(columnIndex);
			}
			lastColumn = columnIndex;
			if (checkOnAccess)
				checkCanRead();
			if (openStreams != null) {
				closeStreams(true);
			}
			// Requests internal type 7 before converting with BaseData.getDouble.
			BaseData data = cursor.getColumnValue(columnIndex, 7);
			lastValueNull = data.isNull();
			return data.getDouble(exceptions);
		}
	}

	public double getDouble(String columnName) throws SQLException {
		return getDouble(resolveColumn(columnName));
	}

	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null
					|| connection.implConnection.sqlStateType == 1) {
				throw exceptions.createByCode(6009);
			}
			if (columnIndex <= 0 || columnIndex > columnCount) {
				throwInvalidColumn(columnIndex);
			}
			if (flagsChecked) {
				flagsChecked = false;
				streamsCloseOnRead = cursor.getStreamMode() == 1;
			}
			if (columnIndex <= lastColumn && streamsCloseOnRead) {
				throwColumnReread(columnIndex);
			}
			lastColumn = columnIndex;
			if (checkOnAccess)
				checkCanRead();
			if (openStreams != null) {
				closeStreams(true);
			}
			// Requests internal type 8, the same code the deprecated scale overload fetches with.
			BaseData data = cursor.getColumnValue(columnIndex, 8);
			lastValueNull = data.isNull();
			return data.getBigDecimal(exceptions);
		}
	}

	public BigDecimal getBigDecimal(String columnName) throws SQLException {
		return getBigDecimal(resolveColumn(columnName));
	}

	/**
	 * Same sequence as getBigDecimal(int), but scale is passed through to BaseData.getBigDecimal;
	 * the open check here tests only the cursor and the implementation object.
	 */
	@Deprecated
	public BigDecimal getBigDecimal(int columnIndex, int scale)
			throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}
			if (columnIndex <= 0 || columnIndex > columnCount) {
				throwInvalidColumn(columnIndex);
			}
			if (flagsChecked) {
				flagsChecked = false;
				streamsCloseOnRead = cursor.getStreamMode() == 1;
			}
			if (columnIndex <= lastColumn && streamsCloseOnRead) {
				throwColumnReread(columnIndex);
			}
			lastColumn = columnIndex;
			if (checkOnAccess)
				checkCanRead();
			if (openStreams != null) {
				closeStreams(true);
			}
			BaseData data = cursor.getColumnValue(columnIndex, 8);
			lastValueNull = data.isNull();
			return data.getBigDecimal(scale, exceptions);
		}
	}

	public byte[] getBytes(int columnIndex) throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}
			if (columnIndex <= 0 || columnIndex > columnCount) {
				throwInvalidColumn(columnIndex);
			}
			if (flagsChecked) {
				flagsChecked = false;
				streamsCloseOnRead = cursor.getStreamMode() == 1;
			}
			if (columnIndex <= lastColumn && streamsCloseOnRead) {
				throwColumnReread(columnIndex);
			}
			lastColumn = columnIndex;
			if (checkOnAccess)
				checkCanRead();
			if (openStreams != null) {
				closeStreams(true);
			}
			BaseData data = cursor.getColumnValue(columnIndex, 2);
			lastValueNull = data.isNull();
			// The charset passed to the conversion is the one the column descriptor reports when
			// given the connection's charset.
			return data.getBytes(maxFieldSize, columns.getColumn(columnIndex)
					.getCharset(connection.getCharset()), exceptions);
		}
	}

	public byte[] getBytes(String columnName) throws SQLException {
		return getBytes(resolveColumn(columnName));
	}

	/**
	 * Requests internal type 11; the -9999 argument is the same one getTime, getArray and
	 * getObject pass.
	 */
	public Date getDate(int columnIndex) throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}
			if (columnIndex <= 0 || columnIndex > columnCount) {
				throwInvalidColumn(columnIndex);
			}
			if (flagsChecked) {
				flagsChecked = false;
				streamsCloseOnRead = cursor.getStreamMode() == 1;
			}
			if (columnIndex <= lastColumn && streamsCloseOnRead) {
				throwColumnReread(columnIndex);
			}
			lastColumn = columnIndex;
			if (checkOnAccess)
				checkCanRead();
			if (openStreams != null) {
				closeStreams(true);
			}
			BaseData data = cursor.getColumnValue(columnIndex, 11);
			lastValueNull = data.isNull();
			return data.getDate(-9999, exceptions);
		}
	}

	public Time getTime(int columnIndex) throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}
			if (columnIndex <= 0 || columnIndex > columnCount) {
				throwInvalidColumn(columnIndex);
			}
			if (flagsChecked) {
				flagsChecked = false;
				streamsCloseOnRead = cursor.getStreamMode() == 1;
			}
			if (columnIndex <= lastColumn && streamsCloseOnRead) {
				throwColumnReread(columnIndex);
			}
			lastColumn = columnIndex;
			if (checkOnAccess)
				checkCanRead();
			if (openStreams != null) {
				closeStreams(true);
			}
			// Requests internal type 12 and converts with the same -9999 argument as getDate.
			BaseData data = cursor.getColumnValue(columnIndex, 12);
			lastValueNull = data.isNull();
			return data.getTime(-9999, exceptions);
		}
	}

	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}
			if (columnIndex <= 0 || columnIndex > columnCount) {
				throwInvalidColumn(columnIndex);
			}
			if (flagsChecked) {
				flagsChecked = false;
				streamsCloseOnRead = cursor.getStreamMode() == 1;
			}
			if (columnIndex <= lastColumn && streamsCloseOnRead) {
				throwColumnReread(columnIndex);
			}
			lastColumn = columnIndex;
			if (checkOnAccess)
				checkCanRead();
			if (openStreams != null) {
				closeStreams(true);
			}
			// Requests internal type 13; unlike getDate and getTime, no extra argument goes to the
			// conversion.
			BaseData data = cursor.getColumnValue(columnIndex, 13);
			lastValueNull = data.isNull();
			return data.getTimestamp(exceptions);
		}
	}

	/**
	 * Stream getters take nullness from whether a stream came back rather than from data.isNull,
	 * and register each non-null stream so the next move, close or close-on-read getter closes it.
	 */
	public InputStream getAsciiStream(int columnIndex) throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}
			if (columnIndex <= 0 || columnIndex > columnCount) {
				throwInvalidColumn(columnIndex);
			}
			if (flagsChecked) {
				flagsChecked = false;
				streamsCloseOnRead = cursor.getStreamMode() == 1;
			}
			if (columnIndex <= lastColumn && streamsCloseOnRead) {
				throwColumnReread(columnIndex);
			}
			lastColumn = columnIndex;
			if (checkOnAccess)
				checkCanRead();
			if (openStreams != null) {
				closeStreams(true);
			}
			BaseData data = cursor.getColumnValue(columnIndex, 15);
			InputStream is = data.getAsciiStream(maxFieldSize, connection,
					exceptions, true);
			// A null stream is reported as SQL NULL; only real streams are added to the list.
			if (is != null) {
				if (openStreams == null)
					openStreams = new ObjectVector();
				openStreams.addElement(is);
				lastValueNull = false;
			} else {
				lastValueNull = true;
			}
			return is;
		}
	}

	@Deprecated
	public InputStream getUnicodeStream(int columnIndex) throws SQLException {
		synchronized (lock) {
			// The transaction must support Unicode streams. This is checked before the open check,
			// unless the implementation is gone, in which case the open check reports the closed set.
			if (connection.implConnection != null
					&& !connection.implConnection.supportsUnicodeStreams()) {
				String[] args = { "ResultSet.getUnicodeStream" };
				throw connection.exceptions.createWithArgs(6003, args);
			}

			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}
			if (columnIndex <= 0 || columnIndex > columnCount) {
				throwInvalidColumn(columnIndex);
			}
			if (flagsChecked) {
				flagsChecked = false;
				streamsCloseOnRead = cursor.getStreamMode() == 1;
			}
			if (columnIndex <= lastColumn && streamsCloseOnRead) {
				throwColumnReread(columnIndex);
			}
			lastColumn = columnIndex;
			if (checkOnAccess)
				checkCanRead();
			if (openStreams != null) {
				closeStreams(true);
			}
			// Requests internal type 17; tracking and nullness follow getAsciiStream.
			BaseData data = cursor.getColumnValue(columnIndex, 17);
			InputStream is = data.getUnicodeStream(maxFieldSize, connection,
					exceptions);
			if (is != null) {
				if (openStreams == null)
					openStreams = new ObjectVector();
				openStreams.addElement(is);
				lastValueNull = false;
			} else {
				lastValueNull = true;
			}
			return is;
		}
	}

	public InputStream getBinaryStream(int columnIndex) throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}
			if (columnIndex <= 0 || columnIndex > columnCount) {
				throwInvalidColumn(columnIndex);
			}
			if (flagsChecked) {
				flagsChecked = false;
				streamsCloseOnRead = cursor.getStreamMode() == 1;
			}
			if (columnIndex <= lastColumn && streamsCloseOnRead) {
				throwColumnReread(columnIndex);
			}
			lastColumn = columnIndex;
			if (checkOnAccess)
				checkCanRead();
			if (openStreams != null) {
				closeStreams(true);
			}
			// Requests internal type 14; the returned stream is tracked like the ascii stream.
			BaseData data = cursor.getColumnValue(columnIndex, 14);
			InputStream is = data.getBinaryStream(maxFieldSize, connection,
					exceptions, true);
			if (is != null) {
				if (openStreams == null)
					openStreams = new ObjectVector();
				openStreams.addElement(is);
				lastValueNull = false;
			} else {
				lastValueNull = true;
			}
			return is;
		}
	}

	@Deprecated
	public BigDecimal getBigDecimal(String columnName, int scale)
			throws SQLException {
		// Resolves the name, then applies the scale through the deprecated index overload.
		return getBigDecimal(resolveColumn(columnName), scale);
	}

	public Date getDate(String columnName) throws SQLException {
		return getDate(resolveColumn(columnName));
	}

	public Time getTime(String columnName) throws SQLException {
		return getTime(resolveColumn(columnName));
	}

	public Timestamp getTimestamp(String columnName) throws SQLException {
		return getTimestamp(resolveColumn(columnName));
	}

	@Deprecated
	public InputStream getAsciiStream(String columnName) throws SQLException {
		return getAsciiStream(resolveColumn(columnName));
	}

	@Deprecated
	public InputStream getUnicodeStream(String columnName) throws SQLException {
		return getUnicodeStream(resolveColumn(columnName));
	}

	public InputStream getBinaryStream(String columnName) throws SQLException {
		return getBinaryStream(resolveColumn(columnName));
	}

	/**
	 * Returns the head of the chain shared with the cursor; movement methods clear it through
	 * checkOpenAndReset.
	 */
	public SQLWarning getWarnings() throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null
					|| connection.implConnection.sqlStateType == 1) {
				throw exceptions.createByCode(6009);
			}
			return warnings.getFirstWarning();
		}
	}

	public void clearWarnings() throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}
			warnings.clear();
		}
	}

	public String getCursorName() throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}
			// The cursor supplies the name; nothing is cached here.
			return cursor.getCursorName();
		}
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}
			// The connection's implementation object builds the metadata by wrapping this set.
			OracleResultSetMetaData meta = connection.implConnection
					.wrapObject(this, exceptions);
			return meta;
		}
	}

	/**
	 * Chooses the fetch type from the column's JDBC type: SQLXML and NCLOB columns are fetched as
	 * internal type 20 and wrapped through DataConverter, all others map their JDBC type through
	 * BaseData.getInternalType. A null value returns null before any conversion is attempted.
	 */
	public Object getObject(int columnIndex) throws SQLException {

		synchronized (lock) {
			int type;
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}
			if (columnIndex <= 0 || columnIndex > columnCount) {
				throwInvalidColumn(columnIndex);
			}
			if (flagsChecked) {
				flagsChecked = false;
				streamsCloseOnRead = cursor.getStreamMode() == 1;
			}
			if (columnIndex <= lastColumn && streamsCloseOnRead) {
				throwColumnReread(columnIndex);
			}
			lastColumn = columnIndex;
			if (checkOnAccess)
				checkCanRead();
			if (openStreams != null) {
				closeStreams(true);
			}
			// Checked after the shared preamble, so the ordering and position rules apply to every
			// branch.
			type = columns.getColumn(columnIndex).getType();
			if (type == Types.SQLXML) {
				BaseData data = cursor.getColumnValue(columnIndex, 20);
				lastValueNull = data.isNull();
				if (lastValueNull)
					return null;
				else
					return DataConverter.getSQLXML(data, connection, exceptions);
			} else if (type == Types.NCLOB) {
				BaseData data = cursor.getColumnValue(columnIndex, 20);
				lastValueNull = data.isNull();
				if (lastValueNull)
					return null;
				else
					return DataConverter.getNClob(data, connection, exceptions);
			}

			// The same internal type is used for the fetch and for the conversion below, so the
			// two always agree.
			type = BaseData.getInternalType(columns.getColumn(columnIndex)
					.getType());
			BaseData data = cursor.getColumnValue(columnIndex, type);
			lastValueNull = data.isNull();
			if (lastValueNull)
				return null;
			else
				return data.getObject(type, maxFieldSize, -9999,
						connection, exceptions);
		}
	}

	public Object getObject(String columnName) throws SQLException {
		return getObject(resolveColumn(columnName));
	}

	/**
	 * Resolves like resolveColumn but requires an open set first; its not-found error carries
	 * SQLSTATE 42S22 and no name argument.
	 */
	public int findColumn(String columnName) throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}
			int i = columns.findColumn(columnName);
			if (i == 0) {
				throw exceptions.createWithState(6005, "42S22");
			}
			return i;
		}
	}

	public Reader getCharacterStream(int columnIndex) throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}
			if (columnIndex <= 0 || columnIndex > columnCount) {
				throwInvalidColumn(columnIndex);
			}
			if (flagsChecked) {
				flagsChecked = false;
				streamsCloseOnRead = cursor.getStreamMode() == 1;
			}
			if (columnIndex <= lastColumn && streamsCloseOnRead) {
				throwColumnReread(columnIndex);
			}
			lastColumn = columnIndex;
			if (checkOnAccess)
				checkCanRead();
			if (openStreams != null) {
				closeStreams(true);
			}
			// Requests internal type 18; the reader is tracked and closed with the other streams.
			BaseData data = cursor.getColumnValue(columnIndex, 18);
			Reader reader = data.getCharacterStream(maxFieldSize, connection,
					exceptions, true);
			if (reader != null) {
				lastValueNull = false;
				if (openStreams == null)
					openStreams = new ObjectVector();
				openStreams.addElement(reader);
			} else {
				lastValueNull = true;
			}
			return reader;
		}
	}

	public Reader getCharacterStream(String columnName) throws SQLException {
		return getCharacterStream(resolveColumn(columnName));
	}

	/**
	 * Order matters: checkOpenAndReset clears warnings, streams and column order, syncUpdatable
	 * drops pending updates, and only then does the cursor move. Example: after isBeforeFirst
	 * prefetched row 1 on a forward-only set, next returns true without calling the cursor, and
	 * reads then see row 1.
	 */
	public boolean next() throws SQLException {
		synchronized (lock) {
			checkOpenAndReset();
			syncUpdatable();
			if (prefetched) {
				prefetched = false;
				return true;
			}
			boolean result = false;
			// A failed move is retried once after recovery when there is a statement and the
			// connection judges the error retryable; a second failure propagates to the caller.
			try {
				result = cursor.next();
			} catch (SQLException e) {
				if (statement == null || !connection.shouldRetry(e))
					throw e;
				connection.recover(statement);
				result = cursor.next();
			}
			// After a successful move the per-read position check is turned off; once next returns
			// false it is turned back on, so reads past the end fail.
			if (readOnlyForward)
				checkOnAccess = !result;
			return result;
		}
	}

	/**
	 * The forward-only check runs before the open check, so a closed forward-only set reports the
	 * forward-only error.
	 */
	public boolean previous() throws SQLException {
		synchronized (lock) {
			checkNotForwardOnly("ResultSet.previous");
			checkOpenAndReset();
			syncUpdatable();
			return cursor.previous();
		}
	}

	/**
	 * Scroll methods share previous's sequence; row and rows go to the cursor unchanged, so the
	 * meaning of zero and negative values is the cursor's.
	 */
	public boolean absolute(int row) throws SQLException {
		synchronized (lock) {
			checkNotForwardOnly("ResultSet.absolute");
			checkOpenAndReset();
			syncUpdatable();
			return cursor.absolute(row);
		}
	}

	public boolean relative(int rows) throws SQLException {
		synchronized (lock) {
			checkNotForwardOnly("ResultSet.relative");
			checkOpenAndReset();
			syncUpdatable();
			return cursor.relative(rows);
		}
	}

	public boolean first() throws SQLException {
		synchronized (lock) {
			checkNotForwardOnly("ResultSet.first");
			checkOpenAndReset();
			syncUpdatable();
			return cursor.first();
		}
	}

	public boolean last() throws SQLException {
		synchronized (lock) {
			checkNotForwardOnly("ResultSet.last");
			checkOpenAndReset();
			syncUpdatable();
			return cursor.last();
		}
	}

	/**
	 * Unlike the other moves, beforeFirst and afterLast do not call syncUpdatable, so pending
	 * updates and the insert-row flag are left as they are.
	 */
	public void beforeFirst() throws SQLException {
		synchronized (lock) {
			checkNotForwardOnly("ResultSet.beforeFirst");
			checkOpenAndReset();
			cursor.beforeFirst();
		}
	}

	public void afterLast() throws SQLException {
		synchronized (lock) {
			checkNotForwardOnly("ResultSet.afterLast");
			checkOpenAndReset();
			cursor.afterLast();
		}
	}

	/**
	 * While prefetched the caller has not reached row 1, so this answers false although the cursor
	 * is on it.
	 */
	public boolean isFirst() throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}
			if (prefetched)
				return false;
			return cursor.isFirst();
		}
	}

	/**
	 * The open check comes first here, then the forward-only rejection, the reverse of the
	 * scrolling methods.
	 */
	public boolean isLast() throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}
			checkNotForwardOnly("ResultSet.isLast");
			return cursor.isLast();
		}
	}

	/**
	 * For a forward-only cursor still before the first row, this advances once and keeps the
	 * result in prefetched, so the answer is whether a first row exists. Example: an empty
	 * forward-only set answers false; one with rows answers true, and the following next returns
	 * true without moving again. Scrollable sets report the cursor state directly.
	 */
	public boolean isBeforeFirst() throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}
			// Repeated calls while prefetched answer true without touching the cursor.
			if (prefetched)
				return true;
			if (cursor.isBeforeFirst()) {
				if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
					prefetched = cursor.next();
					return prefetched;
				} else
					return true;
			} else
				return false;
		}
	}

	public boolean isAfterLast() throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}
			return cursor.isAfterLast();
		}
	}

	public int getRow() throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}
			// While prefetched the caller still appears before the first row, so the row number is
			// 0.
			if (prefetched)
				return 0;
			return cursor.getRow();
		}
	}

	/**
	 * 0 maps to Integer.MAX_VALUE so the conversions see no limit; any other value, negatives
	 * included, is stored as given.
	 */
	void setMaxFieldSize(int max) throws SQLException {
		synchronized (lock) {
			if (max == 0)
				this.maxFieldSize = Integer.MAX_VALUE;
			else
				this.maxFieldSize = max;
		}
	}

	/**
	 * Rejected on forward-only sets for every direction; the value is validated by
	 * OracleStatement.checkFetchDirection and then only stored.
	 */
	public void setFetchDirection(int direction) throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}

			checkNotForwardOnly("ResultSet.setFetchDirection");

			OracleStatement.checkFetchDirection(exceptions, direction);
			this.fetchDirection = direction;
		}
	}

	public int getFetchDirection() throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}
			return fetchDirection;
		}
	}

	public void setFetchSize(int rows) throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}
			// Accepts 0 up to the statement's maxRows when that is positive, otherwise any
			// non-negative value; example: with maxRows 100, 50 is accepted while 200 and -1
			// throw. Accepted values are forwarded to the cursor.
			if (rows < 0
					|| (statement != null && statement.maxRows > 0 && rows > statement.maxRows)) {
				String[] args = { "setFetchSize" };
				throw exceptions.createWithArgs(6002, args);
			}
			this.fetchSize = rows;
			cursor.setFetchSize(rows);
		}
	}

	public int getFetchSize() throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}
			return fetchSize;
		}
	}

	/**
	 * Answers without an open check, so the type is still available after close.
	 */
	public int getType() throws SQLException {
		synchronized (lock) {
			return resultSetType;
		}
	}

	public int getConcurrency() throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}
			return concurrency;
		}
	}

	/**
	 * Answers false regardless of any changes made to the row; rowInserted does the same.
	 */
	public boolean rowUpdated() throws SQLException {
		synchronized (lock) {
			return false;
		}
	}

	public boolean rowInserted() throws SQLException {
		synchronized (lock) {
			return false;
		}
	}

	public boolean rowDeleted() throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}
			return cursor.isDeletedRow();
		}
	}

	/**
	 * Update sequence shared by the per-column updaters: open check, index range, concurrency and
	 * writable-column check, row position check, soft stream close, then a BaseData value passed
	 * to cursor.updateValue. Here the handler gets the column's own internal type and a null
	 * object.
	 */
	public void updateNull(int columnIndex) throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}

			if (columnIndex <= 0 || columnIndex > columnCount) {
				throwInvalidColumn(columnIndex);
			}
			checkUpdatable(columnIndex);
			checkCanUpdate();
			if (openStreams != null) {
				closeStreams(true);
			}
			int type = BaseData.getInternalType(columns
					.getColumn(columnIndex).getType());
			BaseData value = connection.implConnection.createObjectHandler(type,
					TypeConstants.INSTANCE, null);
			cursor.updateValue(columnIndex, value);
		}
	}

	/**
	 * Primitive updaters create an empty handler of a fixed internal type and then set the value
	 * on it, rather than passing an object.
	 */
	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}

			if (columnIndex <= 0 || columnIndex > columnCount) {
				throwInvalidColumn(columnIndex);
			}
			checkUpdatable(columnIndex);
			checkCanUpdate();
			if (openStreams != null) {
				closeStreams(true);
			}
			// Internal type 9, the same code getBoolean fetches with.
			BaseData value = connection.implConnection.createHandler(
					9, TypeConstants.INSTANCE);
			value.setBoolean(x);
			cursor.updateValue(columnIndex, value);
		}
	}

	public void updateByte(int columnIndex, byte x) throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}

			if (columnIndex <= 0 || columnIndex > columnCount) {
				throwInvalidColumn(columnIndex);
			}
			checkUpdatable(columnIndex);
			checkCanUpdate();
			if (openStreams != null) {
				closeStreams(true);
			}
			// Internal type 1, matching getByte.
			BaseData value = connection.implConnection.createHandler(
					1, TypeConstants.INSTANCE);
			value.setByte(x);
			cursor.updateValue(columnIndex, value);
		}
	}

	public void updateShort(int columnIndex, short x) throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}

			if (columnIndex <= 0 || columnIndex > columnCount) {
				throwInvalidColumn(columnIndex);
			}
			checkUpdatable(columnIndex);
			checkCanUpdate();
			if (openStreams != null) {
				closeStreams(true);
			}
			// Internal type 3, matching getShort.
			BaseData value = connection.implConnection.createHandler(
					3, TypeConstants.INSTANCE);
			value.setShort(x);
			cursor.updateValue(columnIndex, value);
		}
	}

	public void updateInt(int columnIndex, int x) throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}

			if (columnIndex <= 0 || columnIndex > columnCount) {
				throwInvalidColumn(columnIndex);
			}
			checkUpdatable(columnIndex);
			checkCanUpdate();
			if (openStreams != null) {
				closeStreams(true);
			}
			// Internal type 4, matching getInt.
			BaseData value = connection.implConnection.createHandler(
					4, TypeConstants.INSTANCE);
			value.setInt(x);
			cursor.updateValue(columnIndex, value);
		}
	}

	public void updateLong(int columnIndex, long x) throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}

			if (columnIndex <= 0 || columnIndex > columnCount) {
				throwInvalidColumn(columnIndex);
			}
			checkUpdatable(columnIndex);
			checkCanUpdate();
			if (openStreams != null) {
				closeStreams(true);
			}
			// Internal type 5, matching getLong.
			BaseData value = connection.implConnection.createHandler(
					5, TypeConstants.INSTANCE);
			value.setLong(x);
			cursor.updateValue(columnIndex, value);
		}
	}

	public void updateFloat(int columnIndex, float x) throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}

			if (columnIndex <= 0 || columnIndex > columnCount) {
				throwInvalidColumn(columnIndex);
			}
			checkUpdatable(columnIndex);
			checkCanUpdate();
			if (openStreams != null) {
				closeStreams(true);
			}
			// Internal type 6, matching getFloat.
			BaseData value = connection.implConnection.createHandler(
					6, TypeConstants.INSTANCE);
			value.setFloat(x);
			cursor.updateValue(columnIndex, value);
		}
	}

	public void updateDouble(int columnIndex, double x) throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}

			if (columnIndex <= 0 || columnIndex > columnCount) {
				throwInvalidColumn(columnIndex);
			}
			checkUpdatable(columnIndex);
			checkCanUpdate();
			if (openStreams != null) {
				closeStreams(true);
			}
			// Internal type 7, matching getDouble.
			BaseData value = connection.implConnection.createHandler(
					7, TypeConstants.INSTANCE);
			value.setDouble(x);
			cursor.updateValue(columnIndex, value);
		}
	}

	/**
	 * Object updaters hand the value straight to createObjectHandler, so a null x is passed
	 * through as the value.
	 */
	public void updateBigDecimal(int columnIndex, BigDecimal x)
			throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}

			if (columnIndex <= 0 || columnIndex > columnCount) {
				throwInvalidColumn(columnIndex);
			}
			checkUpdatable(columnIndex);
			checkCanUpdate();
			if (openStreams != null) {
				closeStreams(true);
			}
			BaseData value = connection.implConnection.createObjectHandler(
					8, TypeConstants.INSTANCE, x);
			cursor.updateValue(columnIndex, value);
		}
	}

	public void updateString(int columnIndex, String x) throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}

			if (columnIndex <= 0 || columnIndex > columnCount) {
				throwInvalidColumn(columnIndex);
			}
			checkUpdatable(columnIndex);
			checkCanUpdate();
			if (openStreams != null) {
				closeStreams(true);
			}
			// Internal type 10, matching getString.
			BaseData value = connection.implConnection.createObjectHandler(
					10, TypeConstants.INSTANCE, x);
			cursor.updateValue(columnIndex, value);
		}
	}

	public void updateBytes(int columnIndex, byte[] x) throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}

			if (columnIndex <= 0 || columnIndex > columnCount) {
				throwInvalidColumn(columnIndex);
			}
			checkUpdatable(columnIndex);
			checkCanUpdate();
			if (openStreams != null) {
				closeStreams(true);
			}
			// Internal type 2, matching getBytes.
			BaseData value = connection.implConnection.createObjectHandler(
					2, TypeConstants.INSTANCE, x);
			cursor.updateValue(columnIndex, value);
		}
	}

	public void updateDate(int columnIndex, Date x) throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}

			if (columnIndex <= 0 || columnIndex > columnCount) {
				throwInvalidColumn(columnIndex);
			}
			checkUpdatable(columnIndex);
			checkCanUpdate();
			if (openStreams != null) {
				closeStreams(true);
			}
			// Internal type 11, matching getDate.
			BaseData value = connection.implConnection.createObjectHandler(
					11, TypeConstants.INSTANCE, x);
			cursor.updateValue(columnIndex, value);
		}
	}

	public void updateTime(int columnIndex, Time x) throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}

			if (columnIndex <= 0 || columnIndex > columnCount) {
				throwInvalidColumn(columnIndex);
			}
			checkUpdatable(columnIndex);
			checkCanUpdate();
			if (openStreams != null) {
				closeStreams(true);
			}
			// Internal type 12, matching getTime.
			BaseData value = connection.implConnection.createObjectHandler(
					12, TypeConstants.INSTANCE, x);
			cursor.updateValue(columnIndex, value);
		}
	}

	public void updateTimestamp(int columnIndex, Timestamp x)
			throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}

			if (columnIndex <= 0 || columnIndex > columnCount) {
				throwInvalidColumn(columnIndex);
			}
			checkUpdatable(columnIndex);
			checkCanUpdate();
			if (openStreams != null) {
				closeStreams(true);
			}
			BaseData value;
			// Non-null timestamps are wrapped in DateTimeValue with a null second argument before
			// binding; null is bound as is.
			if (x==null) {
			    value = connection.implConnection.createObjectHandler(
					13, TypeConstants.INSTANCE, null);
			} else {
			    value = connection.implConnection.createObjectHandler(
						13, TypeConstants.INSTANCE,
						new DateTimeValue(x, null));
			}

			cursor.updateValue(columnIndex, value);
		}
	}

	/**
	 * The int-length overloads widen to long and reuse the long versions, so all checks happen
	 * there.
	 */
	public void updateAsciiStream(int columnIndex, InputStream x, int length)
			throws SQLException {
		synchronized (lock) {
			updateAsciiStream(columnIndex, x, (long) length);
		}

	}

	public void updateBinaryStream(int columnIndex, InputStream x, int length)
			throws SQLException {
		synchronized (lock) {
			updateBinaryStream(columnIndex, x, (long) length);
		}

	}

	public void updateCharacterStream(int columnIndex, Reader x, int length)
			throws SQLException {
		synchronized (lock) {
			updateCharacterStream(columnIndex, x, (long) length);
		}

	}

	/**
	 * NClob values are bound through their character stream and SQLXML values through a reader;
	 * anything else goes through wrapLobStream and a handler chosen for the column descriptor.
	 */
	public void updateObject(int columnIndex, Object x, int scale)
			throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}

			if (columnIndex <= 0 || columnIndex > columnCount) {
				throwInvalidColumn(columnIndex);
			}
			checkUpdatable(columnIndex);
			checkCanUpdate();
			if (openStreams != null) {
				closeStreams(true);
			}
			Object xx;
			if (x != null && x instanceof java.sql.NClob) {
				Reader characterStream = ((NClob) x).getCharacterStream();
				BaseData value = connection.implConnection.createHandlerFor(
						characterStream, TypeConstants.INSTANCE);
				cursor.updateValue(columnIndex, value);
				return;
			} else if (x != null && x instanceof java.sql.SQLXML) {
				Reader r = null;
				// The driver's own SQLXML hands over its reader directly; other implementations
				// supply getCharacterStream.
				if (x instanceof BaseSQLXML) {
					r = ((BaseSQLXML) x).getReader();
				}
				else {
					r = ((SQLXML) x).getCharacterStream();
				}
				LengthLimitedReader rr = null;
				// A null reader is bound as null; a non-null one is wrapped with length -1 and its
				// checks disabled.
				if (r != null) {
					rr = new LengthLimitedReader(r, -1L, connection,
							exceptions);
					rr.disableChecks();
				}
				BaseData value = connection.implConnection.createHandlerFor(
						rr, TypeConstants.INSTANCE);
				cursor.updateValue(columnIndex, value);
			} else {
				xx = wrapLobStream(x, scale);
				BaseData value = connection.implConnection.createHandlerFor(xx,
						columns.getColumn(columnIndex));
				// When the handler has internal type 8, its BigDecimal is read back through
				// getBigDecimal(scale) and stored again, so the scale applies to the bound value.
				if (value.type == 8) {
					value
							.setBigDecimal(value.getBigDecimal(scale,
									exceptions));
				}
				cursor.updateValue(columnIndex, value);
			}
		}
	}

	/**
	 * NClob and SQLXML values are handled as in the scale overload. For STRUCT and ARRAY columns a
	 * non-null value must be the driver's BaseStruct or BaseArray, whose descriptor or row source
	 * becomes the bound value; other implementations fail with 6185 naming the type.
	 */
	public void updateObject(int columnIndex, Object x) throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}
			if (columnIndex <= 0 || columnIndex > columnCount) {
				throwInvalidColumn(columnIndex);
			}
			checkUpdatable(columnIndex);
			checkCanUpdate();
			if (openStreams != null) {
				closeStreams(true);
			}
			Object xx;
			if (x != null && x instanceof java.sql.NClob) {
				Reader characterStream = ((NClob) x).getCharacterStream();
				BaseData value = connection.implConnection.createHandlerFor(
						characterStream, TypeConstants.INSTANCE);
				cursor.updateValue(columnIndex, value);
				return;
			} else if (x != null && x instanceof java.sql.SQLXML) {
				java.io.Reader r = null;
				if (x instanceof BaseSQLXML) {
					r = ((BaseSQLXML) x).getReader();
				}
				else {
					r = ((SQLXML) x).getCharacterStream();
				}

				LengthLimitedReader rr = null;
				if (r != null) {
					rr = new LengthLimitedReader(r, -1L, connection,
							exceptions);
					rr.disableChecks();
				}
				BaseData value = connection.implConnection.createHandlerFor(rr,
						TypeConstants.INSTANCE);
				cursor.updateValue(columnIndex, value);
			} else {
				ColumnDescriptor cd = columns.getColumn(columnIndex);
				int jdbcType = cd.getType();
				BaseData value = null;
				if (jdbcType == Types.STRUCT) {
					if (x != null) {
						if (!(x instanceof BaseStruct)) {
							String[] args = { "java.sql.Types.STRUCT" };
							throw exceptions.createWithArgs(6185, args);
						}
						value = ((BaseStruct) x).getDescriptor();
					}
				} else if (jdbcType == Types.ARRAY) {
					if (x != null) {
						if (!(x instanceof BaseArray)) {
							String[] args = { "java.sql.Types.ARRAY" };
							throw exceptions.createWithArgs(6185, args);
						}
						value = ((BaseArray) x).getRowSource();
					}
				}
				// Reached for all other column types and for null STRUCT or ARRAY values, which go
				// through the generic handler.
				if (value == null) {
					xx = wrapLobStream(x, -1L);
					value = connection.implConnection.createHandlerFor(xx, cd);
				}
				cursor.updateValue(columnIndex, value);
			}
		}
	}

	public void updateNull(String columnName) throws SQLException {
		updateNull(resolveColumn(columnName));
	}

	public void updateBoolean(String columnName, boolean x) throws SQLException {
		updateBoolean(resolveColumn(columnName), x);
	}

	public void updateByte(String columnName, byte x) throws SQLException {
		updateByte(resolveColumn(columnName), x);
	}

	public void updateShort(String columnName, short x) throws SQLException {
		updateShort(resolveColumn(columnName), x);
	}

	public void updateInt(String columnName, int x) throws SQLException {
		updateInt(resolveColumn(columnName), x);
	}

	public void updateLong(String columnName, long x) throws SQLException {
		updateLong(resolveColumn(columnName), x);
	}

	public void updateFloat(String columnName, float x) throws SQLException {
		updateFloat(resolveColumn(columnName), x);
	}

	public void updateDouble(String columnName, double x) throws SQLException {
		updateDouble(resolveColumn(columnName), x);
	}

	public void updateBigDecimal(String columnName, BigDecimal x)
			throws SQLException {
		updateBigDecimal(resolveColumn(columnName), x);
	}

	public void updateString(String columnName, String x) throws SQLException {
		updateString(resolveColumn(columnName), x);
	}

	public void updateBytes(String columnName, byte[] x) throws SQLException {
		updateBytes(resolveColumn(columnName), x);
	}

	public void updateDate(String columnName, Date x) throws SQLException {
		updateDate(resolveColumn(columnName), x);
	}

	public void updateTime(String columnName, Time x) throws SQLException {
		updateTime(resolveColumn(columnName), x);
	}

	public void updateTimestamp(String columnName, Timestamp x)
			throws SQLException {
		updateTimestamp(resolveColumn(columnName), x);
	}

	/**
	 * Resolves the name and widens the length, reaching the long overload's checks.
	 */
	public void updateAsciiStream(String columnName, InputStream x, int length)
			throws SQLException {
		synchronized (lock) {
			updateAsciiStream(resolveColumn(columnName), x, (long) length);
		}

	}

	public void updateBinaryStream(String columnName, InputStream x, int length)
			throws SQLException {
		synchronized (lock) {
			updateBinaryStream(resolveColumn(columnName), x, (long) length);
		}

	}

	public void updateCharacterStream(String columnName, Reader x, int length)
			throws SQLException {
		synchronized (lock) {
			updateCharacterStream(resolveColumn(columnName), x, length);
		}

	}

	public void updateObject(String columnName, Object x, int scale)
			throws SQLException {
		updateObject(resolveColumn(columnName), x, scale);
	}

	public void updateObject(String columnName, Object x) throws SQLException {
		updateObject(resolveColumn(columnName), x);
	}

	/**
	 * Allowed only on the insert row of an updatable set; the row-level -1 skips the per-column
	 * writable check.
	 */
	public void insertRow() throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}

			checkUpdatable(-1);
			if (!inserting)
				throw exceptions.createByCode(6061);
			cursor.insertRow();
		}
	}

	/**
	 * Uses checkCanRead rather than checkCanUpdate, so it is also refused while a first row is
	 * prefetched but not yet reached through next.
	 */
	public void updateRow() throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}

			checkUpdatable(-1);
			checkNotInserting();
			checkCanRead();
			if (openStreams != null) {
				closeStreams(true);
			}

			cursor.updateRow();
		}
	}

	/**
	 * The concurrency check comes before the open check here, unlike the other row operations.
	 */
	public void deleteRow() throws SQLException {
		synchronized (lock) {
			checkUpdatable(-1);
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}
			checkNotInserting();
			cursor.deleteRow();
		}
	}

	/**
	 * No concurrency check; before-first and after-last positions are rejected, and whether the
	 * row is deleted is not checked here.
	 */
	public void refreshRow() throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}
			checkNotInserting();
			checkNotForwardOnly("ResultSet.refreshRow");
			if (cursor.isBeforeFirst() || cursor.isAfterLast()) {
				throw exceptions.createByCode(6004);
			}
			cursor.refreshRow();
		}
	}

	/**
	 * Discards pending column updates while leaving the position unchanged; the position check
	 * still rejects a deleted row.
	 */
	public void cancelRowUpdates() throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}
			checkUpdatable(-1);
			checkCanUpdate();
			cursor.clearUpdates();
		}
	}

	/**
	 * No concurrency check here; update methods called afterwards still fail on a read-only set
	 * through checkUpdatable.
	 */
	public void moveToInsertRow() throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}
			inserting = true;
			cursor.beginInsert();
		}
	}

	public void moveToCurrentRow() throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}
			// Clearing the flag re-enables the position checks for reads and updates.
			inserting = false;
			cursor.endInsert();
		}
	}

	public Statement getStatement() throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}
			// For prepared statements the wrapped statement is returned; sets built from a
			// connection return the null statement field.
			if (!statementHidden) {
				if (statement instanceof BasePreparedStatement)
					return ((BasePreparedStatement) statement)
							.getWrappedStatement();
				else
					return statement;
			} else
				return null;
		}
	}

	/**
	 * Only two map keys are consulted, chosen by column type: BYTESFORNCHAR for NCHAR, NVARCHAR
	 * and ROWID, BYTESFORCHAR for CHAR and VARCHAR; other entries are ignored. Example: a VARCHAR
	 * column with BYTESFORCHAR mapped to byte[].class is fetched and converted with code -999,
	 * otherwise the column's internal type is used as in getObject(int).
	 */
	public Object getObject(int columnIndex, Map map) throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}
			if (columnIndex <= 0 || columnIndex > columnCount) {
				throwInvalidColumn(columnIndex);
			}
			if (flagsChecked) {
				flagsChecked = false;
				streamsCloseOnRead = cursor.getStreamMode() == 1;
			}
			if (columnIndex <= lastColumn && streamsCloseOnRead) {
				throwColumnReread(columnIndex);
			}
			lastColumn = columnIndex;
			if (checkOnAccess)
				checkCanRead();
			if (openStreams != null) {
				closeStreams(true);
			}
			int type = columns.getColumn(columnIndex).getType();
			Object mapClass = null;
			switch (type) {
				case Types.NCHAR :
				case Types.NVARCHAR :
				case Types.ROWID :
					mapClass = map.get("BYTESFORNCHAR");
					break;
				case Types.CHAR :
				case Types.VARCHAR :
					mapClass = map.get("BYTESFORCHAR");
					break;
				default :
					break;
			}
			int getType = -1;
			// a byte[] mapping requests the column's raw bytes
			if (mapClass != null && mapClass == byte[].class)
				getType = -999;
			if (getType == -1)
				getType = BaseData.getInternalType(type);
			BaseData data = cursor.getColumnValue(columnIndex, getType);
			lastValueNull = data.isNull();
			if (lastValueNull)
				return null;
			else
				return data.getObject(getType, maxFieldSize, -9999,
						connection, exceptions);
		}
	}

	/**
	 * Not supported; the error carries the method name.
	 */
	public Ref getRef(int i) throws SQLException {
		synchronized (lock) {
			String[] args = { "ResultSet.getRef" };
			throw connection.exceptions.createWithArgs(6003, args);
		}
	}

	/**
	 * Accepts BLOB columns, or LONGVARBINARY when the implementation supports LOBs; the type check
	 * follows the shared preamble, so a rejected call still advances lastColumn.
	 */
	public Blob getBlob(int columnIndex) throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}
			if (columnIndex <= 0 || columnIndex > columnCount) {
				throwInvalidColumn(columnIndex);
			}
			if (flagsChecked) {
				flagsChecked = false;
				streamsCloseOnRead = cursor.getStreamMode() == 1;
			}
			if (columnIndex <= lastColumn && streamsCloseOnRead) {
				throwColumnReread(columnIndex);
			}
			lastColumn = columnIndex;
			if (checkOnAccess)
				checkCanRead();
			if (openStreams != null) {
				closeStreams(true);
			}
			int type = columns.getColumn(columnIndex).getType();
			if (type != Types.BLOB
					&& !(type == Types.LONGVARBINARY && connection.implConnection
							.supportsLobs())) {
				throw exceptions.createByCode(6008);
			}
			BaseData data = cursor.getColumnValue(columnIndex, 19);
			lastValueNull = data.isNull();
			return data.getBlob(connection, exceptions);
		}
	}

	/**
	 * Accepts CLOB and NCLOB, and LONGVARCHAR or LONGNVARCHAR when LOBs are supported; the value
	 * is fetched as internal type 20.
	 */
	public Clob getClob(int columnIndex) throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}
			if (columnIndex <= 0 || columnIndex > columnCount) {
				throwInvalidColumn(columnIndex);
			}
			if (flagsChecked) {
				flagsChecked = false;
				streamsCloseOnRead = cursor.getStreamMode() == 1;
			}
			if (columnIndex <= lastColumn && streamsCloseOnRead) {
				throwColumnReread(columnIndex);
			}
			lastColumn = columnIndex;
			if (checkOnAccess)
				checkCanRead();
			if (openStreams != null) {
				closeStreams(true);
			}
			int type = columns.getColumn(columnIndex).getType();
			if (type != Types.CLOB
					&& type != Types.NCLOB
					&& !((type == Types.LONGVARCHAR || type == Types.LONGNVARCHAR)
							&& connection.implConnection.supportsLobs())) {
				throw exceptions.createByCode(6008);
			}
			BaseData data = cursor.getColumnValue(columnIndex, 20);
			lastValueNull = data.isNull();
			return data.getClob(connection, exceptions);
		}
	}

	public Array getArray(int columnIndex) throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}
			if (columnIndex <= 0 || columnIndex > columnCount) {
				throwInvalidColumn(columnIndex);
			}
			// Array support is checked right after the index, before column order and row position
			// are tested.
			if (!connection.implConnection.supportsArrays()) {
				String[] args = { "ResultSet.getArray" };
				throw connection.exceptions.createWithArgs(6003, args);
			}

			if (flagsChecked) {
				flagsChecked = false;
				streamsCloseOnRead = cursor.getStreamMode() == 1;
			}
			if (columnIndex <= lastColumn && streamsCloseOnRead) {
				throwColumnReread(columnIndex);
			}
			lastColumn = columnIndex;
			if (checkOnAccess)
				checkCanRead();
			if (openStreams != null) {
				closeStreams(true);
			}
			BaseData data = cursor.getColumnValue(columnIndex, 22);
			lastValueNull = data.isNull();
			return data.getArray(-9999, exceptions);
		}
	}

	/**
	 * Unlike most by-name overloads, the name is resolved inside the lock.
	 */
	public Object getObject(String columnName, Map map) throws SQLException {
		synchronized (lock) {
			return getObject(resolveColumn(columnName), map);
		}
	}

	public Ref getRef(String colName) throws SQLException {
		synchronized (lock) {
			String[] args = { "ResultSet.getRef" };
			throw connection.exceptions.createWithArgs(6003, args);
		}
	}

	public Blob getBlob(String colName) throws SQLException {
		return getBlob(resolveColumn(colName));
	}

	public Clob getClob(String colName) throws SQLException {
		return getClob(resolveColumn(colName));
	}

	public Array getArray(String colName) throws SQLException {
		return getArray(resolveColumn(colName));
	}

	/**
	 * Same as getDate(int) with the calendar passed to the conversion.
	 */
	public Date getDate(int columnIndex, Calendar cal) throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}
			if (columnIndex <= 0 || columnIndex > columnCount) {
				throwInvalidColumn(columnIndex);
			}
			if (flagsChecked) {
				flagsChecked = false;
				streamsCloseOnRead = cursor.getStreamMode() == 1;
			}
			if (columnIndex <= lastColumn && streamsCloseOnRead) {
				throwColumnReread(columnIndex);
			}
			lastColumn = columnIndex;
			if (checkOnAccess)
				checkCanRead();
			if (openStreams != null) {
				closeStreams(true);
			}
			BaseData data = cursor.getColumnValue(columnIndex, 11);
			lastValueNull = data.isNull();
			return data.getDate(-9999, cal, exceptions);
		}
	}

	public Date getDate(String columnName, Calendar cal) throws SQLException {
		return getDate(resolveColumn(columnName), cal);
	}

	/**
	 * Same as getTime(int) with the calendar passed to the conversion.
	 */
	public Time getTime(int columnIndex, Calendar cal) throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}
			if (columnIndex <= 0 || columnIndex > columnCount) {
				throwInvalidColumn(columnIndex);
			}
			if (flagsChecked) {
				flagsChecked = false;
				streamsCloseOnRead = cursor.getStreamMode() == 1;
			}
			if (columnIndex <= lastColumn && streamsCloseOnRead) {
				throwColumnReread(columnIndex);
			}
			lastColumn = columnIndex;
			if (checkOnAccess)
				checkCanRead();
			if (openStreams != null) {
				closeStreams(true);
			}
			BaseData data = cursor.getColumnValue(columnIndex, 12);
			lastValueNull = data.isNull();
			return data.getTime(-9999, cal, exceptions);
		}
	}

	public Time getTime(String columnName, Calendar cal) throws SQLException {
		return getTime(resolveColumn(columnName), cal);
	}

	/**
	 * Same as getTimestamp(int) with the calendar passed to the conversion.
	 */
	public Timestamp getTimestamp(int columnIndex, Calendar cal)
			throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}
			if (columnIndex <= 0 || columnIndex > columnCount) {
				throwInvalidColumn(columnIndex);
			}
			if (flagsChecked) {
				flagsChecked = false;
				streamsCloseOnRead = cursor.getStreamMode() == 1;
			}
			if (columnIndex <= lastColumn && streamsCloseOnRead) {
				throwColumnReread(columnIndex);
			}
			lastColumn = columnIndex;
			if (checkOnAccess)
				checkCanRead();
			if (openStreams != null) {
				closeStreams(true);
			}
			BaseData data = cursor.getColumnValue(columnIndex, 13);
			lastValueNull = data.isNull();
			return data.getTimestamp(cal, exceptions);
		}
	}

	public Timestamp getTimestamp(String columnName, Calendar cal)
			throws SQLException {
		return getTimestamp(resolveColumn(columnName), cal);
	}

	/**
	 * Not supported; throws without checking whether the set is open and without taking the lock.
	 */
	public URL getURL(int i) throws SQLException {
		String[] args = { "ResultSet.getURL" };
		throw exceptions.createWithArgs(6003, args);
	}

	public URL getURL(String colName) throws SQLException {
		String[] args = { "ResultSet.getURL" };
		throw exceptions.createWithArgs(6003, args);
	}

	/**
	 * Not supported; like getURL it throws before any open check.
	 */
	public void updateRef(int i, Ref x) throws SQLException {
		String[] args = { "ResultSet.updateRef" };
		throw exceptions.createWithArgs(6003, args);
	}

	public void updateRef(String colName, Ref x) throws SQLException {
		String[] args = { "ResultSet.updateRef" };
		throw exceptions.createWithArgs(6003, args);
	}

	/**
	 * Blob objects go to createObjectHandler with internal type 19, the code getBlob fetches with.
	 */
	public void updateBlob(int columnIndex, Blob x) throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}

			if (columnIndex <= 0 || columnIndex > columnCount) {
				throwInvalidColumn(columnIndex);
			}
			checkUpdatable(columnIndex);
			checkCanUpdate();
			if (openStreams != null) {
				closeStreams(true);
			}
			BaseData value = connection.implConnection.createObjectHandler(
					19, TypeConstants.INSTANCE, x);
			cursor.updateValue(columnIndex, value);
		}
	}

	public void updateBlob(String columnName, Blob x) throws SQLException {
		updateBlob(resolveColumn(columnName), x);
	}

	/**
	 * Clob objects are bound with internal type 20, the code getClob fetches with.
	 */
	public void updateClob(int columnIndex, Clob x) throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}

			if (columnIndex <= 0 || columnIndex > columnCount) {
				throwInvalidColumn(columnIndex);
			}
			checkUpdatable(columnIndex);
			checkCanUpdate();
			if (openStreams != null) {
				closeStreams(true);
			}
			BaseData value = connection.implConnection.createObjectHandler(
					20, TypeConstants.INSTANCE, x);
			cursor.updateValue(columnIndex, value);
		}
	}

	public void updateClob(String columnName, Clob x) throws SQLException {
		updateClob(resolveColumn(columnName), x);
	}

	/**
	 * Not supported; throws before any open check.
	 */
	public void updateArray(int i, Array x) throws SQLException {
		String[] args = { "ResultSet.updateArray" };
		throw exceptions.createWithArgs(6003, args);
	}

	public void updateArray(String colName, Array x) throws SQLException {
		String[] args = { "ResultSet.updateArray" };
		throw exceptions.createWithArgs(6003, args);
	}

	/**
	 * Holdability comes from the cursor, not from the statement.
	 */
	public int getHoldability() throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}
			return cursor.getHoldability();
		}
	}

	/**
	 * The national-character getters reuse the ordinary getters unchanged, including their type
	 * codes and ordering rules.
	 */
	public Reader getNCharacterStream(int columnIndex) throws SQLException {
		synchronized (lock) {
			return getCharacterStream(columnIndex);
		}

	}

	public Reader getNCharacterStream(String columnLabel) throws SQLException {
		synchronized (lock) {
			return getCharacterStream(columnLabel);
		}

	}

	public String getNString(int columnIndex) throws SQLException {
		synchronized (lock) {
			return getString(columnIndex);
		}

	}

	public String getNString(String columnLabel) throws SQLException {
		synchronized (lock) {
			return getString(columnLabel);
		}

	}

	/**
	 * Length-less stream updates pass -1L to the long overloads.
	 */
	public void updateAsciiStream(int columnIndex, InputStream x)
			throws SQLException {
		synchronized (lock) {
			updateAsciiStream(columnIndex, x, -1L);
		}

	}

	public void updateAsciiStream(String columnLabel, InputStream x)
			throws SQLException {
		synchronized (lock) {
			updateAsciiStream(resolveColumn(columnLabel), x, -1L);
		}

	}

	/**
	 * The stream is wrapped in LobInputStream with the given length, without calling disableChecks
	 * as wrapLobStream does.
	 */
	public void updateAsciiStream(int columnIndex, InputStream x, long length)
			throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}

			if (columnIndex <= 0 || columnIndex > columnCount) {
				throwInvalidColumn(columnIndex);
			}
			checkUpdatable(columnIndex);
			checkCanUpdate();
			if (openStreams != null) {
				closeStreams(true);
			}
			BaseData value = connection.implConnection.createObjectHandler(
					15,
					TypeConstants.INSTANCE, new LobInputStream(x, length,
							connection, exceptions));
			cursor.updateValue(columnIndex, value);
		}

	}

	public void updateAsciiStream(String columnLabel, InputStream x, long length)
			throws SQLException {
		synchronized (lock) {
			updateAsciiStream(resolveColumn(columnLabel), x, length);
		}

	}

	public void updateBinaryStream(int columnIndex, InputStream x)
			throws SQLException {
		synchronized (lock) {
			updateBinaryStream(columnIndex, x, -1L);
		}

	}

	public void updateBinaryStream(String columnLabel, InputStream x)
			throws SQLException {
		synchronized (lock) {
			updateBinaryStream(resolveColumn(columnLabel), x, -1L);
		}

	}

	/**
	 * Internal type 14 with the stream wrapped in LobInputStream, matching getBinaryStream's fetch
	 * code.
	 */
	public void updateBinaryStream(int columnIndex, InputStream x, long length)
			throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}

			if (columnIndex <= 0 || columnIndex > columnCount) {
				throwInvalidColumn(columnIndex);
			}
			checkUpdatable(columnIndex);
			checkCanUpdate();
			if (openStreams != null) {
				closeStreams(true);
			}
			BaseData value = connection.implConnection.createObjectHandler(
					14, TypeConstants.INSTANCE,
					new LobInputStream(x, length, connection, exceptions));
			cursor.updateValue(columnIndex, value);
		}

	}

	public void updateBinaryStream(String columnLabel, InputStream x,
			long length) throws SQLException {
		synchronized (lock) {
			updateBinaryStream(resolveColumn(columnLabel), x, length);
		}

	}

	/**
	 * The InputStream Blob overloads are binary-stream updates and share its checks.
	 */
	public void updateBlob(int columnIndex, InputStream inputStream)
			throws SQLException {
		synchronized (lock) {
			updateBinaryStream(columnIndex, inputStream);
		}

	}

	public void updateBlob(String columnLabel, InputStream inputStream)
			throws SQLException {
		synchronized (lock) {
			updateBinaryStream(columnLabel, inputStream);
		}

	}

	public void updateBlob(int columnIndex, InputStream inputStream, long length)
			throws SQLException {
		synchronized (lock) {
			updateBinaryStream(columnIndex, inputStream, length);
		}

	}

	public void updateBlob(String columnLabel, InputStream inputStream,
			long length) throws SQLException {
		synchronized (lock) {
			updateBinaryStream(columnLabel, inputStream, length);
		}

	}

	public void updateCharacterStream(int columnIndex, Reader x)
			throws SQLException {
		synchronized (lock) {
			updateCharacterStream(columnIndex, x, -1L);
		}

	}

	public void updateCharacterStream(String columnLabel, Reader reader)
			throws SQLException {
		synchronized (lock) {
			updateCharacterStream(resolveColumn(columnLabel), reader, -1L);
		}

	}

	/**
	 * The reader is wrapped in LengthLimitedReader with the given length and bound with internal
	 * type 18.
	 */
	public void updateCharacterStream(int columnIndex, Reader x, long length)
			throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null) {
				throw exceptions.createByCode(6009);
			}

			if (columnIndex <= 0 || columnIndex > columnCount) {
				throwInvalidColumn(columnIndex);
			}
			checkUpdatable(columnIndex);
			checkCanUpdate();
			if (openStreams != null) {
				closeStreams(true);
			}
			BaseData value = connection.implConnection.createObjectHandler(
					18, TypeConstants.INSTANCE, new LengthLimitedReader(
							x, length, connection, exceptions));
			cursor.updateValue(columnIndex, value);
		}
	}

	public void updateCharacterStream(String columnLabel, Reader reader,
			long length) throws SQLException {
		synchronized (lock) {
			updateCharacterStream(resolveColumn(columnLabel), reader, length);
		}

	}

	/**
	 * The Reader Clob overloads route to the character-stream updater.
	 */
	public void updateClob(int columnIndex, Reader reader) throws SQLException {
		synchronized (lock) {
			updateCharacterStream(columnIndex, reader, -1L);
		}

	}

	public void updateClob(String columnLabel, Reader reader)
			throws SQLException {
		synchronized (lock) {
			updateCharacterStream(columnLabel, reader, -1L);
		}

	}

	public void updateClob(int columnIndex, Reader reader, long length)
			throws SQLException {
		synchronized (lock) {
			updateCharacterStream(columnIndex, reader, length);
		}

	}

	public void updateClob(String columnLabel, Reader reader, long length)
			throws SQLException {
		synchronized (lock) {
			updateCharacterStream(columnLabel, reader, length);
		}

	}

	/**
	 * The int -1 widens to long, reaching the long overload, which reuses updateCharacterStream.
	 */
	public void updateNCharacterStream(int columnIndex, Reader x)
			throws SQLException {
		synchronized (lock) {
			updateNCharacterStream(columnIndex, x, -1);
		}

	}

	public void updateNCharacterStream(String columnLabel, Reader reader)
			throws SQLException {
		synchronized (lock) {
			updateNCharacterStream(columnLabel, reader, -1);
		}

	}

	public void updateNCharacterStream(int columnIndex, Reader x, long length)
			throws SQLException {
		synchronized (lock) {
			updateCharacterStream(columnIndex, x, length);
		}

	}

	public void updateNCharacterStream(String columnLabel, Reader reader,
			long length) throws SQLException {
		synchronized (lock) {
			updateNCharacterStream(resolveColumn(columnLabel), reader, length);
		}

	}

	/**
	 * The Reader NClob overloads route through updateNCharacterStream.
	 */
	public void updateNClob(int columnIndex, Reader reader) throws SQLException {
		synchronized (lock) {
			updateNCharacterStream(columnIndex, reader, -1);
		}

	}

	public void updateNClob(String columnLabel, Reader reader)
			throws SQLException {
		synchronized (lock) {
			updateNCharacterStream(columnLabel, reader, -1);
		}

	}

	public void updateNClob(int columnIndex, Reader reader, long length)
			throws SQLException {
		synchronized (lock) {
			updateNCharacterStream(columnIndex, reader, length);
		}

	}

	public void updateNClob(String columnLabel, Reader reader, long length)
			throws SQLException {
		synchronized (lock) {
			updateNCharacterStream(columnLabel, reader, length);
		}

	}

	/**
	 * Reuses updateString, so the value is bound with internal type 10.
	 */
	public void updateNString(int columnIndex, String nString)
			throws SQLException {
		synchronized (lock) {
			updateString(columnIndex, nString);
		}

	}

	public void updateNString(String columnLabel, String nString)
			throws SQLException {
		synchronized (lock) {
			updateString(columnLabel, nString);
		}

	}

	// Wraps raw streams and readers so they can be bound as column values;
	// other objects are returned unchanged.
	final Object wrapLobStream(Object x, long length) {
		Object xx = null;
		// Both wrappers have their checks disabled, whereas the stream updaters above do not call
		// disableChecks.
		if (x instanceof InputStream) {
			xx = new LobInputStream((InputStream) x, length,
					connection, exceptions);
			((LobInputStream) xx).disableChecks();
		} else if (x instanceof Reader) {
			xx = new LengthLimitedReader((Reader) x, length,
					connection, exceptions);
			((LengthLimitedReader) xx).disableChecks();
		} else {
			xx = x;
		}
		return xx;
	}

	/**
	 * Same column-type rule as getClob; the value is fetched as internal type 20 and wrapped
	 * through DataConverter.getNClob.
	 */
	public NClob getNClob(int columnIndex) throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null
					|| connection.implConnection.sqlStateType == 1) {
				throw exceptions.createByCode(6009);
			}
			if (columnIndex <= 0 || columnIndex > columnCount) {
				throwInvalidColumn(columnIndex);
			}
			if (flagsChecked) {
				flagsChecked = false;
				streamsCloseOnRead = cursor.getStreamMode() == 1;
			}
			if (columnIndex <= lastColumn && streamsCloseOnRead) {
				throwColumnReread(columnIndex);
			}
			lastColumn = columnIndex;
			if (checkOnAccess)
				checkCanRead();
			if (openStreams != null) {
				closeStreams(true);
			}
			int type = columns.getColumn(columnIndex).getType();
			if (type != Types.CLOB
					&& type != Types.NCLOB
					&& !((type == Types.LONGVARCHAR || type == Types.LONGNVARCHAR)
							&& connection.implConnection.supportsLobs())) {
				throw exceptions.createByCode(6008);
			}
			BaseData data = cursor.getColumnValue(columnIndex, 20);
			lastValueNull = data.isNull();
			return DataConverter.getNClob(data, connection, exceptions);
		}
	}

	public NClob getNClob(String columnLabel) throws SQLException {
		return getNClob(resolveColumn(columnLabel));
	}

	/**
	 * Not supported; the error carries the method signature.
	 */
	public RowId getRowId(int i) throws SQLException {
		String[] args = { "ResultSet.getRowId(int columnIndex)" };
		throw exceptions.createWithArgs(6137, args);
	}

	public RowId getRowId(String colName) throws SQLException {
		String[] args = { "ResultSet.getRowId(String columnLabel)" };
		throw exceptions.createWithArgs(6137, args);
	}

	/**
	 * Fetched as internal type 20 without a column-type check and converted by
	 * DataConverter.getSQLXML.
	 */
	public SQLXML getSQLXML(int columnIndex) throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null
					|| connection.implConnection.sqlStateType == 1) {
				throw exceptions.createByCode(6009);
			}
			if (columnIndex <= 0 || columnIndex > columnCount) {
				throwInvalidColumn(columnIndex);
			}
			if (flagsChecked) {
				flagsChecked = false;
				streamsCloseOnRead = cursor.getStreamMode() == 1;
			}
			if (columnIndex <= lastColumn && streamsCloseOnRead) {
				throwColumnReread(columnIndex);
			}
			lastColumn = columnIndex;
			if (checkOnAccess)
				checkCanRead();
			if (openStreams != null) {
				closeStreams(true);
			}
			columns.getColumn(columnIndex).getType();
			BaseData data = cursor.getColumnValue(columnIndex, 20);
			lastValueNull = data.isNull();
			return DataConverter.getSQLXML(data, connection, exceptions);
		}
	}

	public SQLXML getSQLXML(String columnLabel) throws SQLException {
		return getSQLXML(resolveColumn(columnLabel));
	}

	/**
	 * An NClob is a Clob, so this binds it through updateClob with internal type 20, unlike
	 * updateObject, which binds an NClob through its character stream.
	 */
	public void updateNClob(int columnIndex, NClob nClob) throws SQLException {
		updateClob(columnIndex, nClob);
	}

	public void updateNClob(String columnLabel, NClob nClob)
			throws SQLException {
		updateNClob(resolveColumn(columnLabel), nClob);
	}

	public void updateRowId(String columnLabel, RowId x) throws SQLException {
		String[] args = { "ResultSet.updateRowId(String columnLabel, RowId x)" };
		throw exceptions.createWithArgs(6137, args);
	}

	public void updateRowId(int columnIndex, RowId x) throws SQLException {
		String[] args = { "ResultSet.updateRowId(int columnIndex, RowId x" };
		throw exceptions.createWithArgs(6137, args);
	}

	/**
	 * The reader is bound directly with internal type 18, whereas updateObject wraps SQLXML
	 * readers in LengthLimitedReader first.
	 */
	public void updateSQLXML(int columnIndex, SQLXML xmlObject)
			throws SQLException {
		synchronized (lock) {
			if (cursor == null || connection.implConnection == null
					|| connection.implConnection.sqlStateType == 1) {
				throw exceptions.createByCode(6009);
			}

			if (columnIndex <= 0 || columnIndex > columnCount) {
				throwInvalidColumn(columnIndex);
			}
			checkUpdatable(columnIndex);
			checkCanUpdate();
			if (openStreams != null) {
				closeStreams(true);
			}
			Reader r = null;
			if (xmlObject instanceof BaseSQLXML) {
				r = ((BaseSQLXML) xmlObject).getReader();
			}
			else {
				r = ((SQLXML) xmlObject).getCharacterStream();
			}

			BaseData value = connection.implConnection.createObjectHandler(
					18, TypeConstants.INSTANCE,
					r);
			cursor.updateValue(columnIndex, value);
		}

	}

	public void updateSQLXML(String columnLabel, SQLXML xmlObject)
			throws SQLException {
		updateSQLXML(resolveColumn(columnLabel), xmlObject);
	}

	/**
	 * Delegates to WrapperSupport with this set as the candidate.
	 */
	public boolean isWrapperFor(Class<?> iface) {
		return WrapperSupport.isWrapperFor(iface, this);
	}

	/**
	 * When WrapperSupport finds nothing, a SQLException with state HY000 naming the requested
	 * class is thrown.
	 */
	@SuppressWarnings("unchecked")
	public <T> T unwrap(Class<T> iface) throws SQLException {
		Object result = WrapperSupport.unwrap(iface, this);
		if (result == null) {
			throw new SQLException(
					"Cannot unwrap object to class "
							+ iface.getCanonicalName(), "HY000");
		}
		return (T) result;
	}

	/**
	 * Not supported; throws with the method signature and without an open check.
	 */
	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {

		String args[] = {"ResultSet.getObject(int columnIndex, Class<T> type)"};
		throw exceptions.createWithArgs(6137, args);
	}

	public <T> T getObject(String columnLabel, Class<T> type)
			throws SQLException {

		String args[] = {"ResultSet.getObject(String columnLabel, Class<T> type)"};
		throw exceptions.createWithArgs(6137, args);
	}
}
