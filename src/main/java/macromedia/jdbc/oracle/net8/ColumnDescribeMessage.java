/*
 * Requests a column description, by open cursor id or by SQL text, using function code 98, and
 * parses the reply into OracleColumn objects. writeBody sends the cursor id, the SQL length and
 * the text. readBody reads a column count and then calls the static readColumn once per column;
 * being static, readColumn can also serve other readers. readColumn reads fields in a fixed order,
 * and which fields are present depends on the connection's fieldVersion and serverVersion2, so
 * every read, including discarded ones, must stay in step with the incoming data.
 */
package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.jdbc.oracle.OracleColumn;
import macromedia.jdbc.oracle.OracleImplConnection;
import macromedia.jdbc.oracle.util.ConversionContext;
import macromedia.jdbc.oracle.util.OracleException;

public class ColumnDescribeMessage extends Message2
{
    private static String footprint = "$Revision$";

    private short cursorId;
    private String sqlText;

    private OracleColumn[] columns;
    private int columnCount;
    /**
     * Copied from the connection's charsetMatches. It decides whether the SQL is counted in bytes
     * or chars, and whether it is written through writeBytes or raw.
     */
    private boolean useUnicode = true;
    private OracleImplConnection implConn;

    /**
     * Describes by cursor id with empty SQL, so writeBody sends a false presence flag and a length
     * of zero.
     */
    public ColumnDescribeMessage(short cursorId, OracleImplConnection implConn)
    {
        messageType	= 3;
        functionCode	= 98;

        useUnicode = implConn.charsetMatches;
        this.implConn = implConn;

        this.cursorId	= cursorId;
        this.sqlText	= "";
        // Stays -1 until readBody has read a reply.
        this.columnCount = -1;
    }

    /**
     * Describes by SQL text, with cursor id 0.
     */
    public ColumnDescribeMessage(String sql, OracleImplConnection implConn)
    {
        messageType	= 3;
        functionCode	= 98;

        useUnicode = implConn.charsetMatches;
        this.implConn = implConn;

        this.cursorId = 0;
        this.sqlText	= sql;
        this.columnCount = -1;
    }

    @Override
    public void writeBody(Net8PacketWriter packet) throws OracleException
    {
        byte[] sqlBytes = packet.getPrimaryCharset().encode(sqlText);

        packet.writeByte((byte)7);
        packet.writeShort(cursorId);

        packet.writeBoolean(sqlBytes.length > 0);
        // number of bytes in SQL text if Unicode, number of chars if not Unicode
        if (useUnicode)
            packet.writeIntCompact(sqlBytes.length);
        else
            packet.writeIntCompact(sqlText.length());

        packet.writeIntCompact(2);

        packet.writeByte((byte)1);
        packet.writeByte((byte)1);

        if (useUnicode)
        {
            packet.writeBytes(sqlBytes, 0, sqlBytes.length);
        }
        else
        {
            // Without Unicode, empty text writes no bytes at all.
            if (sqlBytes.length > 0)
            {
                packet.writeRawBytes(sqlBytes, 0, sqlBytes.length);
            }
        }
    }

    @Override
    public void readBody(Net8Reader connection) throws OracleException,SQLException
    {
        // A negative count is rejected before the array is sized from it.
        columnCount = connection.readSB2();
        if (columnCount < 0)
        {
            throw new SQLException("Invalid column count: " + columnCount);
        }
        columns = new OracleColumn[columnCount];
        for (int i = 0; i < columnCount; i++)
        {
            OracleColumn newColumn = readColumn(implConn, connection);
            columns[i] = newColumn;
        }
    }

