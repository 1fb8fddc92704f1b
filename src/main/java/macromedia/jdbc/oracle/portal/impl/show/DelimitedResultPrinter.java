package macromedia.jdbc.oracle.portal.impl.show;

import java.io.PrintStream;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Prints a result set as lines of values separated by a delimiter, the column labels first.
 */
public class DelimitedResultPrinter {

    private DelimitedResultPrinter() {
    }

    /**
     * Prints the column labels, the type names too when showTypes is set, then one line per row;
     * SQL NULL prints as nothing.
     */
    public static void showDelimited(PrintStream out, ResultSet resultSet, boolean showTypes, char delimiter)
            throws SQLException {
        ResultSetMetaData md = resultSet.getMetaData();
        int colCount = md.getColumnCount();
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= colCount; i++)
            append(sb, i, delimiter, md.getColumnLabel(i));
        out.println(sb);
        if (showTypes) {
            sb.setLength(0);
            for (int i = 1; i <= colCount; i++)
                append(sb, i, delimiter, GridResultPrinter.getTypeName(md, i));
            out.println(sb);
        }
        while (resultSet.next()) {
            sb.setLength(0);
            for (int i = 1; i <= colCount; i++)
                append(sb, i, delimiter, ShowFormatter.isTimeType(md, i)
                        ? ShowFormatter.formatTime(resultSet, i)
                        : resultSet.getString(i));
            out.println(sb);
        }
        out.flush();
    }

    private static void append(StringBuilder sb, int column, char delimiter, String value) {
        if (column > 1)
            sb.append(delimiter);
        if (value != null)
            sb.append(value);
    }
}
