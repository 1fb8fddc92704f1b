package macromedia.jdbc.oracle.base;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import macromedia.jdbc.oracle.util.JvmVersionUtil;
import macromedia.jdbc.oracle.util.OracleException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;


public class XmlTableReader
{
//================= Constants =================
private static String footprint = "$Revision$";


  //================= Member Variables =================
  private File file;				/* The main data file */
  private FileInputStream fileStream = null;
  private Reader reader;
  private String xmlPath = null;
  private int bufferSize = 2048000;	/* The size of the reading buffer */
  private boolean stripWhitespace;
  private boolean opened;			/* Marked true after open is successful */
  private String encodingOverride;
  private String codePage;

  private ColumnTable metadata;
  private int columnCount = 0;

  int fetchSize;				/* Number of rows fetched at a time */
  long readOffset;
  int currentIndex = 0;
  private TableStreamReader streamReader;

  private boolean hasCurrentRow;		/* Marked true after first next() */
  private boolean endOfData;    /* Marked true after we hit the end */

  public BaseConnection connection;
  private boolean isSingleByteCodePage = false;
  private boolean isDefaultCodePage = false;
  private String recordDelimiter;
  private String fieldDelimiter;

  //================= Constructors =================

  public XmlTableReader(BaseConnection conn, String recordDelimiter, String fieldDelimiter)
  {
    connection = conn;
    // Older JVMs fetch one row at a time; otherwise rows are fetched in batches of 100.
    if (JvmVersionUtil.getJavaVersion() < 1.5)
      this.fetchSize = 1;
    else
      this.fetchSize = 100;

    this.recordDelimiter = recordDelimiter;
    this.fieldDelimiter = fieldDelimiter;
  }


  //================= Property Get/Setters =================

  public File getFile()
  {
  	return this.file;
  }

  public void setFile(File file) throws SQLException
  {
  	// Settings that shape the readers are frozen once open has built them; close clears the flag
  	// again.
  	if (opened)
  		throw connection.exceptions.createByCode(6158);
  	this.file = file;
  }

  public String getXmlPath()
  {
  	return this.xmlPath;
  }

  public void setXmlPath(String xmlPath) throws SQLException
  {
	if (opened)
	  throw connection.exceptions.createByCode(6158);
	this.xmlPath = xmlPath;
  }

  public boolean isStripWhitespace()
  {
	return this.stripWhitespace;
  }

  public void setStripWhitespace(boolean strip) throws SQLException
  {
	if (opened)
  		throw connection.exceptions.createByCode(6158);
  	this.stripWhitespace = strip;
  }

  public int getBufferSizeKb()
  {
  	return bufferSize / 1024;
  }

  public void setBufferSizeKb(int kb) throws SQLException
  {
  	if (opened)
  		throw connection.exceptions.createByCode(6158);
  	if (kb <= 0)
  		throw connection.exceptions.createByCode(6069);
  	// A kb value above 2097151 overflows the int product and wraps negative.
  	bufferSize = kb * 1024;
  }
  
  public void setReadOffset(long offset) throws SQLException
  {
    // Unlike the other setters this is not refused after open, but the offset only takes effect at
    // the next open.
    readOffset = offset;
  }
  
  public void setCodePage(String codePage) throws SQLException
  {
    // If we don't have a java charset for the assigned codepage we should fall back to a default charset 
    String jCharset = getJavaCharset(codePage);
    // Unknown code pages fall back to UTF-8 here, while parseColumns may later replace the value
    // with the file's codepage attribute.
    if (jCharset == null)
      this.codePage = "utf-8";
    else
      this.codePage = codePage;    
  }

