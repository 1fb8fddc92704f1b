package macromedia.jdbc.oracle.base;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.sql.Types;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import macromedia.jdbc.oracle.OracleImplConnection;

/**
 * The bulk load data file and its XML configuration file, read through XmlTableReader (as a load
 * does) and written through ExportWriter (as an export does), and the checks
 * validateTableFromFile makes before it asks the server (the comparison with the table's columns
 * needs an open connection, and every connect is refused by the licence check).
 */
class BulkLoadFileTest
{
	@TempDir
	Path dir;

	private BaseConnection connection;

	@BeforeEach
	void setUp() throws SQLException
	{
		// Not connected: only its settings and its exceptions are used.
		OracleConnectionBase impl = new OracleImplConnection();
		connection = new BaseConnection();
		impl.connection = connection;
		connection.implConnection = impl;
		connection.exceptions = new BaseExceptions(new BaseMessages(), false);
		connection.connectProps = new BaseConnectionProperties();
	}

	private File write(String name, String text, Charset charset) throws IOException
	{
		Path p = dir.resolve(name);
		Files.write(p, text.getBytes(charset));
		return p.toFile();
	}

	private File config(String name, String codePage, String columns) throws IOException
	{
		return write(name, "<?xml version=\"1.0\"?>\n<table codepage=\"" + codePage + "\">" + columns + "</table>",
			StandardCharsets.UTF_8);
	}

	private XmlTableReader open(File data, File config, String recordDelimiter, String fieldDelimiter)
		throws SQLException
	{
		XmlTableReader reader = new XmlTableReader(connection, recordDelimiter, fieldDelimiter);
		reader.setXmlPath(config == null ? "" : config.getAbsolutePath());
		reader.setFile(data);
		reader.setReadOffset(Long.MAX_VALUE);
		reader.setCodePage("UTF-8");
		reader.open();
		return reader;
	}

	private static final String COLUMNS =
		"<column datatype=\"INTEGER\" nullable=\"false\">ID</column>"
		+ "<column datatype=\"VARCHAR\" length=\"40\">NAME</column>"
		+ "<column datatype=\"VARBINARY\" length=\"4\">DATA</column>";

	@Test
	void readsQuotedMultiLineNullAndHexValues() throws Exception
	{
		File cfg = config("t.xml", "UTF-8", COLUMNS);
		File data = write("t.csv",
			"1,\"a, \"\"quoted\"\" value\",0x0A0B\n"
			+ "2,\"two\nlines\",ff\r\n"
			+ "3,,\n", StandardCharsets.UTF_8);
		XmlTableReader reader = open(data, cfg, null, null);
		try
		{
			RowSource2 rows = RowSource2.create(reader, connection.exceptions);
			assertTrue(rows.nextRow());
			assertEquals(1, rows.getInt(0));
			assertEquals("a, \"quoted\" value", rows.getString(1));
			assertArrayEquals(new byte[] { 0x0A, 0x0B }, rows.getBytes(2));
			assertTrue(rows.nextRow());
			assertEquals("two\nlines", rows.getString(1));
			assertArrayEquals(new byte[] { (byte) 0xFF }, rows.getBytes(2));
			assertTrue(rows.nextRow());
			assertTrue(rows.isNull(1));
			assertTrue(rows.isNull(2));
			assertFalse(rows.nextRow());
		}
		finally
		{
			reader.close();
		}
	}

	@Test
	void configGivesTypesAndColumnNames() throws Exception
	{
		File cfg = config("t.xml", "UTF-8", COLUMNS);
		XmlTableReader reader = open(write("t.csv", "1,x,00\n", StandardCharsets.UTF_8), cfg, null, null);
		try
		{
			assertEquals(3, reader.getColumnCount());
			assertEquals(Types.INTEGER, reader.getColumnType(0));
			assertFalse(reader.isNullable(0));
			assertEquals(40, reader.getLength(1));
			// The column element's text is the name findColumn looks up.
			assertEquals(2, reader.findColumn("DATA"));
		}
		finally
		{
			reader.close();
		}
	}

	@Test
	void configFileIsFoundWithoutItsExtensionAndAfterAByteOrderMark() throws Exception
	{
		File data = write("b.csv", "1,x,00\n", StandardCharsets.UTF_8);
		write("b.xml", "\uFEFF<?xml version=\"1.0\"?><table>" + COLUMNS + "</table>", StandardCharsets.UTF_8);
		Assumptions.assumeTrue(dir.toString().indexOf('.') == -1, "a dot in the folder name stops the .xml default");
		XmlTableReader reader = open(data, dir.resolve("b").toFile(), null, null);
		try
		{
			assertEquals(3, reader.getColumnCount());
			assertEquals(Types.VARBINARY, reader.getColumnType(2));
		}
		finally
		{
			reader.close();
		}
	}

