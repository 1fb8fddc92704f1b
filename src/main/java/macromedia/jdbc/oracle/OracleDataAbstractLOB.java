/*
 * Holds a LOB column value as locator bytes in the inherited data buffer. It can also hold a
 * prefetched section, present when hasExtra is set, made of an 8-byte extra value and an optional
 * first chunk of content. readFrom reads the length, the optional extra section, the locator bytes
 * and the accessor's trailer, in that order. readChunked reads the same layout into a separate
 * chunk buffer, but only skips over the extra section. The accessor must be set before either
 * read, because both end with its readTrailer; writeValue and readValue serialize the state in one
 * fixed order.
 */
package macromedia.jdbc.oracle;

import java.sql.SQLException;

import macromedia.jdbc.oracle.base.BytesData;
import macromedia.jdbc.oracle.base.ValueReader;
import macromedia.jdbc.oracle.base.DataFormat;
import macromedia.jdbc.oracle.base.DataWriter;
import macromedia.jdbc.oracle.net8.NetDataSource;
import macromedia.jdbc.oracle.net8.Net8Reader;
import macromedia.jdbc.oracle.net8.ExtendedReader;
import macromedia.jdbc.oracle.util.OracleException;

public abstract class OracleDataAbstractLOB extends BytesData implements OracleData {
    private static String footprint = "$Revision$";
    OracleAccessor accessor;
    OracleLOBLocator locator;
    /**
     * Filled only by readChunked; it grows when a larger chunk arrives and never shrinks.
     */
    protected byte[] chunkBuffer;
    protected int chunkLength;
    /**
     * True after readChunked has filled chunkBuffer, and false after readFrom has read a new
     * locator.
     */
    boolean chunkValid;
    boolean cacheFlag;
    /**
     * Tells whether the extra section precedes the locator on the wire; readFrom and readChunked
     * branch on it, so it must match what the server sends or the stream falls out of step.
     */
    boolean hasExtra;
    /**
     * Stays -1 when no extra section was read.
     */
    long extraValue;
    int extraLength;
    byte[] extraBuffer;
    int chunkSize;
    
    /**
     * Copies the locator bytes, the null flag, the extra section and chunkSize. The accessor,
     * locator, cache flag and chunk buffer are not carried over, so setAccessor must be called
     * again before the copy reads.
     */
    public OracleDataAbstractLOB(final OracleDataAbstractLOB oracleDataAbstractLOB) {
        super(oracleDataAbstractLOB.connection, oracleDataAbstractLOB.type, oracleDataAbstractLOB.data.length);
        this.hasExtra = false;
        this.extraValue = -1L;
        this.extraLength = 0;
        this.extraBuffer = null;
        this.chunkSize = 4000;
        this.length = oracleDataAbstractLOB.length;
        if (this.length > 0) {
            System.arraycopy(oracleDataAbstractLOB.data, 0, super.data, 0, oracleDataAbstractLOB.length);
        }
        super.isNull = oracleDataAbstractLOB.isNull;
        this.hasExtra = oracleDataAbstractLOB.hasExtra;
        this.extraValue = oracleDataAbstractLOB.extraValue;
        if ((this.extraLength = oracleDataAbstractLOB.extraLength) > 0) {
            // extraBuffer is still null here, so the copy gets a buffer of exactly extraLength
            // bytes.
            if (this.extraBuffer == null || this.extraBuffer.length < this.extraLength) {
                this.extraBuffer = new byte[this.extraLength];
            }
            System.arraycopy(oracleDataAbstractLOB.extraBuffer, 0, this.extraBuffer, 0, this.extraLength);
        }
        this.chunkSize = oracleDataAbstractLOB.chunkSize;
    }
    
