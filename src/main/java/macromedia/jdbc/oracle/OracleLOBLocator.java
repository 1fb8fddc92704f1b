package macromedia.jdbc.oracle;

import java.sql.SQLException;

import macromedia.jdbc.oracle.base.ValueReader;
import macromedia.jdbc.oracle.base.DataWriter;
import macromedia.jdbc.oracle.net8.ExecuteRequest;
import macromedia.jdbc.oracle.net8.ErrorResponse;
import macromedia.jdbc.oracle.net8.Net8Protocol;
import macromedia.jdbc.oracle.util.LobBuffer;
import macromedia.jdbc.oracle.util.ConversionContext;
import macromedia.jdbc.oracle.util.LobKey;
import macromedia.jdbc.oracle.util.OracleException;

/**
 * This class represents an opaque Oracle locator.  It basically
 * manages the bytes.
 *
 */
public class OracleLOBLocator {

    // Ensures that this class's source file version is maintained
    // in the executable image (.o/.obj module) by storing a string
    // that can be obtained by the what or ident commands.
    private static String footprint = "$Revision$";
    
  /**
   * The bytes that make up this Locator.
   */
  private byte[] bytes;

  /**
   * data buffer
   */
  public LobBuffer lobData = null;

  /**
   * The key under which the result set that read this locator counts its references; a Clob
   * handed out over the locator adds one (OracleImplConnection.incrementRefCount). Null when
   * nothing counts the locator.
   */
  public LobKey pendingHandle;

  /**
   * Amount of data in bytes.
   */
  private int dataLength;

  /**
   *  If true, skip the parsing of the content bounds.
   */
  private boolean skipValidation;
  
  /**********************/
  /* LOB Header Fields. */
  /**********************/
    
  /**
   * Whether CS form and CS id fields are present.
   */
  private boolean hasCharset;
  
  /**
   * CS Form value.
   */
  private int csForm;
  
  /**
   * CS Id value.
   */
  private int charsetId;
  
  /**
   * Maximum number of bytes per character.
   */
  private int maxCharWidth;

  /**
   * The ConversionContext corresponding to charsetId.
   */
  ConversionContext charsetObj;
  
  /**
   * Content Length in the Length-Value contained inside the lob opaque
   */
  private int contentLength; 
  
  /**
   * Offset of the Value in the Length-Value contained inside the lob opaque
   */
  private int contentOffset;
  
  /**
   * Accessor connection.
   */
  OracleImplConnection connection;

  /**
   * Index of the version byte in LOB header.
   */
  static final int VERSION_BYTE_INDEX = 6;
  
  /**
   * Value of the header byte.
   */
  static final byte FLAG_HEADER_VALUE = (byte)0x80;
  
  /**
   * Index of the flags byte in LOB header.
   */
  static final int FLAGS_BYTE_INDEX = 7;
  
  /**
   * Flag bit 0x40 of the flags byte.
   */
  static final byte FLAG_BIT_64 = (byte)0x40;

  /**
   * Encoding kind values.
   */
  static final int ENCODING_KIND_1 = 1;

  static final int ENCODING_KIND_2 = 2;
    
  static final int ENCODING_KIND_3 = 3;
  
  /**
   * Encoding taken from the LOB's character set.
   */
  static final int ENCODING_KIND_4 = 4;

  /**
   * Operations of the LOB call (call), sent in ExecuteRequest's mode: a read (mode 2, whose
   * offset initialize sets to 1), a trim and a write.
   */
  static final int LOB_READ = ExecuteRequest.OPTION_EXECUTE;

  static final int LOB_TRIM = ExecuteRequest.OPTION_DESCRIBE;

  static final int LOB_WRITE = ExecuteRequest.OPTION_BIND;

  /**
   * Creates a locator with empty contents.
   * @param connection Accessor connection (needed for streams).
   */
  OracleLOBLocator(OracleImplConnection connection) 
  {
    // bytes stays null and dataLength 0 until readFrom or setBytes.
    this.connection = connection;
  }