  /** Open the table - creating the necessary readers */
  public void open() throws SQLException
  {
  	// Get the parent directory
  	String parentDir = getParentDirectory();

    if (this.xmlPath == null)  // Not passed in
    {
      // remove any file extension ".blah"
      String absolutePath = this.file.getAbsolutePath();
      String canonicalName = this.file.getName();

      int len = absolutePath.length();
      
      // Keeps the trailing separator: "/d/t.csv" gives "/d/".
      String fileDir = absolutePath.substring(0, absolutePath.lastIndexOf(File.separatorChar) + 1);
      int dotPos = canonicalName.lastIndexOf('.');

      String defaultMetaFile;
      if (dotPos == -1)
        defaultMetaFile = fileDir + canonicalName + ".xml";
      else
        defaultMetaFile = fileDir + File.separator + canonicalName.substring(0,dotPos) + ".xml";
      
      try
      {
         // Any failure here, including a missing file, bad XML or more than one table element,
         // falls back to a single inferred column set, so errors in an implicit metadata file are
         // never reported.
         parseMetadata(parentDir, defaultMetaFile);
      }
      catch (Exception e)
      {
        // There is no specified xml file for fname
        buildDefaultMetadata(parentDir);
      }
      
    }
    else if (this.xmlPath.length() == 0)  // If String passed in is blank metadata file is not used
    {
      // An empty string, unlike null, skips the metadata file on purpose and always infers the
      // columns.
      buildDefaultMetadata(parentDir);
    }
    else if (this.xmlPath.indexOf('.') == -1) // Default extension passed in
    {
      // A path with no dot gets ".xml" appended, so "meta" opens "meta.xml"; a dot anywhere, even
      // in a directory name, stops this and the path is used as given.
      parseMetadata(parentDir, this.xmlPath + ".xml");
    }
    else
    {
      parseMetadata(parentDir, this.xmlPath);
    }

  	try
  	{
      fileStream = new FileInputStream(file);
  	}
  	catch(IOException e)
  	{
  		String[] args = {file.getAbsolutePath()};
  		throw connection.getExceptions().createWithArgs
			(6160, args);
  	}
  	
  	// The single-byte flag is only set by parseColumns, so the inferred-column path always takes
  	// the character reader below, using codePage as set before open.
  	if (isSingleByteCodePage)
  	{
  	  // Single-byte files are handed to the reader as raw bytes, matching the CsvColumnBinary
  	  // columns built for them, so no character decoding happens here.
  	  streamReader = new TableStreamReader(fileStream, metadata, bufferSize, stripWhitespace, connection.exceptions, fetchSize, readOffset, false, this.recordDelimiter, this.fieldDelimiter);
  	}
  	else
  	{
      // Create the reader
      try
      {
        String jCharset = getJavaCharset(codePage);        
        // getJavaCharset returns null for names not in the table; setCodePage guards against that,
        // and a codepage attribute read from the metadata file is rejected here.
        if (jCharset == null)
          throw new UnsupportedEncodingException(codePage);
        reader = new InputStreamReader(fileStream, jCharset);    
      }
      catch(IOException e)
      {
        try
        {
          fileStream.close();
        }
        catch (IOException ce)
        {
          //Do nothing.
        }
        fileStream = null;
        String[] args = {file.getAbsolutePath()};
    	  throw connection.getExceptions().createWithArgs(6160, args);
      }
       
      streamReader = new TableStreamReader(reader, metadata, bufferSize, stripWhitespace, connection.exceptions, fetchSize, readOffset, false, this.recordDelimiter, this.fieldDelimiter);
  	}
  	// Set last, so a failure anywhere above leaves the table unopened and the setters still
  	// usable.
  	opened = true;
  }

  /** Parse the XML metadata file, skipping a UTF-8 byte-order mark, and build the columns from it. */
  public void parseMetadata(String parentDir, String defaultMetaFile) throws SQLException
  {
    DocumentBuilderFactory factory = null;
    DocumentBuilder builder = null;
    FileInputStream fis = null;

    try
    {

      // Use Document Builder for turning XML into a DOM Document...
      // ...first create a document builder factory
      factory = DocumentBuilderFactory.newInstance();
      factory.setIgnoringComments(true);
      factory.setIgnoringElementContentWhitespace(true);
      // Never resolve external entities or load external DTDs
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

      // ...next, use the document factory to create a new document builder
      builder = factory.newDocumentBuilder();

      fis = new FileInputStream(defaultMetaFile);

      // Look for a UTF-8 byte-order mark (0xEF 0xBB 0xBF)
      // If one is located, skip it before passing the stream to the DOM parser.
      int leadByte = fis.read();
      // Only the first byte is tested: a lead 0xEF is taken as a full UTF-8 byte-order mark and
      // the next two bytes are dropped unread, so a file whose first byte is 0xEF but is not a
      // mark loses three bytes.
      if (leadByte == 0xEF)
      {
        fis.read();
        fis.read();
      }
      else
      // No byte-order mark: reopen the file so the first byte is not lost.
      {
        // The stream is reopened because the lead byte was already consumed by the test; passing
        // this stream on as-is would hand the parser a document missing its first character.
        fis.close();
        fis = new FileInputStream(defaultMetaFile);

      }

      // Parse the document and build the column metadata from it
      parseColumns(builder.parse(fis), parentDir);

    } // end try block

    catch (IOException e)
    {
      throw connection.getExceptions().translate(e);
    }
    catch (SAXException e)
    {
    	throw connection.getExceptions().translate(e);
    }
    catch (ParserConfigurationException e)
    {
    	throw connection.getExceptions().translate(e);
    }
    finally
    {
    	try
    	{
    		if (fis != null)
    			fis.close();
    	}
    	catch (IOException e)
    	{}
    }
  }

