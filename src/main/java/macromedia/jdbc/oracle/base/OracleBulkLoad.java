/*
 * Stores bulk load and export settings for one driver connection and uses them to load rows from a
 * delimited file or a result set into a table, to export a result set or a whole table to a file,
 * and to check a table's columns against an XML column description. Each guarded method first
 * refuses the call with code 6009 once close() has dropped the connection or the connection
 * reports sqlStateType 1. Loads pass the stored settings to a BulkLoader obtained from the
 * connection, and exports pass them to an ExportWriter; both read rows through RowSource2. Load,
 * export and validation run while holding the connection's monitor, and the two delimiter setters
 * keep either delimiter from being a prefix of the other.
 */
package macromedia.jdbc.oracle.base;

import java.io.File;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Properties;

import macromedia.jdbc.extensions.DDBulkLoad;
import macromedia.jdbcspy.oracle.SpyResultSet;

/**
 * Settings are plain fields that are copied into the loader or writer at the start of each load or
 * export, so a change affects only later calls.
 */
public class OracleBulkLoad implements DDBulkLoad {
   private static String footprint =
      "$Revision$";

   /**
    * close() sets this to null, and every guarded method tests it before use, so a closed object
    * rejects further calls with code 6009.
    */
   BaseConnection connection;
   BaseExceptions exceptions;
   /**
    * getWarnings and clearWarnings use this, setTimeout adds to it, and it is handed to the loader
    * and export writer. It stays null if building it in the constructor threw.
    */
   protected ErrorFactory warnings;
   long    timeout;
   String  tableName;
   /**
    * Held in bytes: setCharacterThreshold takes kilobytes and multiplies by 1024, while -1 is
    * stored as given.
    */
   long    characterThreshold;
   /**
    * Held in bytes like the character threshold; -1 is stored without scaling.
    */
   long    binaryThreshold;
   /**
    * setErrorTolerance accepts -1 without the non-negative check; any other value must be zero or
    * more.
    */
   long    errorTolerance;
   long    warningTolerance;
   String  codePage;
   long    readBufferSize;
   /**
    * Rows per batch for the loader; setBatchSize accepts only values of 1 or more.
    */
   long    batchSize;
   /**
    * The first row to load, counted from 1. It also sets the XML reader's read limit and is passed
    * to the loader as its row increment.
    */
   long    startPosition;
   /**
    * Long.MAX_VALUE marks no row limit; getNumRows reports it as -1.
    */
   long    numRows;
   String  logFile;
   String  discardFile;
   String  configFile;
   /**
    * Passed to the loader as its data format, and included by getProperties only when the database
    * product name starts with Salesforce.
    */
   String  operation;

   // Bulkload delimiters
   String bulkLoadRecordDelimiter = ExportWriter.DEFAULT_RECORD_DELIMITER;
   /**
    * Both delimiters start at the ExportWriter defaults. The setters refuse any value that would
    * make one delimiter a prefix of the other.
    */
   String bulkLoadFieldDelimiter  = ExportWriter.DEFAULT_FIELD_DELIMITER;

   /**
    * Created from the connection on the first load, then reset on each later load instead of being
    * created again.
    */
   BulkLoader bulkLoadExecutor;

   /**
    * The next key for messages. It is reset to 0 at the start of each validation, so keys run "0",
    * "1", "2" in the order problems are found.
    */
   private int        messageIndex;     // For adding to Properties object
   /**
    * validateTableFromFile creates a new one on each call and returns it, and checkColumnType
    * appends entries to it.
    */
   private Properties messages;         // Holds mapping messages.

   /**
    * Copied from the connection in the constructor and passed unchanged to the loader.
    */
   int bulkLoadOptions;

   public OracleBulkLoad(BaseConnection connection) {
      this.connection = connection;
      this.exceptions = this.connection.getExceptions();

      // set the defaults
      timeout           =          0;
      characterThreshold=       4096;
      binaryThreshold   =       4096;
      errorTolerance    =         -1;
      warningTolerance  =         -1;
      readBufferSize    =       2048;
      // Batch size and bulk load options start from the connection's own values, so each new
      // object begins with the connection's configuration.
      batchSize         = connection.getBulkLoadBatchSize();
      startPosition     =          1;
      // Long.MAX_VALUE means no row limit, and the load offset arithmetic relies on it as an upper
      // bound.
      numRows           = Long.MAX_VALUE;
      bulkLoadOptions   = connection.implConnection.getBulkLoadOptions();
      operation         = "insert";

      // If the message lookup or the ErrorFactory construction throws, the exception is swallowed
      // and warnings stays null, so the constructor still returns.
      try {
         warnings = new ErrorFactory(exceptions.getMessages());
      }
      catch (Exception ex) {
         // WHOA!! Hope the warnings object never gets used.
      }

      // The code page defaults to the connection's charset. setCodePage accepts only names that
      // XmlTableReader can map to a Java charset.
      codePage = connection.implConnection.getDefaultCharset();
   }

   @Override
   public void close() {
      // Only the connection reference is dropped; the loader and the warnings remain. After this,
      // every guarded method throws code 6009, but the delimiter getters and setters do not test
      // the connection and keep working.
      connection = null;   // Lose reference to connection
   }

   @Override
   public long getTimeout() throws SQLException {
      // This guard opens every accessor: no connection, no implementation connection, or
      // sqlStateType 1 ends the call with code 6009 before any field is read or written.
      if (connection == null ||
          connection.implConnection == null || 
          connection.implConnection.sqlStateType == 1) {
         throw exceptions.createByCode(6009);
      }

      return timeout;
   }

   @Override
   public void setTimeout(long timeout) throws SQLException {
      if (connection == null ||
          connection.implConnection == null || 
          connection.implConnection.sqlStateType == 1) {
         throw exceptions.createByCode(6009);
      }
      // If the implementation does not support timeouts, the stored value is left unchanged and
      // warning 6003 naming setTimeout is added instead of throwing.
      if (connection.implConnection.supportsTimeout()) {
         checkNonNegative("DDBulkLoad.setTimeout", timeout);
         this.timeout = timeout;
      }
      else {
         String[] args = { "setTimeout" };
         warnings.addWarning(6003,args);
      }
   }

   @Override
   public String getTableName() throws SQLException {
      if (connection == null ||
          connection.implConnection == null || 
          connection.implConnection.sqlStateType == 1) {
         throw exceptions.createByCode(6009);
      }

      return tableName;
   }

   @Override
   public void setTableName(String tableName) throws SQLException {
      if (connection == null ||
          connection.implConnection == null || 
          connection.implConnection.sqlStateType == 1) {
         throw exceptions.createByCode(6009);
      }
      this.tableName = tableName;
   }

   // getCharacterThreshold
   @Override
   public long getCharacterThreshold() throws SQLException {
      if (connection == null ||
          connection.implConnection == null || 
          connection.implConnection.sqlStateType == 1) {
         throw exceptions.createByCode(6009);
      }
      return characterThreshold;
   }

   @Override
   public void setCharacterThreshold(long threshold) throws SQLException {
      if (connection == null ||
          connection.implConnection == null || 
          connection.implConnection.sqlStateType == 1) {
         throw exceptions.createByCode(6009);
      }
      // The threshold is given in kilobytes and kept in bytes, so 4 is stored as 4096, which is
      // the default. -1 skips the non-negative check and is stored as is. The getter returns the
      // byte value, not the kilobyte count.
      if (threshold != -1) {
         checkNonNegative("DDBulkLoad.setCharacterThreshold", threshold);
         characterThreshold = threshold * 1024;
      }
      else {
         characterThreshold = threshold;
      }
   }

   // getBinaryThreshold
   @Override
   public long getBinaryThreshold() throws SQLException {
      if (connection == null ||
          connection.implConnection == null || 
          connection.implConnection.sqlStateType == 1) {
         throw exceptions.createByCode(6009);
      }
      return binaryThreshold;
   }

   @Override
   public void setBinaryThreshold(long threshold) throws SQLException {
      if (connection == null ||
          connection.implConnection == null || 
          connection.implConnection.sqlStateType == 1) {
         throw exceptions.createByCode(6009);
      }

      // Same conversion as the character threshold: 8 becomes 8192 bytes, -1 stays -1, and any
      // other negative value throws code 6002.
      if (threshold != -1) {
         checkNonNegative("DDBulkLoad.setBinaryThreshold", threshold);
         binaryThreshold = threshold * 1024;
      }
      else {
         binaryThreshold = threshold;
      }
   }