	@Test
	void delimitersGivenToTheReaderSplitRecordsAndFields() throws Exception
	{
		// No configuration: every column is text, their number taken from the first record.
		File data = write("d.txt", "1;a b|2;\"c|d\"|3;", StandardCharsets.UTF_8);
		XmlTableReader reader = open(data, null, "|", ";");
		try
		{
			assertEquals(2, reader.getColumnCount());
			RowSource2 rows = RowSource2.create(reader, connection.exceptions);
			rows.setStartPosition(2);
			assertTrue(rows.nextRow());
			assertEquals("2", rows.getString(0));
			assertEquals("c|d", rows.getString(1));
			assertTrue(rows.nextRow());
			assertTrue(rows.isNull(1));
			assertFalse(rows.nextRow());
		}
		finally
		{
			reader.close();
		}
	}

	@Test
	void singleByteCodePageIsReadAsBytes() throws Exception
	{
		Charset cp1252 = Charset.forName("windows-1252");
		File cfg = config("s.xml", "windows-1252", COLUMNS);
		XmlTableReader reader = open(write("s.csv", "7,\"caf\u00e9\",0xC3A9\n", cp1252), cfg, null, null);
		try
		{
			RowSource2 rows = RowSource2.create(reader, connection.exceptions);
			assertTrue(rows.nextRow());
			assertEquals(7, rows.getInt(0));
			assertEquals("caf\u00e9", rows.getString(1));
			assertArrayEquals(new byte[] { (byte) 0xC3, (byte) 0xA9 }, rows.getBytes(2));
		}
		finally
		{
			reader.close();
		}
	}

	@Test
	void valueInAnExternalFile() throws Exception
	{
		write("big.txt", "held elsewhere", StandardCharsets.UTF_8);
		File cfg = config("e.xml", "UTF-8", COLUMNS);
		XmlTableReader reader = open(write("e.csv", "1,{big.txt},\n", StandardCharsets.UTF_8), cfg, null, null);
		try
		{
			assertTrue(reader.next());
			assertEquals("held elsewhere", reader.getString(1));
		}
		finally
		{
			reader.close();
		}
	}

	@ParameterizedTest
	@ValueSource(strings = {
		"1,\"open\n2,x,00\n",		// a quote that is never closed
		"1,\"a\"b,00\n",			// text after the closing quote
		"1,x,00,extra\n" })		// more fields than columns
	void malformedRecordIsAParserError(String text) throws Exception
	{
		File cfg = config("p.xml", "UTF-8", COLUMNS);
		XmlTableReader reader = open(write("p.csv", text, StandardCharsets.UTF_8), cfg, null, null);
		try
		{
			SQLException e = assertThrows(SQLException.class, reader::next);
			assertEquals("ParserError", e.getSQLState());
		}
		finally
		{
			reader.close();
		}
	}

	@Test
	void binaryValueWithANonHexDigitIsAConversionError() throws Exception
	{
		File cfg = config("h.xml", "UTF-8", COLUMNS);
		XmlTableReader reader = open(write("h.csv", "1,x,0G\n", StandardCharsets.UTF_8), cfg, null, null);
		try
		{
			RowSource2 rows = RowSource2.create(reader, connection.exceptions);
			assertTrue(rows.nextRow());
			SQLException e = assertThrows(SQLException.class, () -> rows.getBytes(2));
			assertEquals("22018", e.getSQLState());
		}
		finally
		{
			reader.close();
		}
	}

	@Test
	void configCodePageUtf8mb4IsReadAsUtf8() throws Exception
	{
		File cfg = config("m.xml", "UTF8MB4", COLUMNS);
		XmlTableReader reader = open(write("m.csv", "1,caf\u00e9,00\n", StandardCharsets.UTF_8), cfg, null, null);
		try
		{
			assertTrue(reader.next());
			assertEquals("caf\u00e9", reader.getString(1));
		}
		finally
		{
			reader.close();
		}
	}

	@Test
	void exportEndsOnceWarningsPassTheTolerance() throws Exception
	{
		File cfg = config("w.xml", "UTF-8", COLUMNS);
		XmlTableReader in = open(write("w.csv", "1,caf\u00e9,00\n2,x,00\n", StandardCharsets.UTF_8), cfg, null, null);
		try
		{
			ExportWriter writer = new ExportWriter(null, null);
			writer.setTargetCodePage("US-ASCII");
			writer.setWarningTolerance(0);
			SQLException e = assertThrows(SQLException.class, () -> writer.exportTo(
				dir.resolve("wout.csv").toString(), RowSource2.create(in, connection.exceptions), 0));
			assertEquals("Export operation terminated with warnings.", e.getMessage());
		}
		finally
		{
			in.close();
		}
	}

