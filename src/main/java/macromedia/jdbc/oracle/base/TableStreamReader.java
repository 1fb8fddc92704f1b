package macromedia.jdbc.oracle.base;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Reads the records of a bulk load data file into the row slots of a ColumnTable.
 * <p>
 * Rules of the data file:
 * <ul>
 * <li>A record ends with the record delimiter (a record delimiter of "\n" also ends at "\r\n"),
 * or with the end of the file; the fields of a record are separated by the field delimiter.</li>
 * <li>A field that starts with a double quote is quoted: it ends at the next quote that is not
 * doubled, a doubled quote ("") stands for one quote, and delimiters and line ends inside it are
 * data. After the closing quote only a delimiter or the end of the file may follow.</li>
 * <li>A field that starts with "{" names, up to the next "}", a file that holds the value (a
 * relative name is taken in the directory of the data file).</li>
 * <li>An empty field that is not quoted is NULL; "" is an empty string. A record with fewer
 * fields than the table has columns leaves the rest NULL; more fields are an error.</li>
 * <li>With stripWhitespace, blanks around a field are dropped.</li>
 * </ul>
 * Errors in the file are reported as SQLException with SQL state "ParserError". A reader built on
 * an InputStream hands the columns the bytes of each value (single-byte code pages,
 * CsvColumnBinary columns); one built on a Reader hands them characters.
 */
final class TableStreamReader {
	private static String footprint = "$Revision$";

	private static final String PARSER_ERROR = "ParserError";

	private Reader in;
	private final boolean bytes;
	private char[] buf;
	private int pos;
	private int lim;
	private boolean eof;

	private final ColumnTable table;
	private final boolean stripWhitespace;
	private final BaseExceptions exceptions;
	private final int fetchSize;
	private final long rowLimit;
	private final String recordDelimiter;
	private final String fieldDelimiter;

	private long recordCount;
	private int slot = -1;

	/** A reader of the bytes of a single-byte code page file. */
	TableStreamReader(InputStream src, ColumnTable table, int bufferSize, boolean stripWhitespace,
			BaseExceptions exceptions, int fetchSize, long rowLimit, boolean countOnly,
			String recordDelimiter, String fieldDelimiter) throws SQLException {
		// Each byte becomes the char of the same value, so the parser works on chars in both
		// modes; the delimiters are turned into the file's bytes the same way.
		this(new InputStreamReader(src, StandardCharsets.ISO_8859_1), true, table, bufferSize, stripWhitespace,
				exceptions, fetchSize, rowLimit, recordDelimiter, fieldDelimiter);
	}

	/** A reader of the characters of a file. */
	TableStreamReader(Reader src, ColumnTable table, int bufferSize, boolean stripWhitespace,
			BaseExceptions exceptions, int fetchSize, long rowLimit, boolean countOnly,
			String recordDelimiter, String fieldDelimiter) throws SQLException {
		this(src, false, table, bufferSize, stripWhitespace, exceptions, fetchSize, rowLimit,
				recordDelimiter, fieldDelimiter);
	}

	private TableStreamReader(Reader src, boolean bytes, ColumnTable table, int bufferSize,
			boolean stripWhitespace, BaseExceptions exceptions, int fetchSize, long rowLimit,
			String recordDelimiter, String fieldDelimiter) throws SQLException {
		this.in = src;
		this.bytes = bytes;
		this.table = table;
		this.stripWhitespace = stripWhitespace;
		this.exceptions = exceptions;
		this.fetchSize = (fetchSize < 1) ? 1 : fetchSize;
		this.rowLimit = rowLimit;
		this.buf = new char[Math.max(bufferSize, 64)];

		// The columns decode their values in the code page of the table
		String encoding = null;
		for (int i = 0; i < table.columns.length; i++) {
			BaseCsvColumn column = table.columns[i];
			if (column.encoding == null) {
				String javaName = XmlTableReader.getJavaCharset(column.codePage);
				if (javaName == null)
					javaName = (column.codePage != null) ? column.codePage : "UTF-8";
				column.encoding = javaName;
				column.defaultEncoding = javaName;
				column.columnEncoding = javaName;
			}
			if (encoding == null)
				encoding = column.encoding;
		}

		if (recordDelimiter == null)
			recordDelimiter = ExportWriter.DEFAULT_RECORD_DELIMITER;
		if (fieldDelimiter == null)
			fieldDelimiter = ExportWriter.DEFAULT_FIELD_DELIMITER;
		if (bytes && encoding != null) {
			recordDelimiter = asBytes(recordDelimiter, encoding);
			fieldDelimiter = asBytes(fieldDelimiter, encoding);
		}
		this.recordDelimiter = recordDelimiter;
		this.fieldDelimiter = fieldDelimiter;
	}

	private String asBytes(String s, String encoding) throws SQLException {
		try {
			return new String(s.getBytes(encoding), StandardCharsets.ISO_8859_1);
		}
		catch (UnsupportedEncodingException e) {
			throw exceptions.translate(e);
		}
	}