  /** If no xml metadata file is used, build metadata with a single
   * string column. Parses the flat file to determine the number of columns.
   */
  private void buildDefaultMetadata(String parentDir) throws SQLException
  {
  	BaseCsvColumn[] columns = new BaseCsvColumn[1];
  	// A starting single VARCHAR column; the sample read below widens it to as many columns as the
  	// first row holds.
  	columns[0] = new BaseCsvColumn(parentDir, connection, fetchSize);
    // Use external file code page for all code page attributes of column
    columns[0].codePage = this.codePage;
    columns[0].externalFileCodePage = this.codePage;
    columns[0].sourceCodePage = this.codePage;
  	columns[0].ordinal = 0;
  	columns[0].dataType = 1;
  	columns[0].sqlType = java.sql.Types.VARCHAR;
  	columns[0].length = 0;
  	columns[0].precision = 0;
  	columns[0].scale = 0;
  	columns[0].nullable = true;

  	ColumnTable columnTemp = new ColumnTable(columns, parentDir, connection, fetchSize, this.codePage);

  	// Parse the file to find the number of columns
  	BufferedReader readerTemp = null;
  	int rowCount = 1;
  	FileInputStream is = null;
  	try
  	{
  		is = new FileInputStream(file);
      // codePage must be set before this point; a null or unknown name makes the reader
      // constructor throw, which surfaces as error 6160.
      readerTemp = new BufferedReader(new InputStreamReader(is, codePage));
  		// A throwaway reader with fetch size 1, used only to count the columns of the file.
  		TableStreamReader streamReaderTemp = new TableStreamReader(readerTemp, columnTemp, bufferSize, stripWhitespace, connection.exceptions, 1, 1, true, this.recordDelimiter, this.fieldDelimiter);
  		// Despite the name, this holds the number of columns, not rows.
  		rowCount = streamReaderTemp.countColumns();
  	}
  	catch(IOException e)
  	{
  		String[] args = {file.getAbsolutePath()};
  		throw connection.getExceptions().createWithArgs
			(6160, args);
  	}
    finally
    {
      try
      {
        if (readerTemp != null)
        {
          readerTemp.close();
          readerTemp = null;
        }

        if (is != null)
        {
          is.close();
          is = null;
        }
      }
      catch (IOException e)
      {

      }
    }

  	if (rowCount == 1)
  		metadata = columnTemp;
  	else
  	{
  		// Need multiple columns - have to recreate the table
  		BaseCsvColumn firstColumn = columns[0];
  		// Column 0 is kept with length 0, while the added columns get Integer.MAX_VALUE as their
  		// length.
  		columns = new BaseCsvColumn[rowCount];
  		columns[0] = firstColumn;
  		for(int i = 1; i < rowCount; i++)
  		{
  			columns[i] = new BaseCsvColumn(parentDir, connection, fetchSize);
        // Use external file code page for all code page attributes of column
        columns[i].codePage = this.codePage;
        columns[i].externalFileCodePage = this.codePage;
        columns[i].sourceCodePage = this.codePage;
        // Every added column keeps ordinal 0, unlike parseColumns, which numbers them in order.
        columns[i].ordinal = 0;
  			columns[i].dataType = 1;
  			columns[i].sqlType = java.sql.Types.VARCHAR;
  			columns[i].length = Integer.MAX_VALUE;
  			columns[i].precision = 0;
  			columns[i].scale = 0;
  			columns[i].nullable = true;
  		}
  		metadata = new ColumnTable(columns, parentDir, connection, fetchSize, this.codePage);
  	}
  	// columnCount mirrors the table size; findColumn treats 0 as a closed table.
  	columnCount = metadata.getColumnCount();
  }



  /** Dispose of the table. */
  public void dispose()
  {
  	this.close();
  }

  /** Are we closed?. */
  public boolean isClosed()
  {
  	return !opened;
  }

  /** Close the table - closing the readers. */
  public void close()
  {
    try
    {
      if (reader != null)
      {
        reader.close();
        reader = null;
      }
    }
    catch(IOException e)
    {
      //Do nothing.
    }

    try
    {
      if (fileStream != null)
      {
        fileStream.close();
        fileStream = null;
      }
    }
    catch (IOException e)
    {
      //Do nothing.
    }
  	opened = false;
  	// After close, next reports no more rows only if a streamReader remains; with none it throws
  	// 6158 instead.
  	endOfData = true;
  	hasCurrentRow = false;

    if (metadata != null)
    {
      // Each column's fetch slots from 0 to the last row index returned are reset, which must
      // happen before metadata is cleared just below.
      for (int i = 0; i < columnCount; i++)
      {
        //reset all BaseCsvColumn instances opened to read information
        for (int j = 0; j <= currentIndex; j++)
          metadata.columns[i].reset(j);
      }
    }

  	metadata = null;
  	columnCount = 0;

  	if (streamReader != null)
  	{
  		streamReader.close();
  		streamReader = null;
  	}
  }

  public boolean closeAndFail()
  {
  	this.close();
  	return false;
  }

  //================= Row iteration =================

  /** Move to the next row */
  public boolean next() throws SQLException
  {
  	// Guards use of the reader before open or after close.
  	if (streamReader == null)
  		throw connection.exceptions.createByCode(6158);
  	if (endOfData)
  		return false;

  	int index = streamReader.read();
  	if (index == -1)
  	{
  		endOfData  = true;
    	// hasCurrentRow keeps its value past the end, so after a row was returned the getters keep
    	// reading the last index returned rather than failing.
    	return false;
  	}
  	currentIndex = index;
  	hasCurrentRow = true;
  	return true;
  }

  /**
   * Get the number of columns.
   * @return the number of columns
   */
  public int getColumnCount() throws SQLException
  {
  	return columnCount;
  }

  //================= Member Access functions =================

  /** Get the current value as a boolean. */
  public boolean getBoolean(int columnIndex) throws SQLException
  {
    // Before the first next() an open table raises Oracle error 1001; a table never opened or
    // already closed raises 6158.
    if(!hasCurrentRow)
    {
      if (this.opened)
      {
        OracleException oex = new OracleException(1001, true);
        throw connection.getExceptions().translate(oex);
      }
      else
        throw connection.exceptions.createByCode(6158);
    }
  	return metadata.columns[columnIndex].getBoolean(currentIndex);
  }

  /** Get the current value as a byte. */
  public byte getByte(int columnIndex) throws SQLException
  {
    if(!hasCurrentRow)
    {
      if (this.opened)
      {
        OracleException oex = new OracleException(1001, true);
        throw connection.getExceptions().translate(oex);
      }
      else
        throw connection.exceptions.createByCode(6158);
    }
    return metadata.columns[columnIndex].getByte(currentIndex);
  }

