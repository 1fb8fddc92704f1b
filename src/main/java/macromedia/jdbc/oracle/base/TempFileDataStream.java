package macromedia.jdbc.oracle.base;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.ResultSet;
import java.sql.SQLException;

import macromedia.jdbc.oracle.util.ByteSink;
import macromedia.jdbc.oracle.util.ConversionContext;
import macromedia.jdbc.oracle.util.OracleException;
import macromedia.jdbc.oracle.util.TempFileFactory;

/*
 * TempFileDataStream is a row source which buffers all the rows.  Row data is
 * kept in in-memory byte buffers, stream and LOB data is written to a
 * temporary file on the disk.
 */
public final class TempFileDataStream extends RowSourceBase implements ValueReader, DataWriter {
    private static String footprint = "$Revision$";
    private boolean fileOpened = false;
    private File                    tempFile;
    private RandomAccessFile        tempRaf;
    private final ByteSink          primaryBuffer;
    private final ByteSink          offsetBuffer;
    private int                     rowCount = 0;
    private BaseData[]              currentRow;
    private boolean                 endReached = false;
    private int                     streamChunkSize;
    private final byte[]            scratch;
    static int defaultChunkSize = 1024;
    private final int               initialSize;
    private final BaseConnection    connection;
    private long                    position;
    private final StringBuilder     charBuffer = new StringBuilder(64);

    /**
     * Constructor.  If initialSize is zero, a default is used.
     */
    public TempFileDataStream(int initialSize, BaseConnection conn) {
        if (initialSize == 0) {
            // A zero size selects 2 MB. For example, passing 0 gives a primaryBuffer of 2 * 1024 *
            // 1024 = 2097152 bytes.
            initialSize = 2 * 1024 * 1024;
        }
        this.initialSize = initialSize;
        connection = conn;
        impl = connection.implConnection;

        primaryBuffer = new ByteSink(initialSize);
        offsetBuffer = new ByteSink(16);
        scratch = new byte[8];
    }

    public TempFileDataStream(BaseConnection conn) {
        this(2048, conn);
    }


    /**
     * Set the position in the RowSource to the beginning.
     *
     * @exception SQLException
     */
    @Override
    public void rewind() throws SQLException {
        // The temporary file stays open, so offsets stored for buffered rows remain valid.
        fileOpened = (tempRaf != null);
        super.rewind();
        // After rewinding, row 1 is loaded again as the current row.
        advanceTo(1);
    }


    /**
     * Set the chunk size used when copying streams into the temporary file.
     */
    @Override
    void setChunkSize(int size) {
        streamChunkSize = size;
    }


    /**
     * Open the temporary file for writing and reading.
     */
    private void openTempFile() throws SQLException {
        // Only one temporary file is created per opening. All stream columns after it append to
        // the same file.
        if (fileOpened) {
            return;
        }

        try {
            tempFile = TempFileFactory.createTempFile("scb_");
            try {
                    // PRIVILEGED BLOCK BEGIN
                    tempRaf = (RandomAccessFile) AccessController.doPrivileged(
                                    new PrivilegedExceptionAction() {
                                            @Override
                                            public Object run() throws IOException {
                                                 return new RandomAccessFile(tempFile,"rw");
                                            }
                                    }
                            );
                    // PRIVILEGED BLOCK END
            }
            catch(PrivilegedActionException e) {
                // Catch the CheckedException and rethrow the real one
                throw (IOException) e.getException();
            }
            fileOpened = true;
        }
        catch (IOException e) {
            // An I/O failure becomes an SQLException chained with message 6038 about TMPDIR,
            // passed as the message argument.
            SQLException ex = impl.exceptions.translate(e);
            throw(impl.exceptions.chainLegacyWithArgsOnly(ex,6038,new String[] {"TMPDIR"}));
        }
    }


