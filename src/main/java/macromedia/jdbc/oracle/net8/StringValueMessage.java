/*
 * Requests a string value with a type 3 call, function code 59 and a fixed four-field body, then
 * reads back a length, the string and a UB4 status. The constructor flag selects the format of the
 * string. It either arrives as plain bytes read by readString, or in chunks decoded through the
 * reader's charset.
 */
package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.jdbc.oracle.util.ConversionContext;
import macromedia.jdbc.oracle.util.OracleException;

public class StringValueMessage extends Message2 {

	private static String footprint = "$Revision$";
	
	public String stringValue;
	public int status;
	// The data contained in the message is not in chunked format.
	private boolean directString;

	public StringValueMessage(boolean directString) {
		this.directString = directString;
		messageType = 3;
		functionCode = 59;
	}

	@Override
	public void write(Net8PacketWriter writer) throws OracleException {
		writer.writeByte((byte) 1);
		writer.writeShort((short) 256);
		writer.writeByte((byte) 1);
		writer.writeByte((byte) 1);
	}

	@Override
	public void read(Net8Reader reader) throws OracleException, SQLException {
		short length = reader.readSB2();
		if (directString)
			stringValue = reader.readString(length);
		else {
			ConversionContext charset = reader.getCharset();
			byte[] tempBuffer = reader.readChunkedBytes(length);
			// The decoded length follows the returned array, which may differ from the announced
			// length.
			stringValue = charset.decode(tempBuffer, 0, tempBuffer.length);
		}
		status = reader.readUB4();
	}
}