  /**
   * Copy constructor.
   * @param src Copy source.
   */
  OracleLOBLocator(OracleLOBLocator src) 
  {
    // bytes are copied only when dataLength > 0. lobData is shared with the source, and charsetObj
    // is not copied.
    this.dataLength = src.dataLength;

    if (this.dataLength > 0) 
    {
      this.bytes = new byte[this.dataLength];
      System.arraycopy(src.bytes, 0, this.bytes, 0, this.dataLength);
    }

    this.connection = src.connection;
    this.skipValidation = src.skipValidation;
    this.hasCharset = src.hasCharset;
    this.csForm = src.csForm;
    this.charsetId = src.charsetId;
    this.maxCharWidth = src.maxCharWidth;
    this.contentLength = src.contentLength;
    this.contentOffset = src.contentOffset;
    this.lobData = src.lobData;
  }
  
  /**
   * Construct a locator with preset contents.
   * @param contents Locator bytes.
   * @param copy Whether the contents are copied.
   */
  OracleLOBLocator(byte[] contents, boolean copy, boolean hasCharset,
		   boolean skipValidation, OracleImplConnection connection) 
  {
    this.dataLength = contents.length;
    
    // With copy false, or with empty contents, the caller's array is shared.
    if ((copy == true) && (this.dataLength > 0)) {
      this.bytes = new byte[ this.dataLength ];
      System.arraycopy(contents, 0, this.bytes, 0, this.dataLength);
    }
    else {
      this.bytes = contents;
    }

    this.connection = connection;
    this.hasCharset = hasCharset;
    this.skipValidation = skipValidation;
    // -1 marks a value not yet derived; the getters compute it lazily from the header bytes.
    this.contentLength = -1;
    this.contentOffset = -1;
    this.csForm = -1;
    this.charsetId = -1;
    this.maxCharWidth = -1;
    // Allocate the data buffer only for a valid header
    if (isValidHeader (contents , connection.serverVersion2) == true)
    	this.lobData = new LobBuffer(this.bytes, this.dataLength);
  }
  
  /**
   * Construct a locator with preset contents.
   * @param contents Locator bytes.
   * @param dataLength Number of valid bytes in contents.
   */
  OracleLOBLocator(byte[] contents, int dataLength, boolean hasCharset,
                        boolean skipValidation, OracleImplConnection connection)
  {
    // contents may be longer than dataLength; only the first dataLength bytes belong to the
    // locator.
    this.bytes = contents;
    this.dataLength = dataLength;
    this.connection = connection;
    this.hasCharset = hasCharset;
    this.skipValidation = skipValidation;
    this.contentLength = -1;
    this.contentOffset = -1;
    this.csForm = -1;
    this.charsetId = -1;
    this.maxCharWidth = -1;
    // Allocate the data buffer only for a valid header
    if (isValidHeader (contents , connection.serverVersion2) == true)
        this.lobData = new LobBuffer(this.bytes, this.dataLength);
  }
  
  /**
   * Returns true if the flags byte of the header equals 0x80.
   */    
  public boolean hasNewFormatHeader()
  {
    // Needs at least 8 locator bytes.
    return (bytes[FLAGS_BYTE_INDEX] == FLAG_HEADER_VALUE); 
  }
  
  /**
   * Write itself to a net buffer for sending across the wire.
   * @param writer Data writer.
   * @see #bytes 
   */
  public void writeTo(DataWriter writer) 
            throws SQLException 
  {
    // Must mirror readFrom field for field. getEncoding is written here and read back into csForm.
    writer.writeInt(this.dataLength);
    writer.writeBytes(this.bytes, 0, this.dataLength);
    writer.writeInt(getContentLength());
    writer.writeInt(getContentOffset());
    writer.writeBoolean(this.hasCharset);
    if (this.hasCharset == true) {
      writer.writeInt(getEncoding());
      writer.writeInt(getCharsetId());
      writer.writeInt(getMaxCharWidth());
    }
  }