   // getErrorTolerance
   @Override
   public long getErrorTolerance() throws SQLException {
      if (connection == null ||
          connection.implConnection == null || 
          connection.implConnection.sqlStateType == 1) {
         throw exceptions.createByCode(6009);
      }
      return errorTolerance;
   }

   @Override
   public void setErrorTolerance(long tolerance) throws SQLException {
      if (connection == null ||
          connection.implConnection == null || 
          connection.implConnection.sqlStateType == 1) {
         throw exceptions.createByCode(6009);
      }

      // -1 passes through unchecked; any other negative value throws code 6002 naming this setter.
      if (tolerance != -1  ) {
         checkNonNegative("DDBulkLoad.setErrorTolerance", tolerance);
      }
      errorTolerance = tolerance;
   }

   // getWarningTolerance
   @Override
   public long getWarningTolerance() throws SQLException {
      if (connection == null ||
          connection.implConnection == null || 
          connection.implConnection.sqlStateType == 1) {
         throw exceptions.createByCode(6009);
      }
      return warningTolerance;
   }

   @Override
   public void setWarningTolerance(long tolerance) throws SQLException {
      if (connection == null ||
          connection.implConnection == null || 
          connection.implConnection.sqlStateType == 1) {
         throw exceptions.createByCode(6009);
      }

      // Unlike error tolerance, -1 gets no exception here, so only values from zero upward are
      // stored.
      checkNonNegative("DDBulkLoad.setWarningTolerance", tolerance);
      warningTolerance = tolerance;
   }

   // getCodePage
   @Override
   public String getCodePage() throws SQLException {
      if (connection == null ||
          connection.implConnection == null || 
          connection.implConnection.sqlStateType == 1) {
         throw exceptions.createByCode(6009);
      }
      return codePage;
   }

   @Override
   public void setCodePage(String codePage) throws SQLException {
      if (connection == null ||
          connection.implConnection == null || 
          connection.implConnection.sqlStateType == 1) {
         throw exceptions.createByCode(6009);
      }

      // The name is checked before it is stored, so an unknown code page throws code 6170 with
      // that name and the previous code page stays in place.
      if (XmlTableReader.getJavaCharset(codePage) == null) {
         String[] args = new String[] { codePage };
         throw exceptions.createWithArgs(6170, args);
      }

      this.codePage = codePage;
   }

   // getReadBufferSize
   @Override
   public long getReadBufferSize() throws SQLException {
      if (connection == null ||
          connection.implConnection == null || 
          connection.implConnection.sqlStateType == 1) {
         throw exceptions.createByCode(6009);
      }
      return readBufferSize;
   }

   @Override
   public void setReadBufferSize(long size) throws SQLException {
      if (connection == null ||
          connection.implConnection == null || 
          connection.implConnection.sqlStateType == 1) {
         throw exceptions.createByCode(6009);
      }

      checkNonNegative("DDBulkLoad.setReadBufferSize", size);
      readBufferSize = size;
   }

   // getBatchSize
   @Override
   public long getBatchSize() throws SQLException {
      if (connection == null ||
          connection.implConnection == null || 
          connection.implConnection.sqlStateType == 1) {
         throw exceptions.createByCode(6009);
      }
      return batchSize;
   }

   @Override
   public void setBatchSize(long size) throws SQLException {
      if (connection == null ||
          connection.implConnection == null || 
          connection.implConnection.sqlStateType == 1) {
         throw exceptions.createByCode(6009);
      }

      checkNonNegative("DDBulkLoad.setBatchSize", size);

      // Zero passes checkNonNegative, so it is rejected separately with the same code 6002.
      // Together the two checks store only values of 1 or more.
      if (size == 0) {
         throw exceptions.createWithArgs(6002, 
            new String[] { "DDBulkLoad.setBatchSize"});
      }

      batchSize = size;
   }

   // getStartPosition
   @Override
   public long getStartPosition() throws SQLException {
      if (connection == null ||
          connection.implConnection == null || 
          connection.implConnection.sqlStateType == 1) {
         throw exceptions.createByCode(6009);
      }
      return startPosition;
   }

   @Override
   public void setStartPosition(long position) throws SQLException {
      if (connection == null ||
          connection.implConnection == null || 
          connection.implConnection.sqlStateType == 1) {
         throw exceptions.createByCode(6009);
      }

      // Zero is accepted here along with positive positions.
      checkNonNegative("DDBulkLoad.setStartPosition", position);
      startPosition = position;
   }

   // getNumRows
   @Override
   public long getNumRows() throws SQLException {
      if (connection == null ||
          connection.implConnection == null || 
          connection.implConnection.sqlStateType == 1) {
         throw exceptions.createByCode(6009);
      }
      // The internal no-limit marker is reported as -1, the same value setNumRows accepts for no
      // limit.
      if (numRows == Long.MAX_VALUE) {
         return -1;
      }
      return numRows;
   }

   @Override
   public void setNumRows(long rows) throws SQLException {
      if (connection == null ||
          connection.implConnection == null || 
          connection.implConnection.sqlStateType == 1) {
         throw exceptions.createByCode(6009);
      }

      // -1 is turned into Long.MAX_VALUE, so setNumRows(-1) followed by getNumRows() returns -1.
      // Other negative values throw code 6002.
      if (rows == -1) {
         numRows = Long.MAX_VALUE;
      }
      else {
         checkNonNegative("DDBulkLoad.setNumRows", rows);
         numRows = rows;
      }
   }

   // getLogFile
   @Override
   public String getLogFile() throws SQLException {
      if (connection == null ||
          connection.implConnection == null || 
          connection.implConnection.sqlStateType == 1) {
         throw exceptions.createByCode(6009);
      }
      return logFile;
   }

   @Override
   public void setLogFile(String logFile) throws SQLException {
      if (connection == null ||
          connection.implConnection == null || 
          connection.implConnection.sqlStateType == 1) {
         throw exceptions.createByCode(6009);
      }
      this.logFile = logFile;
   }

   // getDiscardFile
   @Override
   public String getDiscardFile() throws SQLException {
      if (connection == null ||
          connection.implConnection == null || 
          connection.implConnection.sqlStateType == 1) {
         throw exceptions.createByCode(6009);
      }
      return discardFile;
   }

   @Override
   public void setDiscardFile(String discardFile) throws SQLException {
      if (connection == null ||
          connection.implConnection == null || 
          connection.implConnection.sqlStateType == 1) {
         throw exceptions.createByCode(6009);
      }
      this.discardFile = discardFile;
   }

   // getConfigFile
   @Override
   public String getConfigFile() throws SQLException {
      if (connection == null ||
          connection.implConnection == null || 
          connection.implConnection.sqlStateType == 1) {
         throw exceptions.createByCode(6009);
      }
      return configFile;
   }

   @Override
   public void setConfigFile(String configFile) throws SQLException {
      if (connection == null ||
          connection.implConnection == null || 
          connection.implConnection.sqlStateType == 1) {
         throw exceptions.createByCode(6009);
      }
      this.configFile = configFile;
   }

   // getProperties
   @Override
   public Properties getProperties() throws SQLException {
      if (connection == null ||
          connection.implConnection == null || 
          connection.implConnection.sqlStateType == 1) {
         throw exceptions.createByCode(6009);
      }
      // Only string settings that are not null are added, because a Properties object rejects null
      // values; numeric settings are always added as decimal strings.
      Properties props = new Properties();
      if (tableName != null) {
         props.put("TableName", tableName);
      }
      if (codePage != null) {
         props.put("Codepage", codePage);
      }
      if (logFile != null) {
         props.put("LogFile", logFile);
      }
      if (discardFile != null) {
         props.put("DiscardFile", discardFile);
      }
      if (configFile != null) {
         props.put("ConfigFile", configFile);
      }

      // Numeric settings are written exactly as stored, including zero timeouts and -1 tolerances.
      props.put("Timeout", String.valueOf(timeout));
      props.put("StartPosition", String.valueOf(startPosition));
      // NumRows is written in its stored form, so no limit appears as the decimal text of
      // Long.MAX_VALUE rather than -1; setProperties accepts either form.
      props.put("NumRows", String.valueOf(numRows));
      // Thresholds are written in bytes, their stored form, not the kilobytes the threshold
      // setters take; setProperties stores these values without scaling.
      props.put("BinaryThreshold", String.valueOf(binaryThreshold));
      props.put("CharacterThreshold", String.valueOf(characterThreshold));
      props.put("ErrorTolerance", String.valueOf(errorTolerance));
      props.put("WarningTolerance", String.valueOf(warningTolerance));
      props.put("ReadBufferSize", String.valueOf(readBufferSize));
      props.put("BatchSize", String.valueOf(batchSize));
      props.put("BulkLoadOptions", String.valueOf(bulkLoadOptions));
      props.put("BulkLoadFieldDelimiter", bulkLoadFieldDelimiter);
      props.put("BulkLoadRecordDelimiter", bulkLoadRecordDelimiter);
      // The product name comes from the connection's metadata on each call, and Operation is added
      // only when that name starts with Salesforce.
      if (connection.getMetaData().getDatabaseProductName().
                startsWith("Salesforce")) {
          props.put("Operation", operation);
      }
      
      return props;
   }