  /**
   * Returns the bytes from the input stream and stores them inside the input byte array.
   * Throws an exception if the length of the byte array passed is too short. Returns number of bytes read.
   *
   * @param columnIndex  the index of the column to get a binary value from
   * @param srcOffset  the index in the input stream to start reading from (start index starts from 0)
   * @param inStrings the array to store the bytes in
   * @param offset  the offset into the input strings array
   * @param length  number of bytes to read
   */
  public long getBytes(int columnIndex, long srcOffset, byte[] inStrings,
                         int offset, int length) throws SQLException
  {
    if(!hasCurrentRow)
    {
      if (this.opened)
      {
        OracleException oex = new OracleException(1001, true);
        throw connection.getExceptions().translate(oex);
      }
      else
        throw connection.exceptions.createByCode(6158);
    }
    BaseCsvColumn col = metadata.columns[columnIndex];
    if(length < 0)
    throw connection.exceptions.createByCode(6069);
    if(srcOffset < 0)
      throw connection.exceptions.createByCode(6069);
    if(offset < 0)
      throw connection.exceptions.createByCode(6069);
    // Offsets are checked against the buffer only when one is given; a null buffer is passed on to
    // the column.
    if(inStrings != null && inStrings.length <= offset)
      throw connection.exceptions.createByCode(6069);
    return col.getBytes(currentIndex, srcOffset, inStrings, offset, length);
  }

  /** Was the value at the current location null? */
  public boolean isNull(int columnIndex) throws SQLException
  {
    if(metadata == null)
      throw connection.exceptions.createByCode(6158);

  	// Reports the flag left by the last getter called on this column, not the current row's null
  	// state; isNullAt reads the per-row flag instead.
  	return metadata.columns[columnIndex].wasNull;
  }

  /**
   * Returns the bytes from the input stream and stores them inside the input byte array.
   * Throws an exception if the length of the byte array passed is too short. Returns number of bytes read.
   *
   * @param columnIndex  the index of the column to get a binary value from
   * @param srcOffset  the index in the input stream to start reading from (start index starts from 0)
   * @param inStrings the array to store the bytes in
   * @param offset  the offset into the input strings array
   * @param length  number of bytes to read
   */
  public long getBinaryChunk(int columnIndex, long srcOffset, byte[] inStrings,
                         int offset, int length) throws SQLException
  {
      if(!hasCurrentRow)
      {
        if (this.opened)
        {
          OracleException oex = new OracleException(1001, true);
          throw connection.getExceptions().translate(oex);
        }
        else
          throw connection.exceptions.createByCode(6158);
      }
      BaseCsvColumn col = metadata.columns[columnIndex];
      if(length < 0)
      throw connection.exceptions.createByCode(6069);
      if(srcOffset < 0)
        throw connection.exceptions.createByCode(6069);
      if(offset < 0)
        throw connection.exceptions.createByCode(6069);
      if(inStrings != null && inStrings.length <= offset)
        throw connection.exceptions.createByCode(6069);
      return col.getBinaryChunk(currentIndex, srcOffset, inStrings, offset, length);

  }

  /** Get the current value as a character. */
  public char getChar(int columnIndex) throws SQLException
  {
    if(!hasCurrentRow)
    {
      if (this.opened)
      {
        OracleException oex = new OracleException(1001, true);
        throw connection.getExceptions().translate(oex);
      }
      else
        throw connection.exceptions.createByCode(6158);
    }
  	return metadata.columns[columnIndex].getChar(currentIndex);
  }

  /** Get the current value as a character array. */
  public long getChars(int columnIndex, long srcOffset, char[] inChars,
                         int offset, int length) throws SQLException
  {
    if(!hasCurrentRow)
    {
      if (this.opened)
      {
        OracleException oex = new OracleException(1001, true);
        throw connection.getExceptions().translate(oex);
      }
      else
        throw connection.exceptions.createByCode(6158);
    }
    BaseCsvColumn col = metadata.columns[columnIndex];
    if(length < 0)
    throw connection.exceptions.createByCode(6069);
    if(srcOffset < 0)
      throw connection.exceptions.createByCode(6069);
    if(offset < 0)
      throw connection.exceptions.createByCode(6069);
    if(inChars != null && inChars.length <= offset)
      throw connection.exceptions.createByCode(6069);
    return col.getChars(currentIndex, srcOffset, inChars, offset,length);
  }

  /** Get the current value as a DateTimeValue. */
  public DateTimeValue getLob(int columnIndex) throws SQLException
  {
    if(!hasCurrentRow)
    {
      if (this.opened)
      {
        OracleException oex = new OracleException(1001, true);
        throw connection.getExceptions().translate(oex);
      }
      else
        throw connection.exceptions.createByCode(6158);
    }
  	return metadata.columns[columnIndex].getDateTimeValue(currentIndex);
  }

  /** Get the current value as a Java decimal value. */
  public BigDecimal getBigDecimal(int columnIndex) throws SQLException
  {
    if(!hasCurrentRow)
    {
      if (this.opened)
      {
        OracleException oex = new OracleException(1001, true);
        throw connection.getExceptions().translate(oex);
      }
      else
        throw connection.exceptions.createByCode(6158);
    }
  	return metadata.columns[columnIndex].getBigDecimal(currentIndex);
  }

  /** Get the current value as a double. */
  public double getDouble(int columnIndex) throws SQLException
  {
    if(!hasCurrentRow)
    {
      if (this.opened)
      {
        OracleException oex = new OracleException(1001, true);
        throw connection.getExceptions().translate(oex);
      }
      else
        throw connection.exceptions.createByCode(6158);
    }
  	return metadata.columns[columnIndex].getDouble(currentIndex);
  }