  /**
   * Reads locator bytes from the network stream.  
   * The length of the LOB starts at the beginning of the stream.
   * @param reader Data reader.
   * @see #bytes
   */
  public void readFrom(ValueReader reader) 
              throws SQLException 
  {
    this.dataLength = reader.readInt();
    // The buffer is reused only when its length matches exactly.
    if ( (this.bytes == null) || (this.bytes.length != this.dataLength)) {
      this.bytes = new byte[this.dataLength];
    }
    reader.readBytes(this.bytes, 0, this.dataLength);
    // Bounds read here are kept, so parseContentBounds is not run for them.
    this.contentLength = reader.readInt();
    this.contentOffset = reader.readInt();
    if (reader.readBoolean()) {
      this.hasCharset = true;
      this.csForm = reader.readInt();
      this.charsetId = reader.readInt();
      this.maxCharWidth = reader.readInt();
    }
    else {
      this.hasCharset = false;
      this.csForm = -1;
      this.charsetId = -1;
      this.maxCharWidth = -1;
    }
  }

  /**
   * Creates a copy of this locator.
   */
  OracleLOBLocator copy() 
  {
    return new OracleLOBLocator( this );
  }
  
  /**
   * Copies another LOB Locator contents into the current locator.
   */
  void copyFrom(OracleLOBLocator src) 
  {
    this.dataLength = src.dataLength;

    if (this.dataLength > 0) 
    {
      this.bytes = new byte[this.dataLength];
      System.arraycopy(src.bytes, 0, this.bytes, 0, this.dataLength);
    }

    this.connection = src.connection;
    this.skipValidation = src.skipValidation;
    this.hasCharset = src.hasCharset;
    this.csForm = src.csForm;
    this.charsetId = src.charsetId;
    this.maxCharWidth = src.maxCharWidth;
    this.contentLength = src.contentLength;
    this.contentOffset = src.contentOffset;
    this.lobData = src.lobData;
    this.charsetObj = null;
  }

  /**
   * Set the bytes that make up this locator.
   * @param bytes Locator.
   */
  void setBytes(byte[] bytes) 
  {
    // Resetting the bounds makes the next getter parse the new bytes.
    this.bytes = bytes;
    this.dataLength = bytes.length;
    this.contentLength = -1;
    this.contentOffset = -1;
  }

  /**
   * Get the bytes that make up this locator.
   * @return Locator.
   */
  byte[] getBytes() 
  {
    return this.bytes;
  }

  /**
   * Gets the length of this locator.
   * @return Locator length.
   */
  int length() 
  {
    return this.dataLength;
  }
  
  /**
   * Gets the length of the content inside the locator
   * @return Content length.
   */
  int getContentLength() 
  {
    if (this.contentLength == -1) 
    {
      parseContentBounds();
    }
    return this.contentLength;
  }

  /**
   * Gets the offset of the LOB value in the locator
   * @return Content offset.
   */
  int getContentOffset() 
  {
    // The check is on contentLength on purpose. parseContentBounds always sets it to at least 0,
    // so it runs once, but it can leave contentOffset at -1.
    if (this.contentLength == -1) 
    {
      parseContentBounds();
    }
    return this.contentOffset;
  }
  
  /**
   * Gets character set of locator bytes.
   * @return Character set.
   */
  public ConversionContext getCharset() 
  {
    // Uses the csForm field as it stands, so getEncoding or readFrom must have set it. Other
    // encodings return null here.
    if ( (this.charsetObj == null) && (this.csForm == ENCODING_KIND_4)) 
    {
      if (this.charsetId == this.connection.nlsCharsetId)
        this.charsetObj = this.connection.nationalCharset;
      else
        this.charsetObj = this.connection.charsetConverter;
    }
    return this.charsetObj;
  }