   // setProperties
   @Override
   public void setProperties(Properties props) 
      throws SQLException 
   {
      if (connection == null ||
          connection.implConnection == null || 
          connection.implConnection.sqlStateType == 1) {
         throw exceptions.createByCode(6009);
      }

      // A null Properties changes nothing. Names are matched ignoring case, and names that are not
      // recognized are skipped.
      if (props != null) {
      
        // propertyNames() returns a raw Enumeration, so names are cast to String
        for (Enumeration pe = props.propertyNames(); pe.hasMoreElements(); ) {
          String pName = "";
          String pValue = "";
          // propertyNames also yields keys from the Properties object's defaults, and getProperty
          // reads through to them, so inherited values are applied as well.
          pName = (String)pe.nextElement();
          pValue = props.getProperty(pName);
          
          // Values here skip the individual setters' checks: numbers go straight to Long.parseLong
          // or Integer.parseInt, which throw NumberFormatException on bad text, and code pages and
          // thresholds are stored unchanged.
          if (pName.equalsIgnoreCase("TableName")) { 
              tableName = pValue;
          }
          else if (pName.equalsIgnoreCase("Codepage")) { 
              codePage = pValue;
          }
          else if (pName.equalsIgnoreCase("Timeout")) { 
              timeout = Long.parseLong(pValue);
          }
          else if (pName.equalsIgnoreCase("LogFile")) { 
              logFile = pValue;
          }
          else if (pName.equalsIgnoreCase("DiscardFile")) { 
              discardFile = pValue;
          }
          else if (pName.equalsIgnoreCase("ConfigFile")) { 
              configFile = pValue;
          }
          else if (pName.equalsIgnoreCase("StartPosition")) { 
              startPosition = Long.parseLong(pValue);
          }
          else if (pName.equalsIgnoreCase("NumRows")) { 
              // -1 means no limit and is stored as Long.MAX_VALUE, as setNumRows does.
              numRows = Long.parseLong(pValue);
              if (numRows == -1) {
                  numRows = Long.MAX_VALUE;
              }
          }
          else if (pName.equalsIgnoreCase("BinaryThreshold")) { 
              binaryThreshold = Long.parseLong(pValue);
          }
          else if (pName.equalsIgnoreCase("CharacterThreshold")) { 
              characterThreshold = Long.parseLong(pValue);
          }
          else if (pName.equalsIgnoreCase("ErrorTolerance")) { 
              errorTolerance = Long.parseLong(pValue);
          }
          else if (pName.equalsIgnoreCase("warningTolerance")) { 
              warningTolerance = Long.parseLong(pValue);
          }
          else if (pName.equalsIgnoreCase("ReadBufferSize")) { 
              readBufferSize = Long.parseLong(pValue);
          }
          else if (pName.equalsIgnoreCase("BatchSize")) { 
              batchSize = Long.parseLong(pValue);
          }
          else if (pName.equalsIgnoreCase("BulkLoadOptions")) { 
              bulkLoadOptions = Integer.parseInt(pValue);
          }
          else if (pName.equalsIgnoreCase("Operation")) {
              operation = pValue;
          }
          else if (pName.equalsIgnoreCase("BulkLoadRecordDelimiter")) {
              // Delimiters go through their setters, so each one is checked against whatever value
              // the other delimiter holds at that moment. Properties does not fix the iteration
              // order, so which delimiter is set first can vary.
              setBulkLoadRecordDelimiter(pValue);
          }
          else if (pName.equalsIgnoreCase("BulkLoadFieldDelimiter")) {
              setBulkLoadFieldDelimiter(pValue);
          }
        }
      }
   }

   //
   // load
   //
   @Override
   public long load(File file) 
      throws SQLException 
   {
      // checkConnectionState throws code 6171 or 6172 when bulk loading is not permitted, before
      // the file is even looked at.
      checkConnectionState();

      if (connection == null ||
          connection.implConnection == null || 
          connection.implConnection.sqlStateType == 1) {
         throw exceptions.createByCode(6009);
      }

      // A null file is refused with code 6169 before any reader is built.
      if (file == null) {
         throw exceptions.createByCode(6169);
      }
      XmlTableReader xmlReader = null;
      long result; 

      // Holding the connection's monitor means other code synchronized on this connection,
      // including other bulk load objects using it, cannot run alongside the load.
      synchronized (connection) {
         try {
            xmlReader = new XmlTableReader(
                        connection, bulkLoadRecordDelimiter, bulkLoadFieldDelimiter);

            // The XML config path describes the columns and the file supplies the data.
            // readBufferSize is narrowed to an int for the reader's kilobyte buffer size.
            xmlReader.setXmlPath(configFile);
            xmlReader.setFile(file);
            // For the read offset that follows: with startPosition 11 and numRows 100, the reader
            // stops after record 110. With no limit, numRows is Long.MAX_VALUE, which exceeds
            // Long.MAX_VALUE - 11, so the offset becomes Long.MAX_VALUE instead of wrapping to a
            // negative number.
            xmlReader.setBufferSizeKb((int) readBufferSize);
            // The reader stops after the last record the load can use: the records skipped before
            // the start position plus the row limit, which also caps rows in the source below.
            xmlReader.setReadOffset(numRows > Long.MAX_VALUE - startPosition ?
                                    Long.MAX_VALUE : startPosition - 1 + numRows);
            xmlReader.setCodePage(codePage);
            // open() comes after every setter, so the reader is fully configured before RowSource2
            // wraps it.
            xmlReader.open();

            RowSource2 source = RowSource2.create(xmlReader, 
                                           connection.exceptions);
            source.setStartPosition(startPosition);
            source.setRowLimit(numRows);

            // One loader serves many loads: it is created from the implementation connection on
            // the first call, and on later calls it is reset before every setting is applied
            // again.
            if (bulkLoadExecutor == null) {
               bulkLoadExecutor = connection.implConnection.newTypeMapper();
            }
            else {
               bulkLoadExecutor.reset();
            }

            bulkLoadExecutor.setTableName(tableName);
            bulkLoadExecutor.setBatchSize(batchSize);
            bulkLoadExecutor.setRowSource(source);
            bulkLoadExecutor.setLogFile(logFile);
            bulkLoadExecutor.setDiscardFile(discardFile);
            bulkLoadExecutor.setErrorTolerance(errorTolerance);
            bulkLoadExecutor.setWarningTolerance(warningTolerance);
            bulkLoadExecutor.setErrorFactory(warnings);
            bulkLoadExecutor.setBulkLoadOptions(bulkLoadOptions);
            bulkLoadExecutor.setRowIncrement(startPosition);
            // For a file load, the source file itself is passed as the bad-rows file and the
            // configured discard file is used; a result set load passes null for the discard file
            // instead.
            bulkLoadExecutor.setBadRowsFile(file);
            bulkLoadExecutor.setTimeout(timeout);
            bulkLoadExecutor.setDataFormat(operation);
            // The count returned by executeLoad is what this method returns; an exception from it
            // still runs the finally block below.
            result = bulkLoadExecutor.executeLoad();
         }
         finally {
            // The reader is closed whether or not the load succeeded, but only if its constructor
            // got far enough to assign it.
            if (xmlReader != null) {
               xmlReader.close();
               xmlReader = null;
            }
         } 
      }
      return result;
   }