    /**
     * Release all resources allocated by this row source.  This method must be
     * called to remove the temporary file that is created by this object.
     */
    @Override
    public void close() throws SQLException {
        super.close();
        // The buffers and the temporary file are released even if super.close() has already run.
        // Any failure during cleanup is swallowed, so close never throws from here.
        try {
            primaryBuffer.release();
            offsetBuffer.release();
            if (tempRaf != null) {
                tempRaf.close();
            }
            // PRIVILEGED BLOCK BEGIN
            AccessController.doPrivileged(
                new PrivilegedAction() {
                    @Override
                    public Object run() {
                       if (tempFile != null) {
                            tempFile.delete();
                        }
                        return null;
                    }
                }
            );
            // PRIVILEGED BLOCK END
        } catch (Exception e) {
        }
    }

    /**
     * Discard this row source - delete temp file etc.
     *
     */
    @Override
    public void discard() throws SQLException {
        delegate.discard();
        try {
            primaryBuffer.release();
            offsetBuffer.release();
            // Unlike close, this has no null checks. If no temporary file was ever opened, the
            // resulting exception is caught and swallowed, and deletion is skipped.
            tempRaf.close();
            // PRIVILEGED BLOCK BEGIN
            AccessController.doPrivileged(
                new PrivilegedAction() {
                    @Override
                    public Object run() {
                        tempFile.delete();
                        return null;
                    }
                }
            );
            // PRIVILEGED BLOCK END
        } catch (Exception e) {
        }
    }

    /**
     * getResultSetType
     *
     * Get the type of ResultSet we're managing.
     * @return - the ResultSet type
     */
    @Override
    public int getResultSetType() {
        return(ResultSet.TYPE_SCROLL_INSENSITIVE);
    }


    /**
     * getConcurrency
     *
     * @return - the concurrency code of this row source
     */
    @Override
    public int getConcurrency() {
        return(2);
    }


    /**
     * Ensure a row is cached in this object and load it as the current row.
     *
     * @return true if the row is cached, false if the row is out of the
     *          valid range.
     */
    @Override
    public boolean advanceTo(int absPos) throws SQLException {
        boolean foundOrLoaded;
        // Fetching one row past absPos shows whether absPos is the last row, because endReached
        // and totalRows are set as soon as the delegate runs dry.
        foundOrLoaded = ensureRowLoaded(absPos);
        if(foundOrLoaded){
            ensureRowLoaded(absPos + 1);
        }
        if (foundOrLoaded) {
            if (absPos > rowCount) {
                foundOrLoaded = false;
            } else {
                // Rows are 1-based here and 0-based in offsetBuffer. For example, row 3 reads its
                // offset at 2*8 = 16.
                absPos--;
                readRow(absPos);
            }
        }
        return(foundOrLoaded);
    }


   /**
     * Ensure that a given row number is already cached, if not then fetch until the row
     * number is available.
     */
    private boolean ensureRowLoaded(int absPos) throws SQLException {

    boolean foundOrLoaded = true;
        int    toLoad;

        if (absPos > rowCount) {
            toLoad = absPos - rowCount;
            // Only the rows between the cached count and absPos are fetched. For example, with 5
            // rows cached, advancing to 8 fetches 3.
            foundOrLoaded = fetchRows(toLoad, false, 0);
        }
        return(foundOrLoaded);
    }


    /**
     * Buffer rows from delegate.
     * @param rowsToFetch   the count of rows to fetch
     * @param haveCurrent   indicate whether we're already on the current row
     *
     * @return    true if all rows were fetched and buffered, otherwise false.
     */
    private boolean fetchRows(int rowsToFetch, boolean haveCurrent, int lastColsProcessed) throws SQLException {

        boolean    fOK;

        fOK = true;
        // If the delegate already reports zero rows, there is no current row to store, so the end
        // is marked and nothing is written.
        if (haveCurrent && (delegate.totalRows == 0)) {
            endReached = true;
        }

        for (int i=0; fOK && (i < rowsToFetch); i++) {
            if (endReached) {
                fOK = false;
            } else {
                if (!haveCurrent) {
                    // With haveCurrent set, the delegate is already on the row, so only the first
                    // iteration skips next(). haveCurrent is cleared after that row is written.
                    fOK = delegate.next();
                }
            }
            if (fOK) {
                rowCount++;
                writeRow(lastColsProcessed);
                // lastColsProcessed applies only to the first row written. Every later row starts
                // from column 0.
                lastColsProcessed = 0;
                haveCurrent = false;
            } else {
                endReached = true;
                // Once the end is reached, totalRows is fixed at the number of buffered rows, and
                // all later fetches fail immediately.
                totalRows = rowCount;
            }
        }
        return(fOK);
    }