  /**
   * Returns the LOBs Charset ID.
   */
  public int getCharsetId() 
  {
    if (this.hasCharset == false) return 0;
    if (this.charsetId == -1) 
    {
      if ((this.bytes[FLAGS_BYTE_INDEX] & 0x01) == 0x01) 
      {
        // Big-endian 16-bit value, for example bytes 0x03, 0x6A give 768 + 106 = 874. Bytes 20-21
        // are used when flag bit 0x01 is set, otherwise bytes 32-33.
        this.charsetId = ((this.bytes[20] & 0xFF) << 8) +
                         (this.bytes[21] & 0xFF);
      }
      else 
      {
        this.charsetId = ((this.bytes[32] & 0xFF) << 8) +
                         (this.bytes[33] & 0xFF);
      }
    }
    return this.charsetId;
  }
  
  /**
   * Sets the LOBs Charset ID.
   */
  public void setCharsetId(int charsetId)
  {
    this.charsetId = charsetId;
  }

  /**
   * Returns the encoding kind value, derived from the header bytes and
   * the server version when not yet known.
   */
  public int getEncoding()
  {
    if (this.hasCharset == false) return 0;
    if (this.csForm == -1) 
    {
      // A clear high bit in the version byte means the encoding comes from the LOB's character
      // set.
      if ((this.bytes[VERSION_BYTE_INDEX] & 0x80) == 0x80) 
      {
        if ((this.connection.serverVersion2 == 801070000L) ||
            (this.connection.serverVersion2 == 801060000L))
        {
		  	// For these two server versions the choice follows the server's byte order: the
		  	// accept packet's value of 1, kept in sessionId, reads as 256 from a little-endian host.
		  	if (this.connection.sessionId == 256){
		  	  this.csForm = ENCODING_KIND_1;
		  	}
		  	else {
			  	this.csForm = ENCODING_KIND_2;
		  	}
        }
        else if (this.connection.serverVersion2 < 1000000000L)
        {
          this.csForm = ENCODING_KIND_3;
        }
        else 
        {
        	if ((bytes[FLAGS_BYTE_INDEX] & FLAG_BIT_64) == FLAG_BIT_64) {
        		this.csForm = ENCODING_KIND_1;
        	}
        	else {
        		this.csForm = ENCODING_KIND_2;
        	}
        		
        }
      }  
      else
        this.csForm = ENCODING_KIND_4;
    }
    return this.csForm;
  }
  
  /**
   * Returns the maximum number of bytes per character.
   */
  public int getMaxCharWidth() 
  {
    // Reads the csForm field without deriving it. If csForm is still -1 the result is 2.
    if (this.hasCharset == false) return 0;
    if (this.maxCharWidth == -1) 
    {
      if (this.csForm == ENCODING_KIND_4) 
      {
	if (this.charsetId == this.connection.nlsCharsetId)
          this.charsetObj = this.connection.nationalCharset;
	else
          this.charsetObj = this.connection.charsetConverter;
        this.maxCharWidth = charsetObj.maxBytesPerChar();
      }
      else if (this.csForm == ENCODING_KIND_3)
    	  this.maxCharWidth = 3;
      else
        this.maxCharWidth = 2;
    }   
    return this.maxCharWidth;
  }
  
