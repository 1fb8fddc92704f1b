/*
 * Exports the rows of a RowSource2 as delimited text in a chosen code page, optionally preceded by
 * an XML file describing the columns, and optionally logging progress to a file. Callers set
 * delimiters in the constructor and limits through the setters, then call exportTo, which walks
 * the rows and lets appendValue render each field. Values too long for the line go to side files
 * named after the data file, row and column. Errors and warnings are counted per export; a
 * tolerance of -1 means no limit, and going above a tolerance ends the export with the triggering
 * exception.
 */
package macromedia.jdbc.oracle.base;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.sql.JDBCType;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DateFormat;
import java.util.Date;

/**
 * Writes the rows of a RowSource2 to a data file that TableStreamReader reads back, and (with
 * OPTION_WRITE_CONFIG) the XML configuration file that describes its columns, named after the data
 * file with the extension .xml, where XmlTableReader looks for it.
 * <p>
 * A NULL value is an empty field; text that is empty, holds a delimiter, a quote or a line end,
 * starts with "{" or has blanks at either end is quoted, quotes doubled. Binary values are
 * written as hex digits. A character value longer than the character threshold, or a binary
 * value longer than the binary threshold (bytes; -1: no threshold), goes to a file of its own
 * next to the data file, and the field holds its name in braces.
 */
final class ExportWriter {
    private static String footprint = "$Revision$";

    static final String DEFAULT_RECORD_DELIMITER = "\n";
    static final String DEFAULT_FIELD_DELIMITER = ",";

    /** Also write the XML configuration file. */
    static final int OPTION_WRITE_CONFIG = 1;

    private static final String LINE_SEPARATOR = "\r\n";
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private final String recordDelimiter;
    private final String fieldDelimiter;
    /**
     * Thresholds and tolerances default to -1, which every check treats as no limit.
     */
    private long binaryThreshold = -1;
    private long characterThreshold = -1;
    private long errorTolerance = -1;
    private long warningTolerance = -1;
    private String logFilePath;
    private String targetCodePage;
    private ErrorFactory warnings;
    private String databaseProductName = "";

    /**
     * Per-export state: exportTo resets both counters and closes and clears the log writer each
     * time.
     */
    private Writer logWriter;
    private long errorCount;
    private long warningCount;

    /**
     * A null delimiter falls back to the default, so needsQuotes never searches for null.
     */
    ExportWriter(String recordDelimiter, String fieldDelimiter) {
        this.recordDelimiter = (recordDelimiter == null) ? DEFAULT_RECORD_DELIMITER : recordDelimiter;
        this.fieldDelimiter = (fieldDelimiter == null) ? DEFAULT_FIELD_DELIMITER : fieldDelimiter;
    }

    void setBinaryThreshold(long threshold) {
        binaryThreshold = threshold;
    }

    void setCharacterThreshold(long threshold) {
        characterThreshold = threshold;
    }

    void setErrorTolerance(long tolerance) {
        errorTolerance = tolerance;
    }

    void setWarningTolerance(long tolerance) {
        warningTolerance = tolerance;
    }

    void setLogFilePath(String path) {
        logFilePath = path;
    }

    void setTargetCodePage(String codePage) {
        targetCodePage = codePage;
    }

    void setWarnings(ErrorFactory warnings) {
        this.warnings = warnings;
    }

    void setDatabaseProductName(String name) {
        databaseProductName = (name == null) ? "" : name;
    }