  /** Get metadata column type java sql type */
  public int getColumnType(int columnIndex) throws SQLException
  {
    if(metadata == null)
      throw connection.exceptions.createByCode(6158);
    return metadata.columns[columnIndex].sqlType;
  }

  public int getColumnDataType(int columnIndex) throws SQLException
  {
    if(metadata == null)
      throw connection.exceptions.createByCode(6158);
    return metadata.columns[columnIndex].dataType;
  }

  /** Get metadata column nullable value */
  public boolean isNullable(int columnIndex) throws SQLException
  {
    if(metadata == null)
      throw connection.exceptions.createByCode(6158);
    return metadata.columns[columnIndex].nullable;
  }

  /** Get metadata column precision */
  public short getPrecision(int columnIndex) throws SQLException
  {
    if(metadata == null)
      throw connection.exceptions.createByCode(6158);

    // Cast to short; values above 32767 wrap.
    return (short)metadata.columns[columnIndex].precision;
  }

  /** Get metadata column scale */
  public short getScale(int columnIndex) throws SQLException
  {
    if(metadata == null)
      throw connection.exceptions.createByCode(6158);

    return (short)metadata.columns[columnIndex].scale;
  }

  /** Get metadata column length */
  public int getLength(int columnIndex) throws SQLException
  {
    if(metadata == null)
    throw connection.exceptions.createByCode(6158);

    return metadata.columns[columnIndex].length;
  }

  /** Get metadata column's source codepage */
  public String getSourceCodePage(int columnIndex) throws SQLException
  {
    if(metadata == null)
    throw connection.exceptions.createByCode(6158);

    return metadata.columns[columnIndex].sourceCodePage;
  }

  /** Get the current value as a single-precision float. */
  public float getFloat(int columnIndex) throws SQLException
  {
    if(!hasCurrentRow)
    {
      if (this.opened)
      {
        OracleException oex = new OracleException(1001, true);
        throw connection.getExceptions().translate(oex);
      }
      else
        throw connection.exceptions.createByCode(6158);
    }
  	return metadata.columns[columnIndex].getFloat(currentIndex);
  }

  /** Get the current value as a short. */
  public short getShort(int columnIndex) throws SQLException
  {
    if(!hasCurrentRow)
    {
      if (this.opened)
      {
        OracleException oex = new OracleException(1001, true);
        throw connection.getExceptions().translate(oex);
      }
      else
        throw connection.exceptions.createByCode(6158);
    }
  	return metadata.columns[columnIndex].getShort(currentIndex);
  }

  /** Get the current value as an integer. */
  public int getInt(int columnIndex) throws SQLException
  {
    if(!hasCurrentRow)
    {
      if (this.opened)
      {
        OracleException oex = new OracleException(1001, true);
        throw connection.getExceptions().translate(oex);
      }
      else
        throw connection.exceptions.createByCode(6158);
    }
  	return metadata.columns[columnIndex].getInt(currentIndex);
  }

  /** Get the current value as a long. */
  public long getLong(int columnIndex) throws SQLException
  {
    if(!hasCurrentRow)
    {
      if (this.opened)
      {
        OracleException oex = new OracleException(1001, true);
        throw connection.getExceptions().translate(oex);
      }
      else
        throw connection.exceptions.createByCode(6158);
    }
  	return metadata.columns[columnIndex].getLong(currentIndex);
  }

  /** Get the raw xml value of the column */
  public String getRawValue(int columnIndex) throws SQLException
  {
    if(metadata == null)
    throw connection.exceptions.createByCode(6158);

    return metadata.columns[columnIndex].rawValue;
  }

  /** Get the index of a column with the given name. */
  public int findColumn(String columnName) throws SQLException
  {
    if(columnCount == 0) //no columns -> this is a closed table
    {
      OracleException oex = new OracleException(1001, true);
      throw connection.getExceptions().translate(oex);
    }

  	int index = metadata.findColumnIndex(columnName);
  	if(index == -1)
  		throw new IndexOutOfBoundsException(String.valueOf(index));
  	return index;
  }

  /** Get the current value as a string. */
  public String getString(int columnIndex) throws SQLException
  {
    if(!hasCurrentRow)
    {
      if (this.opened)
      {
        OracleException oex = new OracleException(1001, true);
        throw connection.getExceptions().translate(oex);
      }
      else
        throw connection.exceptions.createByCode(6158);
    }
  	return metadata.columns[columnIndex].getString(currentIndex);
  }

  /** Get the current value as an object. */
  public Object getObject(int columnIndex) throws SQLException
  {
    if(!hasCurrentRow)
    {
      if (this.opened)
      {
        OracleException oex = new OracleException(1001, true);
        throw connection.getExceptions().translate(oex);
      }
      else
        throw connection.exceptions.createByCode(6158);
    }
    return metadata.columns[columnIndex].getObject(currentIndex);
  }

  /** Read the entire current row into an array */
  public int readRow(Object[] value) throws SQLException
  {

  	if (value == null)
  		throw new IllegalArgumentException();

    if(!hasCurrentRow)
    {
      if (this.opened)
      {
        OracleException oex = new OracleException(1001, true);
        throw connection.getExceptions().translate(oex);
      }
      else
        throw connection.exceptions.createByCode(6158);
    }

  	// Fills at most the smaller of the array and the column count; any extra slots in the array
  	// are left unchanged.
  	int count = Math.min(value.length, columnCount);
  	for(int i = 0; i < count; i++)
  		value[i] = metadata.columns[i].getObject(currentIndex);
  	return count;
  }