	@Test
	void exportWritesDataAndConfigThatReadBack() throws Exception
	{
		File cfg = config("src.xml", "UTF-8", COLUMNS);
		File src = write("src.csv",
			"1,\"x,\"\"y\"\"\nz\",0102\n"
			+ "2,\"\",\n"
			+ "3,\"{pad\",\n", StandardCharsets.UTF_8);
		XmlTableReader in = open(src, cfg, null, null);
		File out = dir.resolve("out.csv").toFile();
		long written;
		try
		{
			ExportWriter writer = new ExportWriter(null, null);
			writer.setTargetCodePage("UTF-8");
			written = writer.exportTo(out.getAbsolutePath(), RowSource2.create(in, connection.exceptions),
				BulkLoadUtil.getExportOptions());
		}
		finally
		{
			in.close();
		}
		assertEquals(3, written);
		assertEquals("1,\"x,\"\"y\"\"\nz\",0102\n2,\"\",\n3,\"{pad\",\n",
			new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));

		// The configuration is found next to the data file by its name.
		XmlTableReader back = new XmlTableReader(connection, null, null);
		back.setFile(out);
		back.setCodePage("UTF-8");
		back.setReadOffset(Long.MAX_VALUE);
		back.open();
		try
		{
			assertEquals(Types.VARBINARY, back.getColumnType(2));
			assertFalse(back.isNullable(0));
			assertEquals("NAME", back.getRawValue(1));
			RowSource2 rows = RowSource2.create(back, connection.exceptions);
			assertTrue(rows.nextRow());
			assertEquals("x,\"y\"\nz", rows.getString(1));
			assertTrue(rows.nextRow());
			assertEquals("", rows.getString(1));
			assertTrue(rows.isNull(2));
		}
		finally
		{
			back.close();
		}
	}

	@Test
	void exportPutsLongValuesInFilesOfTheirOwn() throws Exception
	{
		File cfg = config("l.xml", "UTF-8", COLUMNS);
		XmlTableReader in = open(write("l.csv", "1,abcdef,00\n", StandardCharsets.UTF_8), cfg, null, null);
		File out = dir.resolve("lout.csv").toFile();
		try
		{
			ExportWriter writer = new ExportWriter(null, null);
			writer.setTargetCodePage("UTF-8");
			writer.setCharacterThreshold(3);
			writer.exportTo(out.getAbsolutePath(), RowSource2.create(in, connection.exceptions), 0);
		}
		finally
		{
			in.close();
		}
		assertEquals("1,{lout_1_2.txt},00\n", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
		assertEquals("abcdef", new String(Files.readAllBytes(dir.resolve("lout_1_2.txt")), StandardCharsets.UTF_8));
	}

	@Test
	void validateTableFromFileChecksSettingsAndConfigFirst() throws Exception
	{
		OracleBulkLoad bulk = new OracleBulkLoad(connection);
		SQLException e = assertThrows(SQLException.class, bulk::validateTableFromFile);
		assertEquals(new BaseMessages().formatMessage(6167, null, false), e.getMessage());

		bulk.setTableName("T");
		e = assertThrows(SQLException.class, bulk::validateTableFromFile);
		assertEquals(new BaseMessages().formatMessage(6181, new String[] { null }, false), e.getMessage());

		String missing = dir.resolve("none.xml").toString();
		bulk.setConfigFile(missing);
		e = assertThrows(SQLException.class, bulk::validateTableFromFile);
		assertEquals(new BaseMessages().formatMessage(6168, new String[] { missing }, false), e.getMessage());

		// The configuration is read before the table is asked for.
		bulk.setConfigFile(config("two.xml", "UTF-8", "<table/>").getPath());
		e = assertThrows(SQLException.class, bulk::validateTableFromFile);
		assertEquals(new BaseMessages().formatMessage(6159, null, false), e.getMessage());

		bulk.setConfigFile(config("empty.xml", "UTF-8", "").getPath());
		e = assertThrows(SQLException.class, bulk::validateTableFromFile);
		assertEquals("[JDBC][Oracle Driver]No column information in configuration file.", e.getMessage());

		// With columns, the next step is the table's description from the server: a connection
		// that is not open ends it there, before any message about the columns.
		bulk.setConfigFile(config("ok.xml", "UTF-8", COLUMNS).getPath());
		e = assertThrows(SQLException.class, bulk::validateTableFromFile);
		assertEquals(new BaseMessages().formatMessage(6009, null, false), e.getMessage());
	}

	@Test
	void delimiterMayNotStartWithAQuoteNorPrefixTheOther() throws Exception
	{
		OracleBulkLoad bulk = new OracleBulkLoad(connection);
		assertThrows(SQLException.class, () -> bulk.setBulkLoadFieldDelimiter("\"x"));
		bulk.setBulkLoadRecordDelimiter("##");
		assertThrows(SQLException.class, () -> bulk.setBulkLoadFieldDelimiter("#"));
		bulk.setBulkLoadFieldDelimiter(";");
		assertEquals(";", bulk.getBulkLoadFieldDelimiter());
	}
}