   //
   // load
   //
   @Override
   public long load(ResultSet resultSet) 
      throws SQLException 
   {
      checkConnectionState();

      // Make sure driver is open.
      if (connection == null ||
          connection.implConnection == null || 
          connection.implConnection.sqlStateType == 1) {
         throw exceptions.createByCode(6009);
      }

      if (resultSet == null) {
         throw exceptions.createByCode(6169);
      }

      // Unwrap spy and pooled result sets to reach the driver's own result set
      ResultSet unwrapped = resultSet;
      if (unwrapped instanceof SpyResultSet)
          unwrapped = ((SpyResultSet)unwrapped).realResultSet;
      if (unwrapped instanceof macromedia.jdbcx.oracle.base.ResultSetWrapper)
          unwrapped = ((macromedia.jdbcx.oracle.base.ResultSetWrapper)unwrapped).resultSet;
      // A driver result set whose connection is this one is refused with code 6178 before the
      // monitor is taken. Result sets from other connections, or of other classes, pass this
      // check.
      if ( unwrapped instanceof BaseResultSet2
              && ( (BaseResultSet2) unwrapped).connection == connection )
        throw exceptions.createByCode(6178);

      long result;

      synchronized (connection) {
         // The row source reads from the result set exactly as passed in; the unwrapped reference
         // is used only for the same-connection test.
         RowSource2 source = RowSource2.create(resultSet, 
                                        connection.exceptions);

         source.setStartPosition(startPosition);
         source.setRowLimit(numRows);

         if (bulkLoadExecutor == null) {
            bulkLoadExecutor = connection.implConnection.newTypeMapper();
         }
         else {
            bulkLoadExecutor.reset();
         }

         bulkLoadExecutor.setTableName(tableName);
         bulkLoadExecutor.setBatchSize(batchSize);
         bulkLoadExecutor.setRowSource(source);
         bulkLoadExecutor.setLogFile(logFile);
         // Result set loads have no discard file. Passing null clears any discard file left on the
         // reused loader by an earlier file load; no bad-rows file is set here.
         bulkLoadExecutor.setDiscardFile(null);
         bulkLoadExecutor.setErrorTolerance(errorTolerance);
         bulkLoadExecutor.setWarningTolerance(warningTolerance);
         bulkLoadExecutor.setErrorFactory(warnings);
         bulkLoadExecutor.setRowIncrement(startPosition);
         bulkLoadExecutor.setTimeout(timeout);
         bulkLoadExecutor.setBulkLoadOptions(bulkLoadOptions);
         bulkLoadExecutor.setDataFormat(operation);
         // The loader's row count is returned as the load result.
         result = bulkLoadExecutor.executeLoad();
      }
      return result;
   }

   //
   // load
   //
   @Override
   public long load(String file) 
      throws SQLException 
   {
      // Wraps the path in a File and delegates, so the same privilege, connection and null-file
      // checks apply. A null path makes the File constructor throw NullPointerException first.
      return load(new File(file));
   }

   //
   // export
   //
   @Override
   public long export(String file) 
      throws SQLException 
   {
      // Delegates to export(File), which exports the whole table named by tableName.
      return export(new File(file));
   }

   //
   // export
   //
   @Override
   public long export(
         ResultSet resultSet,
         File      file)
      throws SQLException 
   {
      checkConnectionState();

      // Make sure driver is open.
      if (connection == null ||
          connection.implConnection == null || 
          connection.implConnection.sqlStateType == 1) {
         throw exceptions.createByCode(6009);
      }

      // Both arguments are required, and either one being null gives code 6169.
      if (resultSet == null || file == null) {
         throw exceptions.createByCode(6169);
      }

      long result; 
      synchronized (connection) {
         RowSource2     rowSource;

         // Unlike the loads, export sets no start position or row limit on the row source.
         rowSource = RowSource2.create(resultSet, connection.exceptions);

         // Export data
         ExportWriter exportWriter = new ExportWriter(bulkLoadRecordDelimiter,
             bulkLoadFieldDelimiter);
         // The writer receives the byte thresholds, tolerances, log file path, target code page
         // and the same warnings factory that getWarnings reads.
         exportWriter.setBinaryThreshold(binaryThreshold);
         exportWriter.setCharacterThreshold(characterThreshold);
         exportWriter.setErrorTolerance(errorTolerance);
         exportWriter.setWarningTolerance(warningTolerance);
         exportWriter.setLogFilePath(logFile);
         exportWriter.setTargetCodePage(codePage);
         exportWriter.setWarnings(warnings);
         exportWriter.setDatabaseProductName(connection.getMetaData()
                .getDatabaseProductName());
         // The file is passed as an absolute path, and the export options come from BulkLoadUtil
         // rather than from this object's settings. The writer's return value is the count
         // returned.
         result = exportWriter.exportTo(file.getAbsolutePath(), rowSource, 
            BulkLoadUtil.getExportOptions());
      }
      return result;
   }

   //
   // export
   //
   @Override
   public long export(File file) 
      throws SQLException 
   {
      checkConnectionState();

      // Make sure driver is open.
      if (connection == null ||
          connection.implConnection == null || 
          connection.implConnection.sqlStateType == 1) {
         throw exceptions.createByCode(6009);
      }

      if (file == null) {
         throw exceptions.createByCode(6169);
      }

      long result;
      synchronized (connection) {
         OracleStatement jdbcStatement = null;
         ResultSet       resultSet = null;
         try {
            // Move the data from the DB to the text file
            String      selectStr;

            // Every column and row of tableName is selected; the start position and row limit do
            // not apply to this export.
            selectStr      = "select * from  " + tableName;
            jdbcStatement  = (OracleStatement)connection.createStatement();
            // A timeout of zero or less leaves the statement without a query timeout. Positive
            // values are narrowed to int and used as the JDBC query timeout in seconds.
            if (timeout > 0) {
               jdbcStatement.setQueryTimeout((int)timeout);
            }

            resultSet      = jdbcStatement.executeQuery(selectStr);
            // The nested export synchronizes on the connection again, which Java allows because
            // this thread already holds that monitor.
            result = export(resultSet, file);
         } 
         catch (SQLException ex) {
            String SQLState = ex.getSQLState();
            // SQLSTATE HYT00 marks an expired timeout and is turned into code 6161; any other
            // SQLException is rethrown unchanged.
            if (SQLState != null && SQLState.equals("HYT00")) {
               throw exceptions.createByCode(6161);
            } 
            else {
               throw ex;
            }
         } 
         finally {
            // The result set is closed before its statement. Each is closed only if it was
            // created, since both start as null.
            if (resultSet != null) {
               resultSet.close();
               resultSet = null;
            }

            if (jdbcStatement != null) {
               jdbcStatement.close();
               jdbcStatement = null;
            }
         } 
      }
      return result;
   }

