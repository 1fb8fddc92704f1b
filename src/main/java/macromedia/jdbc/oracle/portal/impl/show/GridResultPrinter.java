package macromedia.jdbc.oracle.portal.impl.show;

import java.io.PrintStream;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Prints a result set as a grid of boxed columns, each as wide as its widest value, followed by
 * the row count and fetch time.
 */
public class GridResultPrinter {

    /** Printed for SQL NULL values. */
    static final String NULL_TEXT = "<null>";

    private GridResultPrinter() {
    }

    /** The database type name of the column. */
    public static String getTypeName(ResultSetMetaData metaData, int column) throws SQLException {
        return metaData.getColumnTypeName(column);
    }

    /**
     * Reads all rows of the result set and prints them under a header of the column labels, and
     * the type names in a second header line when showTypes is set.
     */
    public static void showGrid(PrintStream out, ResultSet resultSet, boolean showTypes) throws SQLException {
        long start = System.currentTimeMillis();
        ResultSetMetaData md = resultSet.getMetaData();
        int colCount = md.getColumnCount();
        int[] widths = new int[colCount];
        List<String[]> header = new ArrayList<>();
        String[] labels = new String[colCount];
        String[] types = new String[colCount];
        for (int i = 0; i < colCount; i++) {
            labels[i] = md.getColumnLabel(i + 1);
            types[i] = getTypeName(md, i + 1);
        }
        header.add(labels);
        if (showTypes)
            header.add(types);
        List<String[]> rows = new ArrayList<>();
        while (resultSet.next()) {
            String[] row = new String[colCount];
            for (int i = 0; i < colCount; i++) {
                String value = ShowFormatter.isTimeType(md, i + 1)
                        ? ShowFormatter.formatTime(resultSet, i + 1)
                        : resultSet.getString(i + 1);
                row[i] = value == null ? NULL_TEXT : value;
            }
            rows.add(row);
        }
        long millis = System.currentTimeMillis() - start;
        for (List<String[]> lines : List.of(header, rows))
            for (String[] line : lines)
                for (int i = 0; i < colCount; i++)
                    widths[i] = Math.max(widths[i], String.valueOf(line[i]).length());

        String rule = rule(widths);
        out.println(rule);
        for (String[] line : header)
            out.println(line(widths, line));
        out.println(rule);
        for (String[] line : rows)
            out.println(line(widths, line));
        if (!rows.isEmpty())
            out.println(rule);
        ShowFormatter.printRowStats(out, millis, rows.size());
        out.flush();
    }

    private static String rule(int[] widths) {
        StringBuilder sb = new StringBuilder("+");
        for (int width : widths) {
            for (int i = 0; i < width; i++)
                sb.append('-');
            sb.append('+');
        }
        return sb.toString();
    }

    private static String line(int[] widths, String[] values) {
        StringBuilder sb = new StringBuilder("|");
        for (int i = 0; i < widths.length; i++) {
            String value = String.valueOf(values[i]);
            sb.append(value);
            for (int pad = value.length(); pad < widths[i]; pad++)
                sb.append(' ');
            sb.append('|');
        }
        return sb.toString();
    }
}
