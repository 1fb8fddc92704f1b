package macromedia.jdbc.oracle.base;

import java.sql.SQLException;

/**
 * The prepared statements a connection keeps for reuse, most recently used first. A statement
 * is checked in when its program closes it and checked out by key when the same SQL is
 * prepared again; when the pool is full the least recently used one is closed. A frozen pool
 * takes no new statements; an inactive pool (during an import) counts no hits or misses.
 */
public class StatementCache {

    private static String footprint = "$Revision$";

    /** One pooled statement. */
    public static final class CacheEntry {
        CacheEntry next;
        final BasePreparedStatement statement;

        CacheEntry(BasePreparedStatement statement) {
            this.statement = statement;
        }

        public CacheEntry getNext() {
            return next;
        }

        /** 1 for a prepared statement, 2 for a callable statement. */
        public int getStatementType() {
            return (statement instanceof CallableStatementBase) ? 2 : 1;
        }

        public BasePreparedStatement getStatement() {
            return statement;
        }
    }

    /** The most statements the pool holds. */
    int capacity;

    /** The number of statements in the pool. */
    int cachedCount;

    private CacheEntry first;
    private boolean frozen;
    private boolean active = true;
    private long hits;
    private long misses;

    public StatementCache(int capacity) {
        this.capacity = capacity;
    }

    public CacheEntry getFirstEntry() {
        return first;
    }

    public int getCurrentSize() {
        return cachedCount;
    }

    public long getHitCount() {
        return hits;
    }

    public long getMissCount() {
        return misses;
    }

    public void resetCounts() {
        hits = 0;
        misses = 0;
    }

    public int getMaxPoolSize() {
        return capacity;
    }

    /** A smaller size closes the least recently used statements that no longer fit. */
    public void setMaxPoolSize(int max) throws SQLException {
        capacity = max;
        trim();
    }

    public boolean isFrozen() {
        return frozen;
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** Takes the statement with the key out of the pool; null when it is not there. */
    public BasePreparedStatement checkOut(String key) {
        CacheEntry prev = null;
        for (CacheEntry e = first; e != null; prev = e, e = e.next) {
            if (key.equals(e.statement.cacheKey)) {
                if (prev == null) {
                    first = e.next;
                } else {
                    prev.next = e.next;
                }
                cachedCount--;
                e.statement.cached = false;
                if (active) hits++;
                return e.statement;
            }
        }
        if (active) misses++;
        return null;
    }

    /** Puts a statement in front of the pool; a frozen pool closes it instead. */
    public void checkIn(BasePreparedStatement statement) throws SQLException {
        if (frozen) {
            statement.close();
            return;
        }
        statement.cacheKey = statement.getStatementKey();
        statement.cached = true;
        statement.resetState();
        CacheEntry e = new CacheEntry(statement);
        e.next = first;
        first = e;
        cachedCount++;
        trim();
    }

    private void trim() throws SQLException {
        while (cachedCount > capacity && first != null) {
            CacheEntry prev = null;
            CacheEntry last = first;
            while (last.next != null) {
                prev = last;
                last = last.next;
            }
            if (prev == null) {
                first = null;
            } else {
                prev.next = null;
            }
            cachedCount--;
            last.statement.cached = false;
            last.statement.close();
        }
    }

    /** Closes and drops every pooled statement. */
    public void emptyPool() throws SQLException {
        SQLException failure = null;
        for (CacheEntry e = first; e != null; e = e.next) {
            e.statement.cached = false;
            try {
                e.statement.close();
            } catch (SQLException ex) {
                if (failure == null) failure = ex;
            }
        }
        first = null;
        cachedCount = 0;
        if (failure != null) {
            throw failure;
        }
    }
}