   //
   //  validateTableFromFile
   //
   @Override
   public Properties validateTableFromFile()
      throws SQLException
   {
      // Privilege and connection checks come first, so validation is refused on the same terms as
      // a load.
      checkConnectionState();

      // Make sure driver is open.
      if (connection == null ||
          connection.implConnection == null || 
          connection.implConnection.sqlStateType == 1) {
         throw exceptions.createByCode(6009);
      }

      Properties returnProperties;

      synchronized (connection) {
         XmlTableReader  xmlReader = null;
         OracleStatement stmt      = null;
         BaseResultSet2  rs        = null;

         // messages is replaced before any parameter check, so even a call that throws leaves a
         // new, empty set behind. The same object is returned at the end.
         messages = new Properties();
         try {
            // Validate DB
            if (connection.serverType.equals("SForce")){          
               // A server type of SForce cannot be validated here and gets code 6200 naming this
               // method.
               throw exceptions.createWithArgs(6200, 
                                               new String[] { "validateTableFromFile" });            
            }                           
            // Validate params
            if (tableName == null) {
               throw exceptions.createByCode(6167);
            }

            // A missing config file gives code 6181 with a null argument, an empty name gives the
            // same code with an empty string, and a path that does not exist gives code 6168 with
            // that path.
            if (configFile == null) {
               throw exceptions.createWithArgs(6181,
                       new String[] { null });
            }
            if (configFile.length() == 0) {
               throw exceptions.createWithArgs(6181,
                       new String[] { "" });
            }

            // Make sure file actually exists.
            File f = new File(configFile);             
            if (!f.exists()) {
               throw exceptions.createWithArgs(6168, 
                  new String[] { configFile });
            }

            // baseDir is the absolute path up to and including the last separator, so
            // /data/cfg/t.xml gives /data/cfg/. Without a separator, -1 + 1 is 0 and baseDir is
            // empty.
            String xmlPath = f.getAbsolutePath();
            String baseDir = xmlPath.substring(0, 
               // lastIndexOf() returns negative one if unsuccessful.
               xmlPath.lastIndexOf(File.separatorChar)+1);

            // Parse the XML file to get column info
            xmlReader  = new XmlTableReader(
                         connection, bulkLoadRecordDelimiter, bulkLoadFieldDelimiter);
            xmlReader.setXmlPath(configFile);
            // Only column metadata from the reader is used after this: the count, types, lengths,
            // precisions, scales, nullability and source code pages.
            xmlReader.parseMetadata(baseDir, configFile);

            int xmlCols = xmlReader.getColumnCount();

            // A configuration with no columns ends the call with an SQLException carrying SQLSTATE
            // HY000, passed through exceptions.translate, instead of adding a message.
            if (xmlCols <= 0) {
               SQLException ex;

               ex = new SQLException("No column information in configuration file.", "HY000");
               throw exceptions.translate(ex);

            }

            // Get the result set meta data to get column info
            String  selectStmt = "SELECT * FROM " + tableName + " WHERE 0=1";
            int     col; 
            int     msgCol = 0;

            // The WHERE 0=1 condition returns no rows, so only the result set's metadata is used
            // to describe the table's columns.
            stmt      = (OracleStatement)connection.createStatement();
            rs        = (BaseResultSet2) stmt.executeQuery(selectStmt);
            OracleResultSetMetaData   rsMeta = (OracleResultSetMetaData)rs.getMetaData();

            // Loop through the meta data in the result set
            // comparing it to what is expected
            messageIndex = 0;
            col = 1;
            // Columns are matched by position: table column col, counted from 1, is compared with
            // reader column col-1, counted from 0. When the loop ends, msgCol equals the table's
            // column count.
            for (col = 1; col <=rsMeta.getColumnCount(); col++) {
               msgCol++;
               // Check for missing cols                        
               if (col > xmlCols) {
                  String s; 

                  // Table columns past the last file column get a "No data" message and skip the
                  // type check, because the reader has no entry for them.
                  s = "No data for column " + String.valueOf(col);
                  messages.put(Integer.toString(messageIndex++), s);
                   
                  continue;
               }

               // Check the column types
               checkColumnType(col,rsMeta, xmlReader);
            }

            // Check for extra cols in data file
            if (xmlCols > rsMeta.getColumnCount()) {
               // Extra file columns are reported starting at msgCol+1: a 3-column table with a
               // 5-column file gives messages for file columns 4 and 5.
               for (int i = msgCol + 1; i <= xmlCols; i++) {
                  String s; 

                  s = "No table column for file column " + String.valueOf(i);
                  messages.put(Integer.toString(messageIndex++), s);
                   
               }
            }

         }
         finally {
                // Closed in reverse order of creation, result set, then statement, then reader,
                // and each only if it was created.
                if(rs!=null){
                    rs.close();
                    rs = null;
                }
                if(stmt!=null){
                    stmt.close();
                    stmt = null;
                }
                if(xmlReader!=null){
                    xmlReader.close();
                    xmlReader = null;
                }

         }

         // An empty result means no nullability, type or column-count problem was found.
         returnProperties = messages;
      }
      return returnProperties;
   }