    /**
     * Cache the current row from delegate.
     * @param lastColsProcessed    which column to start with 1st time through.
     */
    private void writeRow(int lastColsProcessed) throws SQLException {
        BaseData data;
        int    colCount;
        int    i;
        ColumnDescriptor desc;

        try{
            // record where this row starts in the primary buffer
            longToBytes(primaryBuffer.size());
            offsetBuffer.write(scratch, 0, 8);
        } catch(OracleException oe){
            throw wrapException(oe);
        }

        colCount = metadata.count(0);
        for (i = lastColsProcessed; i < colCount; i++) {
            desc = metadata.getColumn((i+1));
            data = delegate.getColumn((i+1), desc.type);
            // The actual data type is stored before each value, so readRow can recreate a BaseData
            // of the right class. This matters when a column's runtime type differs from its
            // descriptor.
            writeShort((short)data.getType());
            data.writeValue(this);
        }
    }


    /**
     * Load the specified row from the buffers into the current row.
     * @param rowNum    row to read
     *
     * @return    true if the specified row is successfully completed, otherwise false
     */
    private boolean readRow(int rowNum) throws SQLException {

        short type;
        int    colCount;
        int    i;

        // Each offset entry is 8 bytes, so row n's entry starts at n*8.
        long offsetVal = rowNum*8;
        try{
            offsetBuffer.readRange(offsetVal, scratch, 0, 8);
            position = bytesToLong();
        } catch(OracleException oe){
            throw wrapException(oe);
        }

        // The BaseData objects are reused from row to row. A column's object is recreated only
        // when the stored type code is not supported by the object already there.
        if (currentRow == null) {
            currentRow = new BaseData[metadata.count(0)];
        }

        colCount = metadata.count(0);
        for (i = 0; i < colCount; i++) {
            type = readShort();
            BaseData data = currentRow[i];
             if(data == null) {
                 ColumnDescriptor desc = metadata.getColumn((i+1));
               currentRow[i] = connection.implConnection.createHandler(type, desc);
               // Types 116 and 117 need a conversion context from the session before they can
               // decode their value.
               if(type == 116){
                   ConversionContext cc = desc.createDecoder(connection.getCharsetOptions());
                   ((BinaryTimestampData)currentRow[i]).setDecoder(cc);
               }else if(type == 117){
                   ConversionContext cc = desc.createDecoder(connection.getCharsetOptions());
                   ((BinaryTimestampTzData)currentRow[i]).setDecoder(cc);
               }
            }else if(!data.supportsType(type)){
                ColumnDescriptor desc = metadata.getColumn((i+1));
                currentRow[i] = connection.implConnection.createHandler(type, desc);
                if(type == 116){
                    ((BinaryTimestampData)currentRow[i]).setDecoder(desc.createDecoder(connection.getCharsetOptions()));
                }else if(type == 117){
                    ((BinaryTimestampTzData)currentRow[i]).setDecoder(desc.createDecoder(connection.getCharsetOptions()));
                }
             }
            // Columns must be read in the same order and with the same widths as writeRow wrote
            // them, because position advances sequentially through primaryBuffer.
            currentRow[i].readValue(this);
        }
        return(true);
    }

    /**
     * Get a piece of data of the current row.
     *
     * @param column    the column to get
     * @param type    the Jdbc datatype
     *
     * @exception SQLException
     */
    @Override
    public BaseData getColumn(int column, int type) throws SQLException {
        BaseData data = currentRow[column-1];
        // Each call installs a fresh stream over the same file segment. This lets a column be read
        // more than once without sharing a stream position.
        if (data.isStreamValue()) {
            // Give the caller its own copy of the stream.
            Object o = data.getObject();
            if (o instanceof FileSegmentInputStream) {
                FileSegmentInputStream is = ((FileSegmentInputStream)o);
                data.setObject(data.getType(), new FileSegmentInputStream(is.file, is.start, is.end));
            } else if (o instanceof RandomAccessCharReader) {
                RandomAccessCharReader rdr = ((RandomAccessCharReader)o);
                data.setObject(data.getType(), new RandomAccessCharReader(rdr.file, rdr.start, rdr.end));
            }
        }
        return(data);
    }