    /**
     * Writes the rows to the file at path; returns the number of rows written. A value that
     * cannot be read is logged and its row left out; more errors than the error tolerance end the
     * export with that error. A character the code page cannot hold is a warning; more warnings
     * than the warning tolerance end the export.
     */
    long exportTo(String path, RowSource2 rows, int options) throws SQLException {
        BaseExceptions exceptions = rows.exceptions;
        // When XmlTableReader has no Java charset for the code page, the page name is used
        // directly if the JVM supports it, else UTF8; the name written to the configuration is
        // then that charset's IANA name, or UTF-8.
        String javaCharset = XmlTableReader.getJavaCharset(targetCodePage);
        String codePageName = targetCodePage;
        if (javaCharset == null) {
            javaCharset = (targetCodePage != null && Charset.isSupported(targetCodePage)) ? targetCodePage : "UTF8";
            codePageName = XmlTableReader.getIanaCharset(javaCharset);
            if (codePageName == null)
                codePageName = "UTF-8";
        }

        File dataFile = new File(path);
        File dir = dataFile.getAbsoluteFile().getParentFile();
        String fileName = dataFile.getName();
        // "orders.csv" gives base name "orders", "a.b.csv" gives "a.b", and a name without a dot
        // is used whole; side files and the .xml file take this base.
        int dot = fileName.lastIndexOf('.');
        String baseName = (dot == -1) ? fileName : fileName.substring(0, dot);

        errorCount = 0;
        warningCount = 0;
        long rowsWritten = 0;
        Writer out = null;
        try {
            if (logFilePath != null) {
                // The log is opened in append mode, so each export adds a started banner after
                // earlier runs.
                logWriter = new BufferedWriter(new FileWriter(logFilePath, true));
                logWriter.write(LINE_SEPARATOR + "/*----- Export Started: <"
                        + DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG).format(new Date())
                        + ">---------------------*/" + LINE_SEPARATOR);
            }
            int columnCount = rows.getSourceColumnCount();
            if ((options & OPTION_WRITE_CONFIG) != 0)
                writeConfig(new File(dir, baseName + ".xml"), rows, columnCount, codePageName);

            // The data file is replaced, not appended to.
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(dataFile), javaCharset));
            CharsetEncoder encoder = Charset.forName(javaCharset).newEncoder();
            long rowNumber = 0;
            StringBuilder line = new StringBuilder();
            while (rows.nextRow()) {
                rowNumber++;
                // The builder is reused per row, so it must be emptied before each row's fields
                // are appended.
                line.setLength(0);
                boolean failed = false;
                for (int i = 0; i < columnCount; i++) {
                    if (i > 0)
                        line.append(fieldDelimiter);
                    try {
                        appendValue(line, rows, i, rowNumber, dir, baseName, javaCharset, encoder, codePageName);
                    }
                    catch (SQLException e) {
                        // The "terminated with warnings" exception from appendValue arrives here
                        // with warningCount already above the tolerance, so it is rethrown rather
                        // than counted as an error.
                        if (warningTolerance != -1 && warningCount > warningTolerance)
                            throw e;
                        logMessage("Row " + rowNumber + " Error at column =" + (i + 1) + LINE_SEPARATOR, e);
                        errorCount++;
                        // With a tolerance of 2, the third failing row makes errorCount 3, which
                        // exceeds it and ends the export.
                        if (errorTolerance != -1 && errorCount > errorTolerance) {
                            logMessage("Error tolerance limit exceeded." + LINE_SEPARATOR, null);
                            throw e;
                        }
                        failed = true;
                        // The remaining columns are skipped and the row is never written, since
                        // the line only reaches the file after the loop.
                        break;
                    }
                }
                if (failed)
                    continue;
                line.append(recordDelimiter);
                out.write(line.toString());
                rowsWritten++;
            }
            logMessage("Total number of rows exported " + rowsWritten + LINE_SEPARATOR, null);
        }
        catch (IOException e) {
            throw exceptions.translate(e);
        }
        finally {
            // Close failures are ignored so the log writer still gets closed and the original
            // result or exception propagates.
            try {
                if (out != null)
                    out.close();
            }
            catch (IOException e) {
            }
            try {
                if (logWriter != null)
                    logWriter.close();
            }
            catch (IOException e) {
            }
            // Clearing the writer makes logMessage a no-op on a later export that has no log path.
            logWriter = null;
        }
        return rowsWritten;
    }

    private void appendValue(StringBuilder line, RowSource2 rows, int column, long rowNumber, File dir,
            String baseName, String javaCharset, CharsetEncoder encoder, String codePageName)
            throws SQLException, IOException {
        // A NULL adds nothing, leaving an empty field between delimiters.
        if (rows.isNull(column))
            return;
        switch (rows.getColumnType(column)) {
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB: {
                byte[] b = rows.getBytes(column);
                if (binaryThreshold != -1 && b.length > binaryThreshold) {
                    // For base name "orders", row 3 and column index 1 the side file is
                    // "orders_3_2.bin", placed next to the data file.
                    String name = baseName + "_" + rowNumber + "_" + (column + 1) + ".bin";
                    FileOutputStream f = new FileOutputStream(new File(dir, name));
                    try {
                        f.write(b);
                    }
                    finally {
                        f.close();
                    }
                    line.append('{').append(name).append('}');
                    return;
                }
                for (int i = 0; i < b.length; i++)
                    line.append(HEX[(b[i] >> 4) & 0xF]).append(HEX[b[i] & 0xF]);
                return;
            }
            case Types.BIT:
            case Types.BOOLEAN:
                line.append(rows.getBoolean(column) ? '1' : '0');
                return;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                // As the loader does, a DB2 timestamp goes as the server's text
                if (!databaseProductName.startsWith("DB2") || rows.getColumnType(column) != Types.TIMESTAMP) {
                    line.append(rows.getDateTime(column).toString());
                    return;
                }
                break;
            case Types.DECIMAL:
            case Types.NUMERIC:
                // toPlainString avoids exponent form, so a value of 1E+3 is written as "1000".
                line.append(rows.getBigDecimal(column).toPlainString());
                return;
            default:
                break;
        }

        String s = rows.getString(column);
        // An unencodable string is still written; it only counts as a warning and may add warning
        // 6202 with column, row and code page.
        if (!encoder.canEncode(s)) {
            warningCount++;
            if (warnings != null)
                warnings.addWarning(6202, new String[] {
                        String.valueOf(column + 1), String.valueOf(rowNumber), codePageName });
            logMessage("Row " + rowNumber + " Warning at column =" + (column + 1) + LINE_SEPARATOR, null);
            if (warningTolerance != -1 && warningCount > warningTolerance) {
                logMessage("Warning Error tolerance limit exceeded" + LINE_SEPARATOR, null);
                // This exception is caught in exportTo's column loop, which rethrows it because
                // the warning count is now above the tolerance.
                throw new SQLException("Export operation terminated with warnings.", "HY000");
            }
        }
        // The threshold compares against the string's length in chars; a longer value goes to a
        // .txt side file written in the export's charset.
        if (characterThreshold != -1 && s.length() > characterThreshold) {
            String name = baseName + "_" + rowNumber + "_" + (column + 1) + ".txt";
            Writer f = new OutputStreamWriter(new FileOutputStream(new File(dir, name)), javaCharset);
            try {
                f.write(s);
            }
            finally {
                f.close();
            }
            line.append('{').append(name).append('}');
            return;
        }
        // Quotes inside are doubled, so a"b is written as "a""b".
        if (needsQuotes(s)) {
            line.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '"')
                    line.append('"');
                line.append(c);
            }
            line.append('"');
        }
        else
            line.append(s);
    }

    private boolean needsQuotes(String s) {
        if (s.length() == 0)
            return true;
        char first = s.charAt(0);
        char last = s.charAt(s.length() - 1);
        // A leading "{" is quoted so a literal value cannot be mistaken for a side-file reference,
        // which is written as a name in braces.
        return first == '{' || first == ' ' || first == '\t' || last == ' ' || last == '\t'
                || s.indexOf('"') >= 0 || s.indexOf('\r') >= 0 || s.indexOf('\n') >= 0
                || s.indexOf(fieldDelimiter) >= 0 || s.indexOf(recordDelimiter) >= 0;
    }

    /** The configuration file: one table element with the code page, one column element each. */
    private void writeConfig(File file, RowSource2 rows, int columnCount, String codePageName)
            throws SQLException, IOException {
        Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try {
            w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            w.write("<table codepage=\"" + escape(codePageName) + "\">\n");
            for (int i = 0; i < columnCount; i++) {
                // The precision is written as both the length and the precision attribute.
                int precision = rows.getPrecision(i);
                w.write("  <column datatype=\"" + typeName(rows.getColumnType(i)) + "\""
                        + " length=\"" + precision + "\""
                        + " precision=\"" + precision + "\""
                        + " scale=\"" + rows.getScale(i) + "\""
                        + " nullable=\"" + rows.isNullable(i) + "\">"
                        + escape(rows.getColumnName(i)) + "</column>\n");
            }
            w.write("</table>\n");
        }
        finally {
            w.close();
        }
    }

    /** The configuration file's name of a SQL type; types it has no name for are VARCHAR. */
    private static String typeName(int sqlType) {
        try {
            // JDBCType.valueOf throws IllegalArgumentException for an unknown code, and a name is
            // kept only if BaseCsvColumn maps it back to the same code; both other cases fall to
            // VARCHAR.
            String name = JDBCType.valueOf(sqlType).getName();
            if (BaseCsvColumn.toSqlType(BaseCsvColumn.toDataType(name)) == sqlType)
                return name;
        }
        catch (IllegalArgumentException e) {
        }
        return "VARCHAR";
    }

    /**
     * Escapes the four characters that matter in XML text and double-quoted attributes; null
     * becomes an empty string.
     */
    private static String escape(String s) {
        if (s == null)
            return "";
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }

    private void logMessage(String message, SQLException e) throws IOException {
        if (logWriter == null)
            return;
        logWriter.write(message);
        // Walks the chain of next exceptions, logging code, state and message for each.
        while (e != null) {
            logWriter.write("Error code=" + e.getErrorCode() + LINE_SEPARATOR);
            logWriter.write("SQL state=" + e.getSQLState() + LINE_SEPARATOR);
            logWriter.write("Message=" + e.getMessage() + LINE_SEPARATOR);
            e = e.getNextException();
        }
    }
}