    public OracleDataAbstractLOB(final int type, final OracleImplConnection oracleImplConnection, final DataFormat dataFormat) {
        // The locator buffer gets a capacity of maxBlobLen bytes.
        super(oracleImplConnection.connection, type, oracleImplConnection.maxBlobLen);
        this.hasExtra = false;
        this.extraValue = -1L;
        this.extraLength = 0;
        this.extraBuffer = null;
        this.chunkSize = 4000;
        // The connection's chunk size replaces the 4000 default and sets the size of the
        // prefetched chunk buffer. From 0 up the server sends the LOB's length with the locator
        // (0: the length alone); -1 asks for no prefetch at all.
        this.chunkSize = oracleImplConnection.lobPrefetchSize;
        this.hasExtra = this.chunkSize >= 0;
    }
    
    /**
     * Whether the LOB holds characters (a CLOB, type code 171): its prefetched chunk is then
     * preceded by the charset of the characters.
     */
    public boolean isCharacterData() {
        return super.type == CLOB;
    }
    
    public void setCacheFlag(final boolean cacheFlag) {
        this.cacheFlag = cacheFlag;
    }
    
    @Override
    public void setAccessor(final OracleAccessor accessor) {
        this.accessor = accessor;
    }
    
    @Override
    public void readFrom(final Net8Reader net8Reader) throws OracleException, SQLException {
        // extraValue and extraLength are reset before anything else, so no stale prefetch
        // survives. A length of 0 skips everything except the trailer and marks the value null.
        this.length = net8Reader.readUB4();
        this.extraValue = -1L;
        this.extraLength = 0;
        if (this.length > 0) {
            if (this.hasExtra) {
                this.extraValue = net8Reader.readSB8();
                net8Reader.skipByte();
                // When chunkSize is positive, content follows. For a CLOB, a flag byte of 1 comes
                // before a UB2, and the value getErrorCategory returns for that UB2 becomes the
                // width per character; one more byte is then skipped.
                if (this.chunkSize > 0) {
                    if (this.isCharacterData()) {
                        int charWidth = 1;
                        if (net8Reader.readByte() == 1) {
                            charWidth = OracleImplConnection.getErrorCategory(net8Reader.readUB2());
                        }
                        net8Reader.skipByte();
                        // The buffer grows to chunkSize times that width, so 4000 characters at
                        // width 3 need 12000 bytes; it only grows and never shrinks.
                        if (this.extraBuffer == null || this.extraBuffer.length < this.chunkSize * charWidth) {
                            this.extraBuffer = new byte[this.chunkSize * charWidth];
                        }
                    }
                    else if (this.extraBuffer == null || this.extraBuffer.length < this.chunkSize) {
                        this.extraBuffer = new byte[this.chunkSize];
                    }
                    // The one-element array lets readChunkedArray hand back a different buffer,
                    // which is stored back here; the return value is the number of bytes read.
                    final byte[][] holder = { this.extraBuffer };
                    this.extraLength = net8Reader.readChunkedArray(holder);
                    this.extraBuffer = holder[0];
                }
            }
            // The locator's this.length bytes, read across packets.
            net8Reader.readFully(super.data, 0, this.length);
            // The locator has changed, so any chunk read earlier no longer belongs to it.
            this.chunkValid = false;
        }
        // The trailer is read for a null value too, which keeps the stream aligned.
        this.accessor.readTrailer(net8Reader);
        super.isNull = (this.length <= 0);
        // Clearing the locator makes createLocator rebuild it from the new bytes.
        this.locator = null;
    }
    
    @Override
    public void readFromRow(final Net8Reader net8Reader) throws OracleException, SQLException {
        this.readFrom(net8Reader);
    }
    
    @Override
    public void readBuffer(final NetDataSource buffer, final int length) throws OracleException, SQLException {
        // Reads exactly length locator bytes with no extra section, and a length of 0 or less
        // marks the value null.
        if (length > 0)
            buffer.readBytes(super.data, 0, length);
        this.length = length;
        super.isNull = (this.length <= 0);
        this.locator = null;
    }
    