    /**
     * Buffer all remaining rows of the delegate.  On the first call the
     * first row becomes the current row.
     *
     * @param row - the column to start with on the current row, or -1
     * @return return true on success
     */
    @Override
    public boolean fetchAll(int row) throws SQLException {

        boolean    firstTime;
        boolean haveCurrentRow;
        boolean useCurrent;

        // An empty primaryBuffer means no row has been buffered yet.
        firstTime     = primaryBuffer.size() == 0;
        // A row of -1 means all rows are fetched from the delegate's next row. Any other value
        // means the delegate's current row is stored first, starting at column row.
        haveCurrentRow     = (row == -1);
        useCurrent    = false;

        //fetch all rows
        if (row == -1) {
            row = 0;
        }

        if (firstTime) {
            fileOpened = false;
            if (!haveCurrentRow) {
                useCurrent = true;
            }
        }

        fetchRows(Integer.MAX_VALUE, useCurrent, row);
        if (firstTime && !haveCurrentRow && rowCount > 0) {
            // On a first call that stored the delegate's current row, that row becomes row 1.
            readRow(0);
            currentRowNumber = 1;
        }
        return true;
    }

    @Override
    public void writeShort(short v) throws SQLException {
        try{
            // All multi-byte values are written big-endian, high byte first. The read methods must
            // decode them in the same order.
            scratch[0] = (byte)((v >>>  8)& 0xFF);
            scratch[1] = (byte)((v >>>  0)& 0xFF);
            primaryBuffer.write(scratch, 0, 2);
        } catch(OracleException oe){
            throw wrapException(oe);
        }
    }

    @Override
    public void writeInt(int v) throws SQLException {
        try{
            scratch[0] = (byte)((v >>> 24)& 0xFF);
            scratch[1] = (byte)((v >>> 16)& 0xFF);
            scratch[2] = (byte)((v >>>  8)& 0xFF);
            scratch[3] = (byte)((v >>>  0)& 0xFF);
            primaryBuffer.write(scratch, 0, 4);
        } catch(OracleException oe){
            throw wrapException(oe);
        }
    }

    @Override
    public void writeLong(long v) throws SQLException {
        try{
            longToBytes(v);
            primaryBuffer.write(scratch, 0, 8);
        } catch(OracleException oe){
            throw wrapException(oe);
        }
    }

    @Override
    public void writeByte(byte v) throws SQLException {
        try{
            scratch[0] = v;
            primaryBuffer.write(scratch, 0, 1);
        } catch(OracleException oe){
            throw wrapException(oe);
        }
    }


    @Override
    public void writeBytes(byte[] v, int offset, int len) throws SQLException {
        try{
            primaryBuffer.write(v, offset, len);
        } catch(OracleException oe){
            throw wrapException(oe);
        }
    }

    @Override
    public void writeBoolean(boolean v) throws SQLException {
        try{
            scratch[0] = (byte)(v?1:0);
            primaryBuffer.write(scratch, 0, 1);
        } catch(OracleException oe){
            throw wrapException(oe);
        }
    }

    @Override
    public void writeChar(char v) throws SQLException {
        try{
            scratch[0] = (byte)((v>>>8 & (0xff)));
            scratch[1] = (byte)((v >>> 0) & 0xff);
            primaryBuffer.write(scratch, 0, 2);
        } catch(OracleException oe){
            throw wrapException(oe);
        }
    }