	/**
	 * Reads the next record into the next row slot; returns the slot, or -1 at the end of the
	 * file or once rowLimit records have been read.
	 */
	int read() throws SQLException {
		if (recordCount >= rowLimit)
			return -1;
		ArrayList<Field> fields = parseRecord();
		if (fields == null)
			return -1;
		recordCount++;

		BaseCsvColumn[] columns = table.columns;
		if (fields.size() > columns.length)
			throw parserError("Row " + recordCount + " has " + fields.size()
					+ " fields, but the table has " + columns.length + " columns.");

		slot = (slot + 1) % fetchSize;
		for (int i = 0; i < columns.length; i++) {
			BaseCsvColumn column = columns[i];
			column.reset(slot);
			Field field = (i < fields.size()) ? fields.get(i) : null;
			String text = (field == null) ? "" : field.text;
			if (bytes) {
				byte[] b = text.getBytes(StandardCharsets.ISO_8859_1);
				column.setBytes(slot, b, 0, b.length);
			}
			else {
				char[] c = text.toCharArray();
				column.setChars(slot, c, 0, c.length);
			}
			if (field != null && field.fileName)
				column.decodeString(slot, 0, text.length());
			column.setNull(slot, field == null || field.isNull());
		}
		return slot;
	}

	/** The number of fields of the first record (1 for an empty file). */
	int countColumns() throws SQLException {
		ArrayList<Field> fields = parseRecord();
		return (fields == null) ? 1 : fields.size();
	}

	void close() {
		try {
			if (in != null)
				in.close();
		}
		catch (IOException e) {
		}
		in = null;
	}

	//================= Parser =================

	private static final class Field {
		String text;
		boolean quoted;
		boolean fileName;

		boolean isNull() {
			return !quoted && !fileName && text.length() == 0;
		}
	}

	private ArrayList<Field> parseRecord() throws SQLException {
		if (!ensure(1))
			return null;
		ArrayList<Field> fields = new ArrayList<Field>();
		long row = recordCount + 1;
		while (true) {
			Field field = new Field();
			if (stripWhitespace)
				skipBlanks();
			StringBuilder sb = new StringBuilder();
			int c = ensure(1) ? buf[pos] : -1;
			if (c == '"') {
				pos++;
				while (true) {
					if (!ensure(1))
						throw parserError("Row " + row + ": a quoted value has no closing quote.");
					char ch = buf[pos++];
					if (ch == '"') {
						if (ensure(1) && buf[pos] == '"') {
							pos++;
							sb.append('"');
						}
						else
							break;
					}
					else
						sb.append(ch);
				}
				field.quoted = true;
				if (stripWhitespace)
					skipBlanks();
			}
			else if (c == '{') {
				pos++;
				while (true) {
					if (!ensure(1) || recordDelimiterLength() > 0)
						throw parserError("Row " + row + ": a file name has no closing brace.");
					char ch = buf[pos++];
					if (ch == '}')
						break;
					sb.append(ch);
				}
				field.fileName = true;
				if (stripWhitespace)
					skipBlanks();
			}
			else {
				while (ensure(1) && fieldDelimiterLength() == 0 && recordDelimiterLength() == 0)
					sb.append(buf[pos++]);
				if (stripWhitespace) {
					int end = sb.length();
					while (end > 0 && isBlank(sb.charAt(end - 1)))
						end--;
					sb.setLength(end);
				}
			}
			field.text = sb.toString();
			fields.add(field);

			if (!ensure(1))
				break;
			int n = fieldDelimiterLength();
			if (n > 0) {
				pos += n;
				continue;
			}
			n = recordDelimiterLength();
			if (n > 0) {
				pos += n;
				break;
			}
			throw parserError("Row " + row + ": field " + fields.size()
					+ " is followed by data after its closing quote or brace.");
		}
		return fields;
	}

	private static boolean isBlank(char c) {
		return c == ' ' || c == '\t';
	}

	private void skipBlanks() throws SQLException {
		while (ensure(1) && isBlank(buf[pos])
				&& fieldDelimiterLength() == 0 && recordDelimiterLength() == 0)
			pos++;
	}

	private int fieldDelimiterLength() throws SQLException {
		return matches(fieldDelimiter) ? fieldDelimiter.length() : 0;
	}

	private int recordDelimiterLength() throws SQLException {
		if (matches(recordDelimiter))
			return recordDelimiter.length();
		if (recordDelimiter.equals("\n") && matches("\r\n"))
			return 2;
		return 0;
	}

	private boolean matches(String s) throws SQLException {
		if (buf[pos] != s.charAt(0))
			return false;
		if (!ensure(s.length()))
			return false;
		for (int i = 1; i < s.length(); i++) {
			if (buf[pos + i] != s.charAt(i))
				return false;
		}
		return true;
	}

	/** Makes n chars available at pos; false when the file ends first. */
	private boolean ensure(int n) throws SQLException {
		if (lim - pos >= n)
			return true;
		if (eof || in == null)
			return false;
		if (pos > 0) {
			System.arraycopy(buf, pos, buf, 0, lim - pos);
			lim -= pos;
			pos = 0;
		}
		if (buf.length < n) {
			char[] b = new char[n * 2];
			System.arraycopy(buf, 0, b, 0, lim);
			buf = b;
		}
		try {
			while (lim < n) {
				int r = in.read(buf, lim, buf.length - lim);
				if (r == -1) {
					eof = true;
					break;
				}
				lim += r;
			}
		}
		catch (IOException e) {
			throw exceptions.translate(e);
		}
		return lim - pos >= n;
	}

	private static SQLException parserError(String message) {
		return new SQLException(message, PARSER_ERROR);
	}
}