    /**
     * Reads one column descriptor. Values that are read and discarded still have to be read, so
     * that the stream stays positioned for the next field.
     */
    public static OracleColumn readColumn(OracleImplConnection implConn, Net8Reader connection) throws OracleException,SQLException
    {
        int internalType = 0;
        int storageSize;
        int maxBytes;
        byte scale;
        short precision;
        int charUsage = -1;
        short charsetId;
        byte charForm;
        byte nullable;
        int extRetCode = 0;
        byte[] tmpBytes;
		String nameString, ownerString, typeNameString;
        ConversionContext metaCset = null;
        // readByte is signed, so type codes above 127 arrive negative and are shifted into the
        // range 0..255; for example, -76 becomes 180.
        internalType = connection.readByte();
        if (internalType < 0)
        {
            internalType += 256;
        }

        connection.readByte();

        scale = connection.readByte();

        // These five types send a two-byte precision; every other type sends one byte.
        if (internalType == 2
        || internalType == 180
        || internalType == 181
        || internalType == 183
        || internalType == 231)
        {
            precision = connection.readSB2();
        }
        else
        	precision = connection.readByte();

        maxBytes = connection.readUB4();

        connection.readUB4();

        connection.readUB4();

        connection.readLengthBytes();

        connection.readSB2();
        charsetId = connection.readSB2();
        charForm = connection.readByte();
        // charUsage is read only for fieldVersion 1 or above, or for fieldVersion 0 with
        // serverVersion2 of at least 900000000; otherwise it stays -1.
        if ( (implConn.fieldVersion >= 1) ||
		     (implConn.fieldVersion == 0 && implConn.serverVersion2 >= 900000000L) )
		{
        	charUsage = connection.readUB4();
		}

  		// storageSize takes charUsage unless ignoreCharLength is set. Types 1 and 96 with charset
  		// 2000 and form 2 halve maxBytes instead (200 becomes 100), and all other columns use
  		// maxBytes.
  		if (charUsage != -1 && !implConn.ignoreCharLength)
    		storageSize = charUsage;
		else if ((internalType == 1 || internalType == 96)
			&& (charsetId == 2000) && (charForm == 2))
			// UTF-16 data: two bytes per character
			storageSize = maxBytes / 2;
		else
		    storageSize = maxBytes;

        // This extra field is present only from fieldVersion 8.
        if (implConn.fieldVersion >= 8)
		{
            connection.readUB4();
        }

        nullable = connection.readByte();

        connection.readByte();

        // column name
        tmpBytes = connection.readLengthBytes();
		nameString = connection.getCharset().decode(tmpBytes, 0, tmpBytes.length);

		tmpBytes = connection.readLengthBytes();
		// Owner and type name become null when their bytes are null or empty.
		if (tmpBytes != null && tmpBytes.length > 0)
			ownerString = connection.getCharset().decode(tmpBytes, 0, tmpBytes.length);
		else
			ownerString = null;

		tmpBytes = connection.readLengthBytes();
		if (tmpBytes != null && tmpBytes.length > 0)
			typeNameString = connection.getCharset().decode(tmpBytes, 0, tmpBytes.length);
		else
			typeNameString = null;

		// Types 1, 96 and 112 with form 2 take the server charset for their metadata; all others
		// take the connection charset.
		if ( ( (internalType == 1 || internalType == 96)
		         || (internalType == 112) )
		    && (charForm == 2) )
		{
			metaCset = connection.getServerCharset();
		}
		else
		{
			metaCset = connection.getCharset();
		}

        // Trailing fields. With fieldVersion 0, one value is skipped when serverVersion2 is at
        // least 1000000000. Otherwise one value is skipped from version 3, and extRetCode is read
        // from version 6, staying 0 below that.
        if (implConn.fieldVersion == 0)
		{
            if (implConn.serverVersion2 >= 1000000000L)
			{
                connection.readUB4();
            }
        }
        else
		{
            if (implConn.fieldVersion >= 3)
			{
                connection.readUB4();
            }

			if (implConn.fieldVersion >= 6)
			{
                extRetCode = connection.readUB4();
            }
        }

        // The first byte read holds the precision and the second field the scale (two bytes just
        // for the types with fractional digits, not for INTERVAL YEAR TO MONTH), so scale and
        // precision go crosswise into the constructor's precision and scale.
        return new OracleColumn(internalType,
                                nameString,
                                maxBytes,
                                scale,
                                storageSize,
                                precision,
                                nullable,
                                charsetId,
                                charForm,
                                extRetCode,
								ownerString,
								typeNameString,
								implConn,
                                metaCset);
     }

     /**
      * Null until readBody has run.
      */
     public OracleColumn[] getColumns()
     {
     	return columns;
     }
}