    @Override
    public void writeString(String v) throws SQLException {
        try{
            int i, len;
            if(v == null){
                // A null string is written as length -1 with no characters. readString turns -1
                // back into null.
                len = -1;
            } else {
                len = v.length();
            }
            scratch[0] = (byte)((len >>> 24)& 0xFF);
            scratch[1] = (byte)((len >>> 16)& 0xFF);
            scratch[2] = (byte)((len >>>  8)& 0xFF);
            scratch[3] = (byte)((len >>>  0)& 0xFF);
            primaryBuffer.write(scratch, 0, 4);
            for(i = 0; i < len; i++){
                scratch[0] = (byte)((v.charAt(i)>>> 8)& 0xFF);
                scratch[1] = (byte)((v.charAt(i)>>> 0)& 0xFF);
                primaryBuffer.write(scratch, 0, 2);
            }
        } catch(OracleException oe){
            throw wrapException(oe);
        }
    }

    @Override
    public void writeDouble(double v) throws SQLException {
        writeLong(Double.doubleToLongBits(v));
    }

    @Override
    public void writeFloat(float v) throws SQLException {
        writeInt(Float.floatToIntBits(v));
    }


    /**
     * Write chars to the underlying byte buffer.
     */
    @Override
    public void writeChars(char[] v, int start, int len) throws SQLException {
        try{
            for(int i = 0; i < len; i++){
                scratch[0] = (byte)((v[start+i] >>> 8)& 0xFF);
                scratch[1] = (byte)((v[start+i] >>> 0)& 0xFF);
                primaryBuffer.write(scratch, 0, 2);
            }
        } catch(OracleException oe){
            throw wrapException(oe);
        }
    }

    /**
     * Put an InputStream into the RowSource at the current row.
     *
     * @param inputStream the InputStream
     */
    @Override
    public void writeStream(InputStream inputStream, boolean isString) throws SQLException {
        openTempFile();
        try {
            // The current end of the file, where this stream's bytes will begin, is written before
            // the data. readAsciiStream reads it back as the segment start.
            writeLong(tempRaf.length());
            int len;
            long totalLen = 0;
            tempRaf.seek(tempRaf.length());

            int sz;
            if (isString) {
                // For character data the byte chunk is twice the configured chunk size, since each
                // character takes two bytes.
                sz = streamChunkSize != 0 ? (streamChunkSize*2) : 2048;
            } else {
                sz = streamChunkSize != 0 ? streamChunkSize : 1024;
            }

            byte[] bytes = new byte[sz];
            len = inputStream.read(bytes, 0, sz);
            while (len != -1) {
                tempRaf.write(bytes, 0, len);
                totalLen += len;
                // With a chunk size set, at most about one chunk is copied. A full read stops the
                // copy, and otherwise the next read asks only for the bytes left in the chunk,
                // which for character data is twice the chunk size in bytes.
                if (streamChunkSize != 0) {
                    if (len >= sz) {
                        break;
                    }
                    sz = ((isString ? streamChunkSize*2 : streamChunkSize) - (int)totalLen);
                }
                len = inputStream.read(bytes, 0, sz);
            }
            // Write out the length of the stream so we know how much
            // to read back.
            writeLong(totalLen);
        } catch (IOException ioe) {
            throw wrapException(ioe);
        }
    }

    @Override
    public void writeLocator(BlobBase blob) throws SQLException {
        openTempFile();
        try {
            writeLong(tempRaf.length());
            tempRaf.seek(tempRaf.length());
            delegate.writeLocator(tempRaf, blob);
        } catch (IOException ioe) {
            throw wrapException(ioe);
        }
    }


    /**
     * Put a character InputStream into the RowSource at the current row.
     *
     * @param charReader the Reader object
     */
    @Override
    public void writeCharStream(Reader charReader) throws SQLException {
        openTempFile();
        try {
            writeLong(tempRaf.length());
            int charsRead;
            long bytesWritten = 0;
            tempRaf.seek(tempRaf.length());

            int sz = streamChunkSize != 0 ? streamChunkSize : 1024;
            char[] chars = new char[sz];
            charsRead = charReader.read(chars, 0, sz);
            while (charsRead != -1) {
                for (int i = 0; i < charsRead; i++) {
                    tempRaf.writeChar(chars[i]);
                }
                // Each character is written by RandomAccessFile.writeChar as two bytes,
                // big-endian. So the byte count is twice the character count, for example 10 chars
                // give 20 bytes.
                bytesWritten += (charsRead*2);
                if (streamChunkSize != 0) {
                    if (charsRead >= sz) {
                        break;
                    }
                    sz = (streamChunkSize - (int)(bytesWritten/2));
                }
                charsRead = charReader.read(chars, 0, sz);
            }
            // Write out the length of the stream so we know how much
            // to read back.
            writeLong(bytesWritten);
        } catch (IOException ioe) {
            throw wrapException(ioe);
        }
    }