  /**
   * Analyzes the LOB header to find LOB content
   */
  protected void parseContentBounds() 
  {
    // Set first so every early return leaves length 0 and prevents another parse.
    this.contentLength = 0;
    if (this.getEncoding() == ENCODING_KIND_4) 
    {
      int cs = this.getCharsetId();
      // A character set that is neither the database nor the national one gets no content bounds.
      if ((cs != connection.charsetId2) && (cs != connection.nlsCharsetId)) 
      {
        return;
      }
    }
    if(skipValidation == true)
      return;
    
    // Locators of 86 bytes or fewer are given content length 0.
    if (dataLength <= 86) return;
    
    int ofs;    
    
    if (hasNewFormatHeader()) 
    {
      // In the new format, byte 92 selects the layout: 0x21 means no bounds, 0 puts the length at
      // 93-94, and anything else puts it at 94-95. The value starts two bytes later.
      byte block1 = this.bytes[92];
      if (block1 == 0x21)
        return;
      else if (block1 == 0)
        ofs = 93;
      else 
        ofs = 94;
      
      this.contentOffset = ofs + 2;
    }
    else 
    {
      // In the old format the length is at 94-95 and the value starts at 101.
      ofs = 94;
      this.contentOffset = 94 + 7;
    }
    
    // contentOffset stays set even when a check below fails and the length remains 0.
    if (this.bytes[this.contentOffset] != 0x01) return;
    
    int len = ((this.bytes[ofs] & 0xFF) << 8) + (this.bytes[ofs+1] & 0xFF);
    // Example: dataLength 200 with offset 95 needs len 104.
    if (len !=  dataLength - this.contentOffset - 1) return;

    this.contentLength = len;
  }

  /**
   * Returns true if the LOB header is valid
   */
  public static boolean isValidHeader( byte[] bytes , long version )
  {
    if (bytes == null || bytes.length < 6)
      return false;
    
    // Bit 0x04 of byte 5 makes the header invalid for every server version.
    if ((bytes[5] & 0x04) == 0x04)
      return false;

    // from server version 1100000000 on, the high bit of byte 4 must be set
    if (version < 1100000000L)
      return true;
    if ((bytes[4] & 0x80) != 0x80)
        return false;
    
    return true; 
  }
  
  /**
   * Asks the server to free the given locator; errors are ignored.
   */
  public static void freeLocator( byte[] lob , OracleImplConnection conn )
  {
    // Uses the connection's shared request, response and packet objects.
    ExecuteRequest req = conn.getExecuteRequest();
    ErrorResponse resp = conn.getErrorResponse();
	  
    // 273 is sent as the operation code with the raw locator bytes.
    req.initialize( 273,                // operation code 
    		conn,
    		lob,
    		lob.length );
    
    Net8Protocol node = conn.NSPTDAPacket;
    
    // Any SQLException from the send, receive or response processing is ignored, and the caller is
    // not told.
    try 
    {
        // send the request to the Oracle Server
        node.send( req );
        node.finishRequestWithAck();

        node.readResponse();
        
        // read the response from the server     
        conn.handleResponse(req, resp);
    }
    catch(java.sql.SQLException e)
    {
    }
  }

  /**
   * Sends a LOB call on this locator as freeLocator does: the operation in the mode, the
   * offset (from 1) and the amount in characters or bytes, and the data to write, if any. The
   * server sends the locator back with an amount (what was read, or the new length after a write
   * or trim) and the characters or bytes read in a data message (14), which go to received[0].
   * Returns that amount; a server error is thrown.
   */
  long call(int operation, long offset, long amount, byte[] data, byte[][] received)
            throws SQLException
  {
    ExecuteRequest req = connection.getExecuteRequest();
    req.initialize(operation, connection, this.bytes, this.dataLength);
    req.sessionKey = offset;
    req.rowCount = amount;
    req.data = data;

    Net8Protocol node = connection.NSPTDAPacket;
    node.send(req);
    node.finishRequestWithAck();
    node.readResponse();
    try
    {
      while (connection.handleResponse(req) == 14)
        received[0] = node.reader.readChunkedBytes((int) amount);
    }
    catch (OracleException e)
    {
      throw connection.exceptions.translate(e);
    }
    ErrorResponse error = connection.gTTIoer;
    if (error.errorCode != 0)
    {
      String[] args = { error.errorMessage };
      throw connection.exceptions.createWithCode(6001, args, error.getSQLState(), error.errorCode);
    }
    return req.rowCount;
  }
}
