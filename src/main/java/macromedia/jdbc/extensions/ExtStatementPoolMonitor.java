package macromedia.jdbc.extensions;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * The view of a connection's statement pool that the driver hands to programs: sizes, hit and
 * miss counts, freezing, emptying, and export/import of the pooled statements.
 */
public abstract class ExtStatementPoolMonitor {

    private static String footprint = "$Revision$";

    /** The name of the pool. */
    public abstract String getName();

    /** The number of statements in the pool. */
    public abstract int getCurrentSize();

    /** How often a prepare found its statement in the pool. */
    public abstract long getHitCount();

    /** How often a prepare did not find its statement in the pool. */
    public abstract long getMissCount();

    /** The most statements the pool holds. */
    public abstract int getMaxSize();

    /** Sets the most statements the pool holds. */
    public abstract void setMaxSize(int newMax) throws SQLException;

    /** Closes and drops every pooled statement. */
    public abstract void emptyPool() throws SQLException;

    /** Sets the hit and miss counts to 0. */
    public abstract void resetCounts();

    /** True when the pool takes no new statements. */
    public abstract boolean isFrozen();

    public abstract void setFrozen(boolean freeze);

    /** Describes the pooled statements of the given kinds (-1 for any). */
    public abstract ArrayList poolEntries(int statementType, int resultSetType, int concurrency) throws SQLException;

    /** Prepares the statements listed in the file and puts them in the pool. */
    public abstract void importStatements(File file) throws SQLException;

    public abstract void importStatements(String path) throws SQLException;

    public abstract void importStatements(InputStream stream) throws SQLException;

    /** Writes the pooled statements to the file. */
    public abstract void exportStatements(File file) throws SQLException;

    public abstract void exportStatements(String path) throws SQLException;

    public abstract void exportStatements(OutputStream stream) throws SQLException;
}
