package macromedia.jdbc.extensions;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Properties;

/**
 * The bulk load object a connection creates (createBulkLoadObject): it loads a table from a
 * delimited data file or a ResultSet, exports a table or a ResultSet to a data file with its XML
 * configuration file, and checks a table against a configuration file.
 * <p>
 * Thresholds are given in kilobytes, the read buffer size in kilobytes; -1 stands for "no limit"
 * where the setters accept it.
 */
public interface DDBulkLoad {

    /** Releases the connection; every later call that needs it fails. */
    void close();

    /** The query timeout of a load or export, in seconds. */
    long getTimeout() throws SQLException;

    void setTimeout(long timeout) throws SQLException;

    /** The table loaded or exported. */
    String getTableName() throws SQLException;

    void setTableName(String tableName) throws SQLException;

    /** Character values larger than this are exported to a file of their own. */
    long getCharacterThreshold() throws SQLException;

    void setCharacterThreshold(long threshold) throws SQLException;

    /** Binary values larger than this are exported to a file of their own. */
    long getBinaryThreshold() throws SQLException;

    void setBinaryThreshold(long threshold) throws SQLException;

    /** The number of errors tolerated before a load stops; -1 tolerates all. */
    long getErrorTolerance() throws SQLException;

    void setErrorTolerance(long tolerance) throws SQLException;

    /** The number of warnings tolerated before a load stops; -1 tolerates all. */
    long getWarningTolerance() throws SQLException;

    void setWarningTolerance(long tolerance) throws SQLException;

    /** The code page (IANA name) of the data file. */
    String getCodePage() throws SQLException;

    void setCodePage(String codePage) throws SQLException;

    /** The size of the buffer the data file is read through. */
    long getReadBufferSize() throws SQLException;

    void setReadBufferSize(long size) throws SQLException;

    /** The number of rows sent to the server together. */
    long getBatchSize() throws SQLException;

    void setBatchSize(long size) throws SQLException;

    /** The first row of the source that is loaded, from 1. */
    long getStartPosition() throws SQLException;

    void setStartPosition(long position) throws SQLException;

    /** The most rows loaded; -1 for all. */
    long getNumRows() throws SQLException;

    void setNumRows(long rows) throws SQLException;

    /** The file errors are logged to. */
    String getLogFile() throws SQLException;

    void setLogFile(String logFile) throws SQLException;

    /** The file rows that failed to load are copied to. */
    String getDiscardFile() throws SQLException;

    void setDiscardFile(String discardFile) throws SQLException;

    /** The XML file describing the columns of the data file. */
    String getConfigFile() throws SQLException;

    void setConfigFile(String configFile) throws SQLException;

    /** All settings as properties. */
    Properties getProperties() throws SQLException;

    void setProperties(Properties props) throws SQLException;

    /** Loads the table from the data file; returns the number of rows loaded. */
    long load(File file) throws SQLException;

    /** Loads the table from the rows of the result set; returns the number of rows loaded. */
    long load(ResultSet resultSet) throws SQLException;

    /** Loads the table from the named data file; returns the number of rows loaded. */
    long load(String file) throws SQLException;

    /** Exports the table to the named file; returns the number of rows exported. */
    long export(String file) throws SQLException;

    /** Exports the rows of the result set to the file; returns the number of rows exported. */
    long export(ResultSet resultSet, File file) throws SQLException;

    /** Exports the table to the file; returns the number of rows exported. */
    long export(File file) throws SQLException;

    /**
     * Compares the table with the configuration file; returns one message per difference, keyed
     * "0", "1", ... in order.
     */
    Properties validateTableFromFile() throws SQLException;

    SQLWarning getWarnings() throws SQLException;

    void clearWarnings() throws SQLException;

    /** The string that ends a record in the data file. */
    void setBulkLoadRecordDelimiter(String recordDelimiter) throws SQLException;

    String getBulkLoadRecordDelimiter();

    /** The string that separates the fields of a record in the data file. */
    void setBulkLoadFieldDelimiter(String fieldDelimiter) throws SQLException;

    String getBulkLoadFieldDelimiter();
}
