/*
 * Parses the server's status and error reply (message type 4). It carries the cursor id and error
 * code, statement and bind counts, a column and rowid description, and an optional error text.
 * read consumes the fields in a fixed order that depends on the connection's protocol version. It
 * skips the rowid, copy and ref-copy sections so the reader stays aligned. Afterwards getRowId
 * builds an 18-character rowid from the parsed parts, and getSQLState and isSchemaError classify
 * the error code.
 */
package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.jdbc.oracle.OracleDataRowId;
import macromedia.jdbc.oracle.OracleImplConnection;
import macromedia.jdbc.oracle.util.OracleException;

public class ErrorResponse extends NetMessage
{
  private static String footprint = "$Revision$";

  public int cursorId = 0;
  public int errorCode = 0;
  public short statementType = 0;
  public short bindCount = 0;
  public short cursorFlags = 0; 
  public short parseFlags = 0;

  //rowidResponse
  public byte dataType = 0;
  public byte dataScale = 0;
  public short columnWidth = 0;
  public short columnPrecision = 0;
  public byte nullable = 0;
  public byte charsetForm = 0;
	
  public long dataObjectId = 0;
  public long fileNumber = 0;
  public long rowIdFlags = 0;
  public long blockNumber = 0;
  public long rowNumber = 0;
  public int batchSize = 0;
  public byte keyFlag = 0;
  public byte sortOrder = 0;
  public short maxColumnSize = 0;
  public int fetchSize = 0;
  public String errorMessage;
  
  //oracle error message can be cached and used for ORA-1403
  String cachedErrorMessage = null;


  private OracleImplConnection implConn;
  public boolean useCachedMessage = false;
	public boolean isLob;

  public ErrorResponse(OracleImplConnection implConn) {
    messageType = 4;
    this.implConn = implConn;
  }

	public short getCursorFlags()
	{
		return cursorFlags;
	}

  @Override
  public void write(Net8PacketWriter writer) throws OracleException {
  }                    

  @Override
  public void read(Net8Reader reader) throws OracleException, SQLException
  {
    // At protocol version 0, servers at or above 1000000000 send an extra UB4 before the cursor
    // id. Protocol 3 and later send an extra SB2 instead, and other versions send neither.
    if (implConn.protocolVersion == 0)
    {
      if (implConn.serverVersion2 >= 1000000000L) //V3 row
      	reader.readUB4();	
    }
    else
      if (implConn.protocolVersion >= 3)
        reader.readSB2();
    cursorId = reader.readUB4();
    errorCode = reader.readUB4();
    statementType = reader.readSB2();
    bindCount = reader.readSB2();
    cursorFlags = reader.readSB2();
    parseFlags = reader.readSB2();

    //rowidResponse
		dataType = reader.readByte();
		dataScale = reader.readByte();
		columnWidth = reader.readSB2();
		columnPrecision = reader.readSB2();
		nullable = reader.readByte();
		charsetForm = reader.readByte();

		dataObjectId = reader.readSB4();
		fileNumber = reader.readUB2();
		rowIdFlags = reader.readByte();
		blockNumber = reader.readSB4();
		rowNumber = reader.readUB2();
		batchSize = reader.readUB4();
		keyFlag = reader.readByte();
		sortOrder = reader.readByte();
		maxColumnSize = reader.readSB2();
		fetchSize = reader.readUB4();
		isLob = false;

		// A LOB is flagged only when the charset form is 33 and the data type is one of the four
		// listed codes. The switch has no default, so any other type leaves isLob false.
		if (charsetForm == 33)
			switch (dataType)
			{
				case 24:
				case 91:
				case 94:
				case 97:
					isLob = true;
			}
  // skip rowId
	int ub4 = reader.readUB4();
	// A zero length means no rowid bytes follow; otherwise the chunked rowid is skipped.
	if (ub4 != 0)
    reader.skipChunked();

	// skip copy
    ub4 = reader.readSB2();
    for (int n = 0; n < ub4; n++)
      reader.skipBytes();

    // skip ref copy
		short ref_copy = reader.readSB2();
		
		// A positive count means that many chunked entries follow; with zero or a negative count a
		// single byte field is skipped instead.
		if (ref_copy > 0) for (int i = 0; i < ref_copy; i++) 
			reader.skipChunked();
		else reader.skipBytes();

    if (errorCode != 0) {
	  
	// Only error 1403 may reuse the cached text, and every other non-zero code decodes its message
	// anew. With a zero code nothing more is read, and errorMessage keeps whatever value it had
	// before.
	if (errorCode == 1403) {
		if (cachedErrorMessage == null || !useCachedMessage) {
			byte[] tempBuffer = reader.readChunkedBytes(1024);
			// The decoded string spans the whole returned array.
			cachedErrorMessage = reader.getCharset().decode(tempBuffer, 0, tempBuffer.length);
		}
		else {
			reader.skipChunked();
		}
		
		errorMessage = cachedErrorMessage;
	}
	else {
		byte[] tempBuffer = reader.readChunkedBytes(1024);
		errorMessage = reader.getCharset().decode(tempBuffer, 0, tempBuffer.length);
    }
  }
  }

  @Override
  public void readExtended(ExtendedReader reader) throws OracleException, SQLException{
    read(reader);
  }

  public String getRowId()
  {
    // The rowid is encoded into a fixed 18-character buffer, and all 18 characters become the
    // result.
    char[] buffer = new char[18];
    OracleDataRowId.encode (dataObjectId, fileNumber,
      blockNumber, rowNumber, buffer, 0);
    return new String (buffer, 0, buffer.length);
  }

  public boolean isSchemaError()
  {
    // Codes 932 and 942 count as schema errors; every other code, including zero, gives false.
    if ((errorCode == 932) || (errorCode == 942))
      return true;
    else
      return false;
  }

  /*
   * Map Oracle error codes to SQLStates
   */
	public String getSQLState()
	{
		String sqlState;
		// Codes without a case, including zero, fall to the generic HY000. For example, 942 gives
		// 42S02, and 1438 and 1426 both give 22003.
		switch (errorCode)
		{
			case 904:
				sqlState = "42S22";
				break;
			case 942:
				sqlState = "42S02";
				break;
			case 955:
				sqlState = "42S01";
				break;
			case 1418:
				sqlState = "42S12";
				break;
			case 1430:
				sqlState = "42S21";
				break;
			case 1400:
			case 1:
			case 2291:
				sqlState = "23000";
				break;
			case 911:
			case 900:
			case 903:
				sqlState = "42000";
				break;
			case 1017:
				sqlState = "28000";
				break;
			case 1008:
				sqlState = "07S01";
				break;
			case 1033:
			case 1034:
			case 1035:
			case 1090:
			case 1089:
			case 2048:
				sqlState = "08001";
				break;
			case 913:
			case 947:
				sqlState = "21S01";
				break;
			case 1730:
				sqlState = "21S02";
				break;
			case 1438:
				sqlState = "22003";
				break;
			case 1722:
			case 1465:
				sqlState = "22018";
				break;
			case 1476:
				sqlState = "22012";
				break;
			case 256:
				sqlState = "HYC00";
				break;
			case 1013:
			case 604:
				sqlState = "HY008";
				break;
			case 1426:
				sqlState = "22003";
				break;
			case 1002:
				sqlState = "HY010";
				break;
			default:
				sqlState = "HY000";
		}

		return sqlState;
	}
}
