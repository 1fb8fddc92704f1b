/*
 * Reads a describe reply of message type 27. The reply holds a column count, then for each column
 * a description and a format code; the description is parsed by a reused ColumnDescribeMessage.
 * The arrays persist across reads and grow only when a later reply has more columns, so callers
 * must rely on getColumnCount rather than the array lengths. The accessors take 1-based column
 * indexes.
 */
package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.jdbc.oracle.OracleColumn;
import macromedia.jdbc.oracle.OracleImplConnection;
import macromedia.jdbc.oracle.util.OracleException;

public class DescribeResponse extends Message2
{
  private static String footprint = "$Revision$";

  private OracleImplConnection implConn;

  public DescribeResponse(OracleImplConnection implConn) {
    messageType = 27;
    this.implConn = implConn;
    reset();
  }

  public void reset() {
    columnCount = 0;
  }

  @Override
  public void read(Net8Reader reader) throws OracleException, SQLException
  {
    columnCount = reader.readUB4();

    if (columnParser == null) {
      columnParser = new ColumnDescribeMessage((short) 0, implConn);
      columns = new OracleColumn[columnCount][];
      columnFormats = new short[columnCount];
    } else {
      // Arrays are reallocated only when they are too small, so after a reply with fewer columns
      // the entries beyond columnCount keep values from earlier reads.
      if (columns.length < columnCount)
        columns = new OracleColumn[columnCount][];
      if (columnFormats.length < columnCount)
        columnFormats = new short[columnCount];
    }

    for(int n = 0; n < columnCount; n++) {
      columnParser.readBody(reader);
      columnFormats[n] = (short) reader.readUB4();
      columns[n] = columnParser.getColumns();
    }
  }

  @Override
  public void write(Net8PacketWriter writer) throws OracleException
  {
  }

  public int getColumnCount() {
    return columnCount;
  }

  public short getColumnFormat(int columnIndex) {
    // The index is 1-based, so column 1 maps to element 0.
    return columnFormats[columnIndex - 1];
  }

  public OracleColumn[] getColumns(int columnIndex) {
    return columns[columnIndex - 1];
  }

  int columnCount;
  OracleColumn columns[][];
  short columnFormats[];
  ColumnDescribeMessage columnParser;
}