    @Override
    public void writeValue(ClobBase clob) throws SQLException {
        openTempFile();
        try {
            writeLong(tempRaf.length());
            tempRaf.seek(tempRaf.length());
            delegate.writeLocator(tempRaf, clob);
        } catch (IOException ioe) {
            throw wrapException(ioe);
        }
    }


    /*
     * ValueReader interface methods.
     */


    @Override
    public boolean readBoolean() throws SQLException {

        try{
            // position is the read cursor into primaryBuffer. Each read advances it by the width
            // of the value it reads.
            primaryBuffer.readRange(position++, scratch, 0, 1);
            return(scratch[0]==1?true:false);
        }catch(OracleException oe){
            throw wrapException(oe);
        }

    }
    @Override
    public byte readByte() throws SQLException {
        try{
            primaryBuffer.readRange(position++, scratch, 0, 1);
            return(scratch[0]);
        } catch(OracleException oe){
            throw wrapException(oe);
        }
    }
    @Override
    public char readChar() throws SQLException {
        try{
            primaryBuffer.readRange(position, scratch, 0, 2);
            position+=2;
            return((char)(((scratch[0] & 0xFF) << 8) + ((scratch[1] & 0xFF) << 0)));
        } catch(OracleException oe){
            throw wrapException(oe);
        }
    }

    @Override
    public void readBytes(byte[] bytes, int offset, int len) throws SQLException {
        try {
            primaryBuffer.readRange(position, bytes, offset, len);
            position += len;
        } catch (OracleException oe) {
            throw wrapException(oe);
        }
    }

    @Override
    public int readInt() throws SQLException {
        try{
            primaryBuffer.readRange(position, scratch, 0, 4);
            position += 4;
            return (((scratch[0] & 0xFF) << 24) + ((scratch[1] & 0xFF) << 16) + ((scratch[2] & 0xFF) << 8) + ((scratch[3] & 0xFF) << 0));
        } catch(OracleException oe){
            throw wrapException(oe);
        }
    }

    @Override
    public long readLong() throws SQLException {
        try{
            primaryBuffer.readRange(position, scratch, 0, 8);
            position += 8;
        return bytesToLong();
        } catch(OracleException oe){
            throw wrapException(oe);
        }
    }

    @Override
    public short readShort() throws SQLException {
        try{
            primaryBuffer.readRange(position, scratch, 0, 2);
            position+=2;
            return (short)(((scratch[0] & 0xFF) << 8) + ((scratch[1] & 0xFF) << 0));
        } catch(OracleException oe){
            throw wrapException(oe);
        }
    }

    @Override
    public String readString() throws SQLException {
    try{
            int len;
            primaryBuffer.readRange(position, scratch, 0, 4);
            position+=4;
            len = (((scratch[0] & 0xFF) << 24) + ((scratch[1] & 0xFF) << 16) + ((scratch[2] & 0xFF) << 8) + ((scratch[3] & 0xFF) << 0));
            int i;
            char c;
            if(len == -1){
                return null;
            }
            charBuffer.setLength(0);
            for(i = 0; i < len; i++){
                primaryBuffer.readRange(position, scratch, 0, 2);
                position+=2;
                c = (char)(((scratch[0] & 0xFF) << 8) + ((scratch[1] & 0xFF) << 0));
                charBuffer.append(c);
            }
            return charBuffer.toString();
        } catch(OracleException oe){
            throw wrapException(oe);
        }
    }

    @Override
    public void readChars(char[] chars, int start, int len) throws SQLException {
        try{
            // Clearing charBuffer has no effect here, because the characters are written straight
            // into chars.
            charBuffer.setLength(0);
            for(int i = 0; i < len; i++){
                primaryBuffer.readRange(position, scratch, 0, 2);
                position+=2;
                chars[(i+start)] = (char)(((scratch[0] & 0xFF) << 8) + ((scratch[1] & 0xFF) << 0));
            }
        } catch(OracleException oe){
            throw wrapException(oe);
        }
    }