   // checkColumnType
   private void checkColumnType(
      int                      col,
      OracleResultSetMetaData  rsMeta,
      XmlTableReader           xmlReader) 
      throws SQLException 
   {
      // Make sure driver is open.
      if (connection == null ||
          connection.implConnection == null || 
          connection.implConnection.sqlStateType == 1) {
         throw exceptions.createByCode(6009);
      }

      // warning stays 0 unless a branch assigns one of the values below. A value of 0 falls
      // through to the final default, which records an incompatible-types error.
      int warning = 0;
      // Set when both fractional truncation and overflow are possible
      boolean truncAndOverflow = false;
      // These local values are compared only in the final switch, to choose the message text.
      final int CNVERTERR         = 10000;
      final int CODEPAGE          = 10001;
      final int BINSTR            = 10002;
      final int DATACONV          = 10003;
      final int UNSUPPORTEDTYPE   = 10004;
      final int OVERFLOW          = 10005;
      final int TRUNC             = 10006;
      final int LOSSPREC          = 10007;

      // Check the nullable
      if ( (rsMeta.isNullable(col) == 
               ResultSetMetaData.columnNoNulls) &&
           (xmlReader.isNullable(col-1) == true) ) {
         // The NULL check runs before and separately from the type check, so one column can get
         // this message and a type message as well.
         String s; 

         s = "Column " + String.valueOf(col) +
             " does not allow NULL, but source value may be NULL.";
         messages.put(Integer.toString(messageIndex++), s);
      }

      int oracleType;
      int fileType;

      // oracleType is the JDBC type the table reports; fileType is the type the configuration
      // declares for the same position.
      oracleType = rsMeta.getColumnType(col);
      fileType   = xmlReader.getColumnType(col-1);

      // A branch that returns means a compatible pair with no message. Breaking out of typeCheck
      // keeps whatever warning is set. In the integer-target cases, a plain inner break instead
      // reaches the shared OVERFLOW assignment after the inner switch.
      typeCheck:
      switch (oracleType) {
         case Types.LONGNVARCHAR:
         case Types.NCHAR:
         case Types.NVARCHAR:
         case Types.NCLOB:
            // Any character source fits a national character column. Only a bounded target, not
            // LONGNVARCHAR or NCLOB, whose precision is below the source length gets a truncation
            // warning: NVARCHAR(10) with a source length of 20 warns.
            switch (fileType) {
               case Types.LONGNVARCHAR:
               case Types.NCHAR:
               case Types.NVARCHAR:
               case Types.LONGVARCHAR:
               case Types.CHAR:
               case Types.VARCHAR:
               case Types.CLOB:
               case Types.NCLOB:
                  if (oracleType != Types.LONGNVARCHAR && 
                      oracleType != Types.NCLOB &&
                      xmlReader.getLength(col-1) > rsMeta.getPrecision(col)) {
                     warning = CNVERTERR;
                     break;
                  }
                  return;

               case Types.BIT:
               case Types.TINYINT:
               case Types.BIGINT:
               case Types.NUMERIC:
               case Types.DECIMAL:
               case Types.INTEGER:
               case Types.SMALLINT:
               case Types.FLOAT:
               case Types.REAL:
               case Types.DOUBLE:
                  warning = DATACONV;
                  break;

               case Types.LONGVARBINARY:
               case Types.VARBINARY:
               case Types.BINARY:
               case Types.BLOB:
                  warning = DATACONV;
                  break;

               case Types.DATE:
               case Types.TIME:
               case Types.TIMESTAMP:
                  warning = DATACONV;
                  break;

               // A source type not listed leaves warning at 0, which becomes the
               // incompatible-types error.
               default:
                  break;
            }
            break;

         case Types.BIT:
            // For a BIT target, BIT returns; integer sources and decimals without a scale reach
            // the OVERFLOW assignment; decimals with a scale and floating sources get both the
            // truncation and overflow messages; anything else leaves warning 0.
            switch (fileType) {
               case Types.BIT:
                  return;

               case Types.TINYINT:
               case Types.BIGINT:
               case Types.INTEGER:
               case Types.SMALLINT:
                  break;

               case Types.NUMERIC:
               case Types.DECIMAL:
                  if (xmlReader.getScale(col-1) > 0) {
                     truncAndOverflow = true;
                     break typeCheck;
                  }
                  break;

               case Types.FLOAT:
               case Types.REAL:
               case Types.DOUBLE:
                  truncAndOverflow = true;
                  break typeCheck;

               default:
                  break typeCheck;
            }
            warning = OVERFLOW;
            break;

         case Types.TINYINT:
            // Decimal sources of at most 2 digits return when their scale is 0 and give TRUNC
            // otherwise. Longer decimals get both messages if they have a scale, else OVERFLOW:
            // NUMERIC length 5 with scale 0 gives OVERFLOW.
            switch (fileType) {
               case Types.BIT:
               case Types.TINYINT:
                  return;

               case Types.BIGINT:
               case Types.INTEGER:
               case Types.SMALLINT:
                  break;

               case Types.NUMERIC:
               case Types.DECIMAL:
                  if (xmlReader.getLength(col-1) <= 2) {
                     if (xmlReader.getScale(col-1) == 0) {
                        return;
                     }
                     warning = TRUNC;
                     break typeCheck;
                  }
                  if (xmlReader.getScale(col-1) > 0) {
                     truncAndOverflow = true;
                     break typeCheck;
                  }
                  break;

               case Types.FLOAT:
               case Types.REAL:
               case Types.DOUBLE:
                  truncAndOverflow = true;
                  break typeCheck;

               default:
                  break typeCheck;
            }
            warning = OVERFLOW;
            break;

         case Types.BIGINT:
            // Every integer source fits a BIGINT column, and unlisted sources leave warning 0.
            // NUMERIC length 20 with scale 2 sets both truncAndOverflow and OVERFLOW, and
            // truncAndOverflow decides the output, giving two messages.
            switch (fileType) {
               case Types.BIT:
               case Types.TINYINT:
               case Types.BIGINT:
               case Types.INTEGER:
               case Types.SMALLINT:
                  return;

               case Types.NUMERIC:
               case Types.DECIMAL:
                  // Unlike the smaller integer targets, this inner switch uses plain breaks and
                  // ends with its own break, so no OVERFLOW default is applied after it; long
                  // decimals set the overflow warning here.
                  if (xmlReader.getLength(col-1) <= 18) {
                     if (xmlReader.getScale(col-1) == 0) {
                        return;
                     }
                     warning = TRUNC;
                     break;
                  }
                  if (xmlReader.getScale(col-1) > 0) {
                     truncAndOverflow = true;
                  }
                  warning = OVERFLOW;
                  break;

               case Types.FLOAT:
               case Types.REAL:
               case Types.DOUBLE:
                  truncAndOverflow = true;
                  break;

               default:
                  break;
            }
            break;

         case Types.LONGVARBINARY:
         case Types.VARBINARY:
         case Types.BINARY:
         case Types.BLOB:
            // Binary targets follow the same length rule as character targets. Character sources
            // get the data-conversion warning, and any other source leaves warning 0.
            switch (fileType) {
               case Types.LONGVARBINARY:
               case Types.VARBINARY:
               case Types.BINARY:
               case Types.BLOB:
                  if (oracleType != Types.LONGVARBINARY &&
                      oracleType != Types.BLOB &&
                      xmlReader.getLength(col-1) > rsMeta.getPrecision(col)) {
                     warning = CNVERTERR;
                     break;
                  }
                  return;

               case Types.LONGVARCHAR:
               case Types.CHAR:
               case Types.VARCHAR:
               case Types.CLOB:
                  warning = DATACONV;
                  break;

               default:
                  break;
            }
            break;

         case Types.LONGVARCHAR:
         case Types.CHAR:
         case Types.VARCHAR:
         case Types.CLOB:
            // National character sources into a plain character column get the code page warning.
            switch (fileType) {
               case Types.LONGNVARCHAR:
               case Types.NCHAR:
               case Types.NVARCHAR:
               case Types.NCLOB:
                  warning = CODEPAGE;
                  break;

               case Types.BIT:
               case Types.TINYINT:
               case Types.BIGINT:
               case Types.NUMERIC:
               case Types.DECIMAL:
               case Types.INTEGER:
               case Types.SMALLINT:
               case Types.FLOAT:
               case Types.REAL:
               case Types.DOUBLE:
                  warning = DATACONV;
                  break;

               case Types.LONGVARBINARY:
               case Types.VARBINARY:
               case Types.BINARY:
               case Types.BLOB:
                  warning = DATACONV;
                  break;

               case Types.LONGVARCHAR:
               case Types.CHAR:
               case Types.VARCHAR:
               case Types.CLOB:
                  // A code page message is added first when the table column is not UTF-8 and its
                  // code page differs from the source's, ignoring case. The length check below can
                  // then add a second message for the same column.
                  if (!rsMeta.getColumnCodePage(col). // 1252, UTF-8, etc.
                      equalsIgnoreCase("UTF-8") && !xmlReader.getSourceCodePage(col-1).
                      equalsIgnoreCase(rsMeta.getColumnCodePage(col))) 
                  {
                     String s; 

                     s = "Warning: Possible character set translation problems."  +  
                         " Assigning [" + xmlReader.getSourceCodePage(col-1) + "] to column " +
                         String.valueOf(col) + " [" + rsMeta.getColumnCodePage(col) +"].";
                     messages.put(Integer.toString(messageIndex++), s);
                  }
                  if (oracleType != Types.LONGVARCHAR &&  
                      oracleType != Types.CLOB &&
                      xmlReader.getLength(col-1) > rsMeta.getPrecision(col)) 
                  {
                     warning = CNVERTERR;
                     break;
                  }
                  return;

               case Types.DATE:
               case Types.TIME:
               case Types.TIMESTAMP:
                  warning = DATACONV;
                  break;

               default:
                  break;
            }
            break;

         case Types.NUMERIC:
         case Types.DECIMAL:
            // Unconstrained numeric columns accept any numeric source
            if (rsMeta.getPrecision(col) == 0 && rsMeta.getScale(col) == 0) {
               // When precision and scale are both reported as 0, any numeric or boolean source is
               // accepted with no message; other sources go on to the general switch.
               switch (fileType) {
                  case Types.BIT:
                  case Types.TINYINT:
                  case Types.BIGINT:
                  case Types.NUMERIC:
                  case Types.DECIMAL:
                  case Types.INTEGER:
                  case Types.SMALLINT:
                  case Types.FLOAT:
                  case Types.REAL:
                  case Types.DOUBLE:
                  case Types.BOOLEAN:
                     return;

                  default:
                     break;
               }
            }
            switch (fileType) {
               case Types.BIT:
               case Types.TINYINT:
               case Types.BIGINT:
               case Types.INTEGER:
               case Types.SMALLINT:
               case Types.BOOLEAN:
               {
                  // Digits needed to hold the largest value of the source type
                  int digits = 0;
                  switch (fileType) {
                     case Types.BIT:
                     case Types.BOOLEAN:
                        digits = 1;
                        break;
                     case Types.TINYINT:
                        digits = 3;
                        break;
                     case Types.BIGINT:
                        digits = 19;
                        break;
                     case Types.INTEGER:
                        digits = 10;
                        break;
                     case Types.SMALLINT:
                        digits = 5;
                        break;
                     default:
                        break;
                  }
                  // A NUMERIC(5,2) column leaves 5-2 = 3 integer digits. A SMALLINT source needs
                  // 5, so 3 < 5 gives OVERFLOW, while a TINYINT source needs 3 and returns.
                  if (rsMeta.getPrecision(col) - rsMeta.getScale(col) < digits) {
                     warning = OVERFLOW;
                     break;
                  }
                  return;
               }

               case Types.NUMERIC:
               case Types.DECIMAL:
                  // Integer-digit room is compared first, then scale. A NUMERIC(10,2) column with
                  // a NUMERIC(8,4) source has 8 ≥ 4 integer digits, but scale 2 < 4, so the result
                  // is LOSSPREC.
                  if (rsMeta.getPrecision(col) - rsMeta.getScale(col) <
                      xmlReader.getPrecision(col-1) - xmlReader.getScale(col-1)) {
                     warning = OVERFLOW;
                     break;
                  }
                  if (rsMeta.getScale(col) < xmlReader.getScale(col-1)) {
                     warning = LOSSPREC;
                     break;
                  }
                  return;

               case Types.FLOAT:
               case Types.DOUBLE:
                  // A column whose type name is exactly DECFLOAT takes FLOAT or DOUBLE sources
                  // without a message; any other numeric column gets OVERFLOW.
                  if (rsMeta.getColumnTypeName(col).compareTo("DECFLOAT") == 0) {
                     return;
                  }
                  warning = OVERFLOW;
                  break;

               case Types.REAL:
                  // REAL sources need at least 39 integer digits of room: NUMERIC(38,0) gives
                  // OVERFLOW, and NUMERIC(40,0) gives LOSSPREC.
                  if (rsMeta.getPrecision(col) - rsMeta.getScale(col) < 39) {
                     warning = OVERFLOW;
                     break;
                  }
                  warning = LOSSPREC;
                  break;

               default:
                  break;
            }
            break;

         case Types.INTEGER:
            // Decimal sources of up to 9 digits fit when their scale is 0: length 9 with scale 0
            // returns, and length 12 with scale 0 falls to OVERFLOW.
            switch (fileType) {
               case Types.BIT:
               case Types.TINYINT:
               case Types.INTEGER:
               case Types.SMALLINT:
                  return;

               case Types.BIGINT:
                  break;

               case Types.NUMERIC:
               case Types.DECIMAL:
                  if (xmlReader.getLength(col-1) <= 9) {
                     if (xmlReader.getScale(col-1) == 0) {
                        return;
                     }
                     warning = TRUNC;
                     break typeCheck;
                  }
                  if (xmlReader.getScale(col-1) > 0) {
                     truncAndOverflow = true;
                     break typeCheck;
                  }
                  break;

               case Types.FLOAT:
               case Types.REAL:
               case Types.DOUBLE:
                  truncAndOverflow = true;
                  break typeCheck;

               default:
                  break typeCheck;
            }
            warning = OVERFLOW;
            break;

         case Types.SMALLINT:
            // Same pattern as INTEGER with a 4-digit limit: a decimal of length 4 and scale 0
            // returns, length 4 with scale 1 gives TRUNC, and length 6 with scale 0 gives
            // OVERFLOW.
            switch (fileType) {
               case Types.BIT:
               case Types.TINYINT:
               case Types.SMALLINT:
                  return;

               case Types.BIGINT:
               case Types.INTEGER:
                  break;

               case Types.NUMERIC:
               case Types.DECIMAL:
                  if (xmlReader.getLength(col-1) <= 4) {
                     if (xmlReader.getScale(col-1) == 0) {
                        return;
                     }
                     warning = TRUNC;
                     break typeCheck;
                  }
                  if (xmlReader.getScale(col-1) > 0) {
                     truncAndOverflow = true;
                     break typeCheck;
                  }
                  break;

               case Types.FLOAT:
               case Types.REAL:
               case Types.DOUBLE:
                  truncAndOverflow = true;
                  break typeCheck;

               default:
                  break typeCheck;
            }
            warning = OVERFLOW;
            break;

         case Types.FLOAT:
         case Types.DOUBLE:
            // BIGINT sources may lose precision. For decimals, NUMERIC(20,2) has 18 integer
            // digits, which is under 308, but precision 20 > 16 gives LOSSPREC; NUMERIC(15,2)
            // returns.
            switch (fileType) {
               case Types.BIT:
               case Types.TINYINT:
               case Types.INTEGER:
               case Types.SMALLINT:
               case Types.FLOAT:
               case Types.REAL:
               case Types.DOUBLE:
                  return;

               case Types.BIGINT:
                  warning = LOSSPREC;
                  break;

               case Types.NUMERIC:
               case Types.DECIMAL:
                  if (xmlReader.getPrecision(col-1) - xmlReader.getScale(col-1) >= 308) {
                     warning = OVERFLOW;
                     break;
                  }
                  if (xmlReader.getPrecision(col-1) > 16) {
                     warning = LOSSPREC;
                     break;
                  }
                  return;

               default:
                  break;
            }
            break;

         case Types.REAL:
            // For decimals the limits are 38 integer digits and a precision of 7: NUMERIC(10,0)
            // gives LOSSPREC and NUMERIC(7,2) returns. FLOAT and DOUBLE sources give OVERFLOW, and
            // INTEGER and BIGINT give LOSSPREC.
            switch (fileType) {
               case Types.BIT:
               case Types.TINYINT:
               case Types.SMALLINT:
               case Types.REAL:
                  return;

               case Types.BIGINT:
               case Types.INTEGER:
                  warning = LOSSPREC;
                  break;

               case Types.NUMERIC:
               case Types.DECIMAL:
                  if (xmlReader.getPrecision(col-1) - xmlReader.getScale(col-1) >= 38) {
                     warning = OVERFLOW;
                     break;
                  }
                  if (xmlReader.getPrecision(col-1) > 7) {
                     warning = LOSSPREC;
                     break;
                  }
                  return;

               case Types.FLOAT:
               case Types.DOUBLE:
                  warning = OVERFLOW;
                  break;

               default:
                  break;
            }
            break;

         case Types.DATE:
            // Decimal sources with 9 or more integer digits give OVERFLOW; otherwise a scale gives
            // LOSSPREC, and whole numbers are accepted. TIMESTAMP sources warn of truncation.
            switch (fileType) {
               case Types.BIT:
               case Types.TINYINT:
               case Types.SMALLINT:
                  warning = DATACONV;
                  break;

               case Types.BIGINT:
               case Types.INTEGER:
                  warning = OVERFLOW;
                  break;

               case Types.LONGVARCHAR:
               case Types.CHAR:
               case Types.VARCHAR:
               case Types.CLOB:
                  warning = DATACONV;
                  break;

               case Types.NUMERIC:
               case Types.DECIMAL:
                  if (xmlReader.getPrecision(col-1) - xmlReader.getScale(col-1) >= 9) {
                     warning = OVERFLOW;
                     break;
                  }
                  if (xmlReader.getScale(col-1) > 0) {
                     warning = LOSSPREC;
                     break;
                  }
                  return;

               case Types.FLOAT:
               case Types.REAL:
               case Types.DOUBLE:
                  warning = OVERFLOW;
                  break;

               case Types.DATE:
                  return;

               case Types.TIMESTAMP:
                  warning = TRUNC;
                  break;

               default:
                  break;
            }
            break;

         case Types.TIME:
            // A decimal with any integer digits gives OVERFLOW: NUMERIC(5,5) has 0 integer digits
            // and returns, while NUMERIC(5,2) warns.
            switch (fileType) {
               case Types.BIT:
               case Types.TINYINT:
               case Types.SMALLINT:
                  warning = OVERFLOW;
                  break;

               case Types.BIGINT:
               case Types.INTEGER:
                  warning = OVERFLOW;
                  break;

               case Types.LONGVARCHAR:
               case Types.CHAR:
               case Types.VARCHAR:
               case Types.CLOB:
                  warning = DATACONV;
                  break;

               case Types.NUMERIC:
               case Types.DECIMAL:
                  if (xmlReader.getPrecision(col-1) - xmlReader.getScale(col-1) > 0) {
                     warning = OVERFLOW;
                     break;
                  }
                  return;

               case Types.FLOAT:
               case Types.REAL:
               case Types.DOUBLE:
                  warning = OVERFLOW;
                  break;

               case Types.TIME:
                  return;

               case Types.TIMESTAMP:
                  warning = TRUNC;
                  break;

               default:
                  break;
            }
            break;

         case Types.TIMESTAMP:
            // Cases that settle the result break out of typeCheck. Decimal sources, and TIMESTAMP
            // sources with more fractional digits than the column, break only the inner switch and
            // reach the integer-digit check after it.
            switch (fileType) {
               case Types.BIT:
               case Types.TINYINT:
               case Types.SMALLINT:
                  warning = DATACONV;
                  break typeCheck;

               case Types.BIGINT:
               case Types.INTEGER:
                  warning = OVERFLOW;
                  break typeCheck;

               case Types.LONGVARCHAR:
               case Types.CHAR:
               case Types.VARCHAR:
               case Types.CLOB:
                  warning = DATACONV;
                  break typeCheck;

               case Types.NUMERIC:
               case Types.DECIMAL:
                  break;

               case Types.FLOAT:
               case Types.REAL:
               case Types.DOUBLE:
                  warning = OVERFLOW;
                  break typeCheck;

               case Types.DATE:
               case Types.TIME:
                  return;

               case Types.TIMESTAMP:
                  if (xmlReader.getScale(col-1) <= rsMeta.getScale(col)) {
                     return;
                  }
                  break;

               default:
                  break typeCheck;
            }
            // A source of precision 10 and scale 2 has 8 integer digits and returns; precision 12
            // and scale 2 has 10 and gives OVERFLOW.
            if (xmlReader.getPrecision(col-1) - xmlReader.getScale(col-1) >= 9) {
               warning = OVERFLOW;
               break;
            }
            return;

         default:
            break;
      }

      // truncAndOverflow takes priority over warning: both messages are added and the method
      // returns, so an OVERFLOW also set on the same path is not reported a second time.
      if (truncAndOverflow) {
         String truncationWarning; 

         truncationWarning = "Warning: Fractional truncation possible." +  
              " Assigning to column " + String.valueOf(col);
         messages.put(Integer.toString(messageIndex++), truncationWarning);

         // Also indicate overflow possible
         String overflowWarning; 

         overflowWarning = "Warning: Possible overflow." +  
              " Assigning to column " + String.valueOf(col);
         messages.put(Integer.toString(messageIndex++), overflowWarning);
         return;
      }

      // Each message takes the next messageIndex key, so the returned Properties keep the order in
      // which problems were found.
      switch (warning) {
           case CNVERTERR:
              String s; 

              s = "Warning: Possible string truncation." +  
                  " Assigning to column " + String.valueOf(col);
              messages.put(Integer.toString(messageIndex++), s);
              break;

           case CODEPAGE:
              String charsetWarning; 

              charsetWarning = "Warning: Possible character set translation problems." +  
                   " Assigning to column " + String.valueOf(col);
              messages.put(Integer.toString(messageIndex++), charsetWarning);
              break;

           case DATACONV:
              String conversionWarning; 

              conversionWarning = "Warning: Data type conversion." +  
                   " Assigning to column " + String.valueOf(col);
              messages.put(Integer.toString(messageIndex++), conversionWarning);
              break;

           case UNSUPPORTEDTYPE:
              break;

           case TRUNC:
              String truncationWarning; 

              truncationWarning = "Warning: Fractional truncation possible." +  
                   " Assigning to column " + String.valueOf(col);
              messages.put(Integer.toString(messageIndex++), truncationWarning);
              break;

           case OVERFLOW:
              String overflowWarning; 

              overflowWarning = "Warning: Possible overflow." +  
                   " Assigning to column " + String.valueOf(col);
              messages.put(Integer.toString(messageIndex++), overflowWarning);
              break;

           case LOSSPREC:
              String precisionWarning; 

              precisionWarning = "Warning: Possible loss of precision." +  
                   " Assigning to column " + String.valueOf(col);
              messages.put(Integer.toString(messageIndex++), precisionWarning);
              break;

           // Warning 0 ends up here. Both types are printed as their java.sql.Types integer
           // values.
           default:
              String incompatibleError; 

              // No compatible conversion was found
              incompatibleError = "Error: Data types incompatible.." + 
                   " Assigning type [" + fileType + "] to column " +
                   String.valueOf(col) + " of type [" + oracleType + "]";
              messages.put(Integer.toString(messageIndex++), incompatibleError);
              break;
      }
      return;
   }