  public boolean isNullAt(int columnIndex) throws SQLException
  {
    if(!hasCurrentRow)
    {
      if (this.opened)
      {
        OracleException oex = new OracleException(1001, true);
        throw connection.getExceptions().translate(oex);
      }
      else
        throw connection.exceptions.createByCode(6158);
    }
    return metadata.columns[columnIndex].nullFlags[currentIndex];
  }

  void parseColumns(Document dom, String parentDir) throws SQLException
  {
  	// Get the "table" list
    NodeList tables = dom.getElementsByTagName("table");
    // Exactly one table element is required; zero or several raise 6159.
    if(tables.getLength() != 1)
      throw connection.getExceptions().createByCode(6159);

    // Get any file attributes

    NamedNodeMap attributes = tables.item(0).getAttributes();
    for (int i=0; i < attributes.getLength(); i++)
    {
        Node thisAttribute = attributes.item(i);
        String attributeName = thisAttribute.getNodeName();


        // Get the code page for the file.
        if (attributeName.equalsIgnoreCase("codepage"))
            this.codePage = thisAttribute.getNodeValue();

    }


    // Determine if we can use CsvColumnBinary or need to use BaseCsvColumn
    if (this.isSingleByteCharset(this.codePage))
        isSingleByteCodePage = true;
    else
        isSingleByteCodePage = false;

    // Determine if the file's code page is the same as
    // the default code page.
    String defaultCodePage = connection.implConnection.getDefaultCharset();
    // Passed into CsvColumnBinary so it can tell when the file's code page matches the connection
    // default.
    if (defaultCodePage != null && defaultCodePage.equalsIgnoreCase(this.codePage))
        isDefaultCodePage = true;
    else
        isDefaultCodePage = false;

    // Get the "column" list
    int col = 0;
    NodeList columns = dom.getElementsByTagName("column");
    int length = columns.getLength();
    BaseCsvColumn[] cols = null;

    // The array element type follows the column class, so a CsvColumnBinary array holds only
    // binary columns.
    if (isSingleByteCodePage)
        cols = new CsvColumnBinary[length];
    else
        cols = new BaseCsvColumn[length];

    // Loop through all the columns, creating a column object
    // for each one.
    for(int i = 0; i < length; i++)
    {
        BaseCsvColumn column;

        // Use CsvColumnBinary for single-byte code pages and use BaseCsvColumn for multi-byte code pages
        if (isSingleByteCodePage)
            column = new CsvColumnBinary(parentDir, connection, fetchSize, isDefaultCodePage);
        else
            column = new BaseCsvColumn(parentDir, connection, fetchSize);
   		cols[i] = column;

        // Use external file code page for all code page attributes of column
        column.codePage = this.codePage;
        column.externalFileCodePage = this.codePage;
        column.sourceCodePage = this.codePage;

    	// Ordinals follow document order of the column elements, from 0 upward.
    	column.ordinal = col++;
	    Node node = columns.item(i);


	    // Get the info for this node
	    NamedNodeMap attribs = node.getAttributes();
	    for(int j = 0; j < attribs.getLength(); j++)
	    {
	      Node thisAttribute = attribs.item(j);
	      String attributeName = thisAttribute.getNodeName();


	      // Get the "Datatype" attribute
	      if(attributeName.equalsIgnoreCase("datatype"))
	      {
	        // Translate the datatype name to the driver's data type
	        // and then to the matching SQL type.
	        column.dataType = BaseCsvColumn.toDataType(thisAttribute.getNodeValue());
	        column.sqlType = BaseCsvColumn.toSqlType(column.dataType);
	      }
	      else if(attributeName.equalsIgnoreCase("length"))
	      {
   	        String lenString = thisAttribute.getNodeValue();
	        if(lenString == null)
	          column.length = 0;
	        else
	          column.length = Integer.parseInt(lenString);
	      }
	      else if(attributeName.equalsIgnoreCase("precision"))
	      {
   	        String lenString = thisAttribute.getNodeValue();
	        if(lenString == null)
	          column.precision = 0;
	        else
	          column.precision = Integer.parseInt(lenString);
	      }
	      else if(attributeName.equalsIgnoreCase("scale"))
	      {
  		    String lenString = thisAttribute.getNodeValue();
	        if(lenString == null)
	          column.scale = 0;
	        else
	          column.scale = Integer.parseInt(lenString);
	      }
	      else if(attributeName.equalsIgnoreCase("nullable"))
	      {
	        String strBool = thisAttribute.getNodeValue();
			if(strBool == null)
				column.nullable =  true;
	        else
	          column.nullable =  Boolean.parseBoolean(strBool);
          }
  	      else if(attributeName.equalsIgnoreCase("sourcecodepage"))
  	      {
  		    String sourceCodePage = thisAttribute.getNodeValue();
	        if(sourceCodePage == null)
	          column.sourceCodePage =  null;
	        else
	          column.sourceCodePage =  sourceCodePage;
	      }
  		    // Get the code page for the file.
  		    else if (attributeName.equalsIgnoreCase("externalfilecodepage"))
  		    {
  			  String fileCodePage = thisAttribute.getNodeValue();
  			  if (fileCodePage != null)
  			 	column.externalFileCodePage = fileCodePage;
  		    }

	    }
	    // Will return null if the element is empty
	    Node dataNode = node.getFirstChild();
		// An empty element gives an empty raw value; otherwise only the first child node is read,
		// so text split by other nodes is cut short.
		if(dataNode == null)
		  column.rawValue = "";
		else
	      column.rawValue = dataNode.getNodeValue();
		// The element's text is the column name that findColumn looks up.
		column.columnName = column.rawValue;
  	  }

    // Build the column table.
    metadata = new ColumnTable(cols, parentDir, connection, fetchSize, this.codePage);
    columnCount = metadata.getColumnCount();
  }