    @Override
    public InputStream readAsciiStream() throws SQLException {
    try{
        // The two longs read here are the start offset and the length that writeStream or
        // writeCharStream stored.
        long startPos = primaryBuffer.readLong(position);
            position += 8;
            long endPos = primaryBuffer.readLong(position);
            position += 8;
            return new FileSegmentInputStream(tempRaf, startPos, endPos);
    } catch(OracleException oe){
        throw wrapException(oe);
    }
    }

    @Override
    public Reader readCharacterStream() throws SQLException {
    try{
        long startPos = primaryBuffer.readLong(position);
            position += 8;
            long endPos = primaryBuffer.readLong(position);
            position += 8;
            return new RandomAccessCharReader(tempRaf, startPos, endPos);
    } catch(OracleException oe){
        throw wrapException(oe);
    }
    }

    @Override
    public ClobBase readLobLocator() throws SQLException {
    try{
        long pos = primaryBuffer.readLong(position);
            position += 8;
            // The temporary file is seeked to the stored offset, and the delegate reads the
            // locator from there.
            tempRaf.seek(pos);
            return delegate.readClobLocator(tempRaf);
    } catch(IOException io){
        throw wrapException(io);
    } catch(OracleException oe){
        throw wrapException(oe);
    }
    }

    @Override
    public BlobBase readRefLocator() throws SQLException {
    try{
        long pos = primaryBuffer.readLong(position);
            position += 8;
            tempRaf.seek(pos);
            return delegate.readBlobLocator(tempRaf);
    } catch(IOException io){
        throw wrapException(io);
    }  catch(OracleException oe){
        throw wrapException(oe);
    }
    }

    @Override
    public double readDouble() throws SQLException {
        return Double.longBitsToDouble(readLong());
    }

    @Override
    public float readFloat() throws SQLException {
        return Float.intBitsToFloat(readInt());
    }
    /**
     * Wrap an exception coming from a byte array by translating it
     * then adding the 'temp file for streams' message.
     */
    private SQLException wrapException(Exception oe) {
        SQLException se = connection.getExceptions().translate(oe);
        // Every buffer or temp-file failure is reported with message 6039 about TMPDIR (its
        // message argument), chained to the translated cause.
        return(connection.getExceptions().chainWithArgs(se, 0, 6039, new String[] {"TMPDIR"}));
    }

    /**
     * Convert 8 bytes in temp buffer to a long.
     *
     * @return    the long indicated by the bytes read from the buffer.
     */
    private long bytesToLong() {
        // The 8 scratch bytes are read as a big-endian long. For example, bytes 00 00 00 00 00 00
        // 01 00 give 256.
        return    (((long)(scratch[0] & 0xFF) << 56) +
                ((long)(scratch[1] & 0xFF) << 48) +
                ((long)(scratch[2] & 0xFF) << 40) +
                ((long)(scratch[3] & 0xFF) << 32) +
                ((long)(scratch[4] & 0xFF) << 24) +
                ((long)(scratch[5] & 0xFF) << 16) +
                ((long)(scratch[6] & 0xFF) << 8) +
                ((long)(scratch[7] & 0xFF) << 0));
    }


    /**
     * Convert a long into 8 bytes in the temp buffer.  The resulting bytes
     * may be used to write to the buffer.
     *
     * @param v    the long value to convert
     */
    private void longToBytes(long v) {
        scratch[0] = (byte)((v >>> 56) & 0xFF);
        scratch[1] = (byte)((v >>> 48) & 0xFF);
        scratch[2] = (byte)((v >>> 40) & 0xFF);
        scratch[3] = (byte)((v >>> 32) & 0xFF);
        scratch[4] = (byte)((v >>> 24) & 0xFF);
        scratch[5] = (byte)((v >>> 16) & 0xFF);
        scratch[6] = (byte)((v >>>  8) & 0xFF);
        scratch[7] = (byte)((v >>>  0) & 0xFF);
    }

}
