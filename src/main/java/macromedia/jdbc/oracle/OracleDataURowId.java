package macromedia.jdbc.oracle;

import java.sql.SQLException;

import macromedia.jdbc.oracle.base.BaseData;
import macromedia.jdbc.oracle.base.BaseExceptions;
import macromedia.jdbc.oracle.base.BytesData;
import macromedia.jdbc.oracle.base.DataFormat;
import macromedia.jdbc.oracle.base.ValueReader;
import macromedia.jdbc.oracle.net8.Net8Reader;
import macromedia.jdbc.oracle.net8.ExtendedReader;
import macromedia.jdbc.oracle.net8.NetDataSource;
import macromedia.jdbc.oracle.util.OracleException;
import macromedia.jdbc.oracle.util.StringUtil;

public class OracleDataURowId
    extends BytesData
    implements OracleData
{
    private static String  footprint = "$Revision$";

    public OracleDataURowId(OracleDataURowId data) 
    {
        super(data.connection, data.type, data.data.length);
        this.length = data.length;
        // Copies only the valid bytes into a buffer of the same capacity, so the copy owns its own
        // data.
        if (this.length > 0) System.arraycopy( data.data, 0, this.data, 0, data.length);        
        this.isNull = data.isNull;
    }
    
    public OracleDataURowId(OracleImplConnection connection, DataFormat format, int maxLength)
    {
        super(connection.connection, UROW_ID, maxLength);
    }

    public OracleDataURowId(OracleImplConnection connection, DataFormat format) 
    {    
        super(connection.connection, UROW_ID, format.getDisplaySize());
    }

    @Override
    public void readValue(ValueReader valueReader) throws SQLException 
    {
        cachedValue = null;
        cacheState = -1;
        
        // nothing else to do
        super.readValue(valueReader);
    }

    @Override
    public void copyFrom(BaseData other) throws SQLException 
    {
        super.copyFrom(other);
        cachedValue = null;
        cacheState = -1;
    }
    
    @Override
    public void setAccessor(final OracleAccessor accessor) 
    {
        this.accessor = accessor;
    }

    @Override
    public void readFrom(Net8Reader net8Reader) throws OracleException, SQLException 
    {
        // A zero UB4 length prefix means a null value with no data bytes following; the indicator
        // is still read in both cases so the stream stays aligned.
        if (net8Reader.readUB4() == 0) 
        {
            isNull = true;
        }
        else 
        {
            // read the byte array
            length = net8Reader.readChunkedRange(data, 0, data.length);
            isNull = (length < 0);
        }
        accessor.readTrailer(net8Reader);
        
        cachedValue = null;
        cacheState = -1;
    } 

    byte[][] dataHolder = new byte[1][];  // inout parameter 
    
    @Override
    public void readFromRow(Net8Reader net8Reader) throws OracleException, SQLException 
    {
        if (net8Reader.readUB4() == 0) 
        {
            isNull = true;
        }
        else 
        {
            // The holder lets readChunkedArray replace the buffer with a larger array, which is
            // stored back into data.
            dataHolder[0] = data;
            length = net8Reader.readChunkedArray(dataHolder);
            data   = dataHolder[0];
            isNull = (length < 0);
        }
        accessor.readTrailer(net8Reader);
        
        cachedValue = null;
        cacheState = -1;
    }
    
    @Override
    public void readBuffer(NetDataSource net8Source, int bytesAvailable) throws OracleException, SQLException 
    {
        if (bytesAvailable > 0)
            net8Source.readBytes(data, 0, bytesAvailable);
        
        // Only the bytes read count; a negative count marks null.
        length = bytesAvailable;
        isNull = (length < 0);
        
        cachedValue = null;
        cacheState = -1;
    }
    
    @Override
    public void readChunked(ExtendedReader net8Scanner) throws OracleException, SQLException 
    {
        // Only a positive length prefix is followed by chunked data to skip; the indicator always
        // follows.
        if (net8Scanner.readUB4() > 0) 
        {
            net8Scanner.skipChunked();
        }
        accessor.readTrailer(net8Scanner);
    }
    
    
    /**
     * This does nothing for this class!!!
     */
    @Override
    public void reset() 
    {
        // empty
    }
    
    @Override
    public BaseData copy() throws SQLException
    {
        return new OracleDataURowId(this);
    }

    @Override
    public String getString(final int maxLength, final BaseExceptions exc) throws SQLException
    {
        String s = null;

        if (isNull) return null;
        
        // Cache state 10 means cachedValue holds the rendered String; every read or setValue
        // resets it to -1.
        if (cacheState == 10) 
        {
            s = (String) cachedValue;
        }
        else 
        {
            s = toRowIdString(data, length);
            // The whole string is cached, so a later call with a larger limit gets it all.
            cachedValue = s;
            cacheState = 10;
        }
        // Masking off the sign bit turns -1 (from getObject) into Integer.MAX_VALUE, meaning no
        // truncation.
        int ml = (maxLength & 0x7FFFFFFF);
        if (ml < s.length()) 
        {
            s = s.substring(0, ml);
        }
        return s;
    }

    @Override
    public Object getObject() throws SQLException
    {
        return getString( -1, connection.getExceptions());
    }
    
    /**
     * This method turns the <code>byte[]</code> that represents a rowid value 
     * into a human readable String. 
     * <p>
     * The method returns a Base-64 like string..
     */
    public final String toRowIdString(byte[] rb, int rbl)
    {
        // A first byte of 1 marks a restricted rowid, which is laid out at fixed offsets and
        // always renders to exactly 18 characters, filling charBuffer completely.
        if (rb[0] == 1)
        {   // old-style restricted rowid
            long blklo =   ((long) (rb[ 1] & 0xFF) << 24) + ((long) (rb[ 2] & 0xFF) << 16)
                         + ((long) (rb[ 3] & 0xFF) <<  8) + ((long) (rb[ 4] & 0xFF)      );
            long slot  = (((long) (rb[ 5] & 0xFF) <<  8) +((long) (rb[ 6] & 0xFF)      ));
            long blkhi = ((long) (rb[ 7] & 0xFF) << 24) + ((long) (rb[ 8] & 0xFF) << 16)
                        +((long) (rb[ 9] & 0xFF) <<  8) + ((long) (rb[10] & 0xFF)      );
            long file  = (((long) (rb[11] & 0xFF) <<  8) +((long) (rb[12] & 0xFF)      ));
            // A zero low block word selects the dotted hex form: 8 digits of blkhi, 4 of file and
            // 4 of slot, with dots at 8 and 13, for 18 characters.
            if (blklo == 0)
            {
                writeHexDigits(this.charBuffer,  0, 8, blkhi);
                this.charBuffer[8] = '.'; 
                writeHexDigits(this.charBuffer,  9, 4, file );
                this.charBuffer[13] = '.'; 
                writeHexDigits(this.charBuffer,  14, 4, slot );
            }
            else
            {
                // Otherwise four base-64 fields of 6, 3, 6 and 3 characters fill offsets 0 to 17;
                // the widths must stay in step with the 18-character buffer.
                OracleDataRowId.writeBase64Digits(this.charBuffer, blklo, 6,  0);
                OracleDataRowId.writeBase64Digits(this.charBuffer, slot,  3,  6);
                OracleDataRowId.writeBase64Digits(this.charBuffer, blkhi, 6,  9);
                OracleDataRowId.writeBase64Digits(this.charBuffer, file,  3, 15);
            }
            return new String(this.charBuffer, 0, 18);
        }
        /* non-restricted rowid */
        int out = 0;
        int in = 0;              
        // The format byte is not part of the encoded payload, so it is excluded from the count of
        // bytes to encode.
        int len = rbl - 1;  
        
        // Four characters per three payload bytes, plus the prefix: the buffer grows past the 18
        // characters of the restricted form when the payload needs it.
        int needed = 1 + (len * 4 + 2) / 3;
        if (this.charBuffer.length < needed)
        {
            this.charBuffer = new char[needed];
        }

        // The format byte minus one indexes rowIdPrefixChars, so only format bytes 2 through 5 are
        // covered here, since 1 took the branch above.
        this.charBuffer[out++] = rowIdPrefixChars[(rb[0] - (byte) 1)];
        in++;

        // Each pass turns three input bytes into four characters; a trailing one or two bytes give
        // two or three characters with no padding. For example, 4 bytes after the prefix give 4 +
        // 2 = 6 characters.
        while (len > 0)
        {
            //  bits [11111111]
            this.charBuffer[out++] = OracleDataRowId.base64Chars[(rb[in] & 0xFF) >> 2];

            if (len == 1)
            {                                            //[111111  ][  ] 
                this.charBuffer[out++] = OracleDataRowId.base64Chars[(rb[in] & 0x03) << 4];
                break; 
            }

            byte b = rb[in + 1];
            //[11111122]
            this.charBuffer[out++] = OracleDataRowId.base64Chars[((rb[in] & 0x03) << 4) 
                                               | ((b      & 0xF0) >> 4)];
            
            if (len == 2)
            {                                            //[1111112222][    ]
                this.charBuffer[out++] = OracleDataRowId.base64Chars[((b      & 0x0F) << 2)];
                break; 
            }
    
            in += 2;
            //[111111222222][33333333]
            this.charBuffer[out++] = OracleDataRowId.base64Chars[((b       & 0x0F) << 2) 
                                               | ((rb[in] & 0xC0) >> 6)];
            //[11111122]
            this.charBuffer[out++] = OracleDataRowId.base64Chars[(rb[in] & 0x3F)];
            
            len -= 3;
            in++;
        }

        return new String(this.charBuffer, 0, out);
    }

    /**
     * Writes <code>len</code> hex digits of <code>value</code>.
     *
     * @param   cb      The <code>char[]</code> to write the digits to.
     * @param   cbOff   The offset in <code>cb</code> at which to start writing.
     * @param   len     The number of hex digits to write. 
     * @param   value   The value to format.
     */
     static final void writeHexDigits(char[] cb, int cbOff, int len, 
                                      long value)
     {
        while (len-- > 0)
        {
            cb[cbOff + len] = StringUtil.hexDigits[(int) (value & 0x0f)];
            value >>= 4;
        }
    }
        
    /**
     * The prefix characters of the URowId formats, indexed by the
     * format byte minus one.
     * value  0x41 0x2A 0x2D 0x28 0x29
     */
    final static char[] rowIdPrefixChars = 
      {(char) 0x41, (char) 0x2A, (char) 0x2D, (char) 0x28, (char) 0x29};

    
    OracleAccessor accessor;

    Object cachedValue;
    int    cacheState;
    
    /**
     * Sized for the 18-character restricted form; toRowIdString grows it for a longer
     * non-restricted rowid.
     */
    char [] charBuffer = new char[18];
}