  /** Get the path name of the directory where this file is located. */
  private String getParentDirectory() throws SQLException
  {
  	if(file == null)
  		throw connection.exceptions.createByCode(6158);
  	if(file.exists() == false)
    {
      String[] args = {file.getAbsolutePath()};

      throw connection.exceptions.createWithArgs
			(6160, args);
    }
  	String str = file.getAbsolutePath();
  	// Everything before the last separator
  	return str.substring(0,str.lastIndexOf(File.separatorChar) + 1 - 1);
  }

  private static final Map<String, String> ianaToJavaCharsets;
  private static final Map<String, String> javaToIanaCharsets;
  
  /** IANA charset name to Java charset name mapping */
  static
  {
    // Mapping from IANA Charset to a Java Charset
	ianaToJavaCharsets = new HashMap<String, String>();
	ianaToJavaCharsets.put("US-ASCII",      "ASCII");
	ianaToJavaCharsets.put("UTF-8",        "UTF8");
	ianaToJavaCharsets.put("UTF-16LE",     "UTF-16LE");
	ianaToJavaCharsets.put("UTF-16BE",     "UTF-16BE");
        // "UTF8MB4" is read as UTF-8, under the Java name used above, so that the inverse
        // mapping of the platform's "UTF-8" stays unset.
        ianaToJavaCharsets.put("UTF8MB4",	   "UTF8");

        ianaToJavaCharsets.put("WINDOWS-874",   "MS874");
        ianaToJavaCharsets.put("WINDOWS-1250",  "Cp1250");
        ianaToJavaCharsets.put("WINDOWS-1251",  "Cp1251");
        ianaToJavaCharsets.put("WINDOWS-1252",  "Cp1252");
        ianaToJavaCharsets.put("WINDOWS-1253",  "Cp1253");
        ianaToJavaCharsets.put("WINDOWS-1254",  "Cp1254");
        ianaToJavaCharsets.put("WINDOWS-1255",  "Cp1255");
        ianaToJavaCharsets.put("WINDOWS-1256",  "Cp1256");
        ianaToJavaCharsets.put("WINDOWS-1257",  "Cp1257");
        ianaToJavaCharsets.put("WINDOWS-1258",  "Cp1258");

        ianaToJavaCharsets.put("ISO-8859-1",    "ISO8859_1");   // Latin-1; Western European
        ianaToJavaCharsets.put("ISO-8859-2",    "ISO8859_2");   // Latin-2; Central European
        ianaToJavaCharsets.put("ISO-8859-3",    "ISO8859_3");   // Latin-3; South European
        ianaToJavaCharsets.put("ISO-8859-4",    "ISO8859_4");   // Latin-4; North European
        ianaToJavaCharsets.put("ISO-8859-5",    "ISO8859_5");   // Latin/Cyrillic
        ianaToJavaCharsets.put("ISO-8859-7",    "ISO8859_7");   // Latin/Greek
        ianaToJavaCharsets.put("ISO-8859-8",    "ISO8859_8");   // Latin/Hebrew
        ianaToJavaCharsets.put("ISO-8859-9",    "ISO8859_9");   // Latin-5; Turkish
        ianaToJavaCharsets.put("ISO-8859-13",   "ISO8859_13");  // Latin-7; Baltic Rim
        ianaToJavaCharsets.put("ISO-8859-15",   "ISO8859_15");  // Latin-9;
                
        // Asian multi-lingual
	ianaToJavaCharsets.put("SHIFT_JIS",     "MS932");      // Shift-JIS
	ianaToJavaCharsets.put("EUC-JP",        "EUC_JP");      
	ianaToJavaCharsets.put("KS_C_5601",     "EUC_KR"); 
	ianaToJavaCharsets.put("ISO-2022-KR",   "ISO2022KR");
        ianaToJavaCharsets.put("EUC-KR",        "EUC_KR");
        
	ianaToJavaCharsets.put("ISO-2022-JP", "ISO2022JP");   
	ianaToJavaCharsets.put("GB2312",   "EUC_CN");   
	ianaToJavaCharsets.put("GBK",   "GBK");   
	ianaToJavaCharsets.put("BIG5",         "Big5");        // Big5 /Traditional Chinese  
        // MACINTOSH maps to the Central European Mac charset, not Mac Roman.
        ianaToJavaCharsets.put("MACINTOSH", "MacCentralEurope");
        ianaToJavaCharsets.put("KOI8-R", "KOI8_R");
        ianaToJavaCharsets.put("HZ-GB-2312", "EUC_CN");      
	ianaToJavaCharsets.put("IBM037",   "Cp037");
	ianaToJavaCharsets.put("IBM273",   "Cp273");
	ianaToJavaCharsets.put("IBM277",   "Cp277");
	ianaToJavaCharsets.put("IBM278",   "Cp278");
	ianaToJavaCharsets.put("IBM280",   "Cp280");
	ianaToJavaCharsets.put("IBM284",   "Cp284");
	ianaToJavaCharsets.put("IBM285",   "Cp285");
	ianaToJavaCharsets.put("IBM290",   "Cp930");
	ianaToJavaCharsets.put("IBM297",   "Cp297");
	ianaToJavaCharsets.put("IBM420",   "Cp420");
	ianaToJavaCharsets.put("IBM424",   "Cp424");
	ianaToJavaCharsets.put("IBM437",   "Cp437");
	ianaToJavaCharsets.put("IBM500",   "Cp500");
	ianaToJavaCharsets.put("IBM775",   "Cp775");
	ianaToJavaCharsets.put("IBM850",   "Cp850");
	ianaToJavaCharsets.put("IBM852",   "Cp852");
	ianaToJavaCharsets.put("IBM855",   "Cp855");
	ianaToJavaCharsets.put("IBM857",   "Cp857");
	ianaToJavaCharsets.put("IBM00858", "Cp858");
	ianaToJavaCharsets.put("IBM860",   "Cp860");
	ianaToJavaCharsets.put("IBM861",   "Cp861");
	ianaToJavaCharsets.put("IBM862",   "Cp862");
	ianaToJavaCharsets.put("IBM863",   "Cp863");
	ianaToJavaCharsets.put("IBM864",   "Cp864");
	ianaToJavaCharsets.put("IBM865",   "Cp865");
	ianaToJavaCharsets.put("IBM866",   "Cp866");
	ianaToJavaCharsets.put("IBM869",   "Cp869");
	ianaToJavaCharsets.put("IBM870",   "Cp870");
	ianaToJavaCharsets.put("IBM871",   "Cp871");
	ianaToJavaCharsets.put("IBM-939",   "Cp939");
	ianaToJavaCharsets.put("IBM-943_P14A-2000","Cp943");
	ianaToJavaCharsets.put("IBM1026",   "Cp1026");
	ianaToJavaCharsets.put("IBM01140",   "Cp1140");
	ianaToJavaCharsets.put("IBM01141",   "Cp1141");
	ianaToJavaCharsets.put("IBM01142",   "Cp1142");
	ianaToJavaCharsets.put("IBM01143",   "Cp1143");
	ianaToJavaCharsets.put("IBM01144",   "Cp1144");
	ianaToJavaCharsets.put("IBM01145",   "Cp1145");
	ianaToJavaCharsets.put("IBM01146",   "Cp1146");
	ianaToJavaCharsets.put("IBM01147",   "Cp1147");
	ianaToJavaCharsets.put("IBM01148",   "Cp1148");
	ianaToJavaCharsets.put("IBM01149",   "Cp1149");
	ianaToJavaCharsets.put("IBM-4396",   "UTF8");
	ianaToJavaCharsets.put("IBM-5026",   "Cp930");
	ianaToJavaCharsets.put("IBM-5035",   "Cp939");

    // Inverse mapping, keyed by the upper-case Java charset name
	javaToIanaCharsets = new HashMap<String, String>();
	for ( Map.Entry<String, String> entry : ianaToJavaCharsets.entrySet())
	    javaToIanaCharsets.put(entry.getValue().toUpperCase(), entry.getKey());
  }