    @Override
    public void readChunked(final ExtendedReader reader) throws OracleException, SQLException {
        // Reads into chunkBuffer and leaves the locator in data untouched; the extra section is
        // parsed only to skip it, in the same order readFrom uses.
        this.chunkLength = reader.readUB4();
        // With no buffer yet, a chunkLength of 0 allocates an empty array.
        if (this.chunkBuffer == null || this.chunkLength > this.chunkBuffer.length) {
            this.chunkBuffer = new byte[this.chunkLength];
        }
        if (this.chunkLength > 0) {
            if (this.hasExtra) {
                reader.readSB8();
                reader.skipByte();
                if (this.chunkSize > 0) {
                    if (this.isCharacterData()) {
                        if (reader.readByte() == 1) {
                            reader.skipUB2();
                        }
                        reader.skipByte();
                    }
                    reader.skipChunked();
                }
            }
            reader.readBytes(this.chunkBuffer, 0, this.chunkLength);
            this.chunkValid = true;
        }
        this.accessor.readTrailer(reader);
    }
    
    @Override
    public void reset() {
    }
    
    /**
     * Serialization order: the null flag, then the locator, then the extra flag, value and length,
     * then the extra bytes. readValue(ValueReader) must read in this same order.
     */
    @Override
    public void writeValue(final DataWriter dataWriter) throws SQLException {
        dataWriter.writeBoolean(super.isNull);
        if (!super.isNull) {
            // When no locator exists yet, one is built from the current bytes.
            if (this.locator == null) {
                this.createLocator();
            }
            this.locator.writeTo(dataWriter);
        }
        // The extra fields are written even for a null value, so readValue can always read them
        // back.
        dataWriter.writeBoolean(this.hasExtra);
        dataWriter.writeLong(this.extraValue);
        dataWriter.writeInt(this.extraLength);
        if (this.extraLength > 0 && this.extraBuffer != null) {
            dataWriter.writeBytes(this.extraBuffer, 0, this.extraLength);
        }
    }
    
    @Override
    public void readValue(final ValueReader valueReader) throws SQLException {
        super.isNull = valueReader.readBoolean();
        // The locator is read straight from the reader here; data and length are not filled, so
        // getBytes and getLength keep their earlier contents.
        if (!super.isNull) {
            (this.locator = new OracleLOBLocator((OracleImplConnection)super.connection.implConnection)).readFrom(valueReader);
        }
        this.hasExtra = valueReader.readBoolean();
        this.extraValue = valueReader.readLong();
        if ((this.extraLength = valueReader.readInt()) > 0) {
            if (this.extraBuffer == null || this.extraBuffer.length < this.extraLength) {
                this.extraBuffer = new byte[this.extraLength];
            }
            valueReader.readBytes(this.extraBuffer, 0, this.extraLength);
        }
    }
    
    /**
     * Builds the locator once from the first length bytes of data, flagged as character data for a
     * CLOB, and reuses it until readFrom or readBuffer clears it.
     */
    public void createLocator() {
        if (this.locator == null) {
            this.locator = new OracleLOBLocator(super.data, this.length, super.type == CLOB, this.cacheFlag, (OracleImplConnection)super.connection.implConnection);
        }
    }
    
    public byte[] getBytes() {
        // Returns the internal buffer, whose capacity can exceed the value; only the first
        // getLength() bytes belong to the value.
        if (super.isNull) {
            return null;
        }
        return super.data;
    }
    
    public int getLength() {
        if (super.isNull) {
            return 0;
        }
        return this.length;
    }
    
    public byte[] getChunk() {
        // Holds meaningful data only after readChunked; chunkValid tells whether it belongs to the
        // current locator.
        return this.chunkBuffer;
    }
    
    public int getChunkLength() {
        return this.chunkLength;
    }
    
    public void setHasExtra(final boolean hasExtra) {
        // Must match what the server sends, because readFrom and readChunked use it to decide
        // whether an extra section comes before the locator.
        this.hasExtra = hasExtra;
    }
}