   // Make sure numbers are non-negative.
   final void checkNonNegative(String value, long count) 
      throws SQLException 
   {
      // Zero passes. The exception names the setter given in value.
      if (count < 0) {
         throw exceptions.createWithArgs(6002,
		         new String[] { value });
      }
   }

   // Return first warning (if any)
   @Override
   public SQLWarning getWarnings() 
      throws SQLException 
   {
      if (connection == null ||
          connection.implConnection == null || 
          connection.implConnection.sqlStateType == 1) {
         throw exceptions.createByCode(6009);
      }
      // Reads the first warning held by the shared factory, the same one passed to the loader and
      // the export writer.
      return warnings.getFirstWarning();
   }

   // Clear all warnings.
   @Override
   public void clearWarnings() 
      throws SQLException 
   {
      if (connection == null ||
          connection.implConnection == null || 
          connection.implConnection.sqlStateType == 1) {
         throw exceptions.createByCode(6009);
      }
      // Clears the shared factory, so later getWarnings calls see only warnings added after this
      // point.
      warnings.clear();
   }

   // checkConnectionState
   private void checkConnectionState() 
      throws SQLException 
   {
      // Make sure driver is open.
      if (connection == null ||
          connection.implConnection == null || 
          connection.implConnection.sqlStateType == 1) {
         throw exceptions.createByCode(6009);
      }

      // With privilege checking on, a restricted connection gets code 6171; otherwise BulkLoadUtil
      // must allow loading, or code 6172 is thrown. Every load, export and validation path calls
      // this first.
      if (connection.checkPrivileges == true) {
         if (BulkLoadUtil.isRestricted(connection)) {
            throw exceptions.createByCode(6171);
         }
      }
      else if (!BulkLoadUtil.isLoadAllowed()) {
         throw exceptions.createByCode(6172);
      }
   }
    