  //  returns Java character set name for an IANA charset name.
  public static String getJavaCharset(String theCodePage)
  {
    if (theCodePage == null)
      return null;
    else
	return ianaToJavaCharsets.get(theCodePage.toUpperCase());
  }

  // returns the IANA charset name for a Java charset name.
  public static String getIanaCharset(String ianaCharset)
  {
    // The parameter holds a Java charset name despite its name; matching ignores case.
    if (ianaCharset == null)
      return null;
    else
	return javaToIanaCharsets.get(ianaCharset.toUpperCase());
  }

  // Test to see if charset is single byte or multi-byte.
  boolean isSingleByteCharset(String charset)
  {
    // Decides between CsvColumnBinary and BaseCsvColumn. WINDOWS-874, KOI8-R and the IBM code
    // pages are absent here and take the multi-byte path. A null charset throws
    // NullPointerException.
    if((charset.equalsIgnoreCase("windows-1250")     ||
        charset.equalsIgnoreCase("windows-1251")     ||
        charset.equalsIgnoreCase("windows-1252")     ||
        charset.equalsIgnoreCase("windows-1253")     ||
        charset.equalsIgnoreCase("windows-1254")     ||
        charset.equalsIgnoreCase("windows-1255")     ||
        charset.equalsIgnoreCase("windows-1256")     ||
        charset.equalsIgnoreCase("windows-1257")     ||
        charset.equalsIgnoreCase("windows-1258")     ||
        charset.equalsIgnoreCase("iso-8859-1")    ||
        charset.equalsIgnoreCase("iso-8859-2")    ||
        charset.equalsIgnoreCase("iso-8859-3")    ||
        charset.equalsIgnoreCase("iso-8859-4")    ||
        charset.equalsIgnoreCase("iso-8859-5")    ||
        charset.equalsIgnoreCase("iso-8859-7")    ||
        charset.equalsIgnoreCase("iso-8859-8")    ||
        charset.equalsIgnoreCase("iso-8859-9")    ||
        charset.equalsIgnoreCase("iso-8859-13")   ||
        charset.equalsIgnoreCase("iso-8859-15")   ||
        charset.equalsIgnoreCase("us-ascii"))) 
      {
        return true;
      }
    else
        return false;

  }

}