   /**
    * Set the delimiter string that indicates the end of record to the
    * {@link macromedia.jdbc.extensions.DDBulkLoad} object.
    */
   @Override
   public void setBulkLoadRecordDelimiter (String recordDelimiter)
       throws SQLException {
       String trimmedDelimiter;
       char ch;

       // null restores the default without comparing it to the field delimiter. Otherwise the
       // trimmed value must not be empty, must not start with a double quote or an opening brace,
       // and must not be a prefix of the field delimiter or have it as a prefix.
       if (recordDelimiter == null) {
           bulkLoadRecordDelimiter = ExportWriter.DEFAULT_RECORD_DELIMITER;
       } else {
           // trim also strips control characters such as newline and tab, so a delimiter made only
           // of them is rejected as empty. That exception is built through BaseMessages rather
           // than the connection's exceptions.
           trimmedDelimiter = recordDelimiter.trim();

           if (trimmedDelimiter.length() == 0) {
               String[] args = { 
                   "",
                   "bulkLoadRecordDelimiter"};
               SQLException se = new SQLException(
                            new BaseMessages().formatMessage(
                            6193,
                            args, 
                            false));
               throw se;
           }

           // Make sure they DelimiterString does not start with a " or a {
           ch = trimmedDelimiter.charAt(0);
           // The offending first character is reported. For the overlap checks after this, with
           // field delimiter | a record delimiter of || or | is refused, since || starts with |
           // and equal strings are prefixes of each other.
           if (ch == '\"' || ch == '{') {
               // Bad!
               String[] args = { 
                   Character.toString(ch),
                   "bulkLoadRecordDelimiter"};

               SQLException se = new SQLException(
                                    new BaseMessages().formatMessage(
                                    6193,
                                    args, 
                                    false));
               throw se;
           }

           // Check that the delimiter is not a prefix of bulkLoadFieldDelimiter
           if (trimmedDelimiter.startsWith(bulkLoadFieldDelimiter)) {
               // Bad!
               throw exceptions.createWithArgs(6193,
                   new String[] {
                       trimmedDelimiter, "bulkLoadRecordDelimiter"});
           }

           // Check that bulkLoadFieldDelimiter is not a prefix of trimmedDelimiter
           if (bulkLoadFieldDelimiter.startsWith(trimmedDelimiter)) {
               // Bad!
               throw exceptions.createWithArgs(6193,
                   new String[] {
                       bulkLoadFieldDelimiter, "bulkLoadFieldDelimiter"});
           }

           // Else set delimiter:
           bulkLoadRecordDelimiter = trimmedDelimiter;
       }
   }

   /**
    * Get the delimiter string that indicates the end of record to the
    * {@link macromedia.jdbc.extensions.DDBulkLoad} object.
    */
   @Override
   public String getBulkLoadRecordDelimiter () {
       // Returns the trimmed value last accepted, or the default.
       return bulkLoadRecordDelimiter;
   }

   /**
    * Set the delimiter string that separates fields for the
    * {@link macromedia.jdbc.extensions.DDBulkLoad} object.
    */
   @Override
   public void setBulkLoadFieldDelimiter (String fieldDelimiter)
       throws SQLException{
       String trimmedDelimiter;
       char ch;

       // Mirrors the record delimiter setter: null restores the default, and any other value is
       // trimmed, checked for emptiness and a leading quote or brace, then checked for overlap
       // with the current record delimiter.
       if (fieldDelimiter == null) {
           bulkLoadFieldDelimiter = ExportWriter.DEFAULT_FIELD_DELIMITER; 
       } else {
           // trim removes whitespace and control characters, so a tab-only field delimiter ends up
           // empty and is refused with code 6193.
           trimmedDelimiter = fieldDelimiter.trim();

           if (trimmedDelimiter.length() == 0) {
               String[] args = { 
                   "",
                   "bulkLoadFieldDelimiter"};
               SQLException se = new SQLException( 
                                    new BaseMessages().formatMessage( 
                                    6193, 
                                    args, 
                                    false)); 
               throw se; 
           }

           // Make sure they DelimiterString does not start with a " or a {
           ch = trimmedDelimiter.charAt(0);
           // A value such as "{x" is refused here. A value such as ",," is refused later when the
           // record delimiter is ",", because ",," starts with ",".
           if (ch == '\"' || ch == '{') {
               // Bad!
               String[] args = { 
                   Character.toString(ch),
                   "bulkLoadFieldDelimiter" };

               SQLException se = new SQLException(
                                    new BaseMessages().formatMessage(
                                    6193,
                                    args, 
                                    false));
               throw se;
           }

           // Check that the delimiter is not a prefix of bulkLoadRecordDelimiter
           if (trimmedDelimiter.startsWith(bulkLoadRecordDelimiter)) {
               // Bad!
               throw exceptions.createWithArgs(6193,
                   new String[] {
                       trimmedDelimiter, "bulkLoadFieldDelimiter"});
           }

           // Check that bulkLoadRecordDelimiter is not a prefix of trimmedDelimiter
           if (bulkLoadRecordDelimiter.startsWith(trimmedDelimiter)) {
               // Bad!
               throw exceptions.createWithArgs(6193,
                   new String[] {
                       bulkLoadRecordDelimiter, "bulkLoadRecordDelimiter"});
           }

           // Else set delimiter:
           bulkLoadFieldDelimiter = trimmedDelimiter;
       }
   }

   /**
    * Get the delimiter string that separates fields for the
    * {@link macromedia.jdbc.extensions.DDBulkLoad} object.
    */
   @Override
   public String getBulkLoadFieldDelimiter () {
       // Returns the trimmed value last accepted, or the default.
       return bulkLoadFieldDelimiter;
   }

}
