/*
 * Holds one column's values for several rows, with one slot per row index, and keeps the data as
 * bytes. Each slot moves through states. In the raw state it borrows a slice of a caller's array.
 * In the buffer state that data has been copied into a ByteBuilder by flushToBuffer or
 * appendBytes. After decodeString, the string state reads through the readers, fileStreams and
 * randomFiles that openFile sets up. Every getter dispatches on the slot's state, and the typed
 * getters hand the bytes to BinaryConverter. reset returns a slot to the raw state, and any char
 * input is rejected.
 */
package macromedia.jdbc.oracle.base;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.SQLException;

/**
 *  CsvColumnBinary is a binary implementation of the BaseCsvColumn class.
 */	
class CsvColumnBinary extends BaseCsvColumn{
	private static String footprint="$Revision$";

	// raw byte array	
	private byte[][] rawBytes;

	// byte buffer array
	private ByteBuilder[] buffers;

	// char buffer array
	private char[] charBuffers;

	// binary mode restored on reset
	private boolean defaultBinary;

	/**
	 *	Constructor;  Create a new CSV Column. 
	 *
	 */
	CsvColumnBinary(String name, BaseConnection connection, int size, boolean binaryMode) {

		this.name = name;
		this.connection = connection;
		this.binaryMode = binaryMode;
		// Records the mode given here so that reset can restore binaryMode after decodeString has
		// switched it off.
		defaultBinary = binaryMode;

		// Every index passed to the other methods must be below this size, because each per-row
		// array has exactly size slots.
		init( size );
	}

	/**
	 *	Constructor. 
	 *
	 */
	CsvColumnBinary( ) {

		// Sets up a single slot, so only index 0 is valid for this instance.
		init( 1 );
	}

	/**
	 * Get the raw byte array.
	 */
	@Override
	Object getRawBytes( int index ) {

		// In the raw state this is the array handed to setBytes, and the value is only the slice
		// at offsets[index] for lengths[index] bytes. It becomes null once flushToBuffer has
		// copied the slice.
		return ( rawBytes[index] );
	}

	/**
	 * Clear the raw bytes.
	 */
	@Override
	void clearRawBytes( int index ) {

		rawBytes[index] = null;
	}

	/**
	 * Get the buffer array.
	 */
	@Override
	Object getBuffer( int index ) {

		return ( buffers[index] );
	}

	/**
	 * Clear the buffer.
	 */
	@Override
	void clearBuffer( int index ) {

		buffers[index] = null;
	}

	/**
	 * Close the buffer.
	 */
	@Override
	void closeBuffer( int index ) {

		// Assumes the slot already has a buffer; a slot that never reached the buffer state has
		// none, and the call then throws NullPointerException.
		buffers[index].close();
	}

	/**
	 * Initialize the row column.
	 */
	@Override
	void init(int size) {

		// Replaces every per-row array, which drops any earlier state. Flags start false, offsets
		// and lengths start at zero, and all references start null.
		this.size = size;
		states = new int[size];
		closed = new boolean[size];
		strings = new String[size];
		randomFiles = new RandomAccessFile[size];
		fileDescriptors = new FileDescriptor[size];
		fileStreams = new FileInputStream[size];
		readers = new BufferedReader[size];
		offsets = new int[size];
		lengths = new int[size];
		
		// Only the outer array is created here; setBytes points each row at a caller's array.
		rawBytes = new byte[size][];
		buffers = new ByteBuilder[size];
		
		positions = new long[size];
	}

	/**
	 * Reset the row for a new row insertion.
	 */
	@Override
	void reset(int index) {

		// binaryMode is one field for the whole column, so resetting any single index restores the
		// mode for every slot.
		binaryMode = defaultBinary;
		states[index] = STATE_RAW;

		// The existing buffer is emptied and kept, so its capacity is reused by the next value in
		// this slot.
		if (buffers[index] != null)
		    buffers[index].clear();

		rawBytes[index] = null;
		offsets[index] = 0;
		lengths[index] = 0;
		closed[index] = false;

		// A stored string means the slot reached the string state, so closeFile must release what
		// openFile opened before the reference is dropped.
		if (strings[index] != null) {
			closeFile(index);
			strings[index] = null;
		}
	}

	/**
	 * Flush the raw bytes to the buffer.
	 */
	@Override
	void flushToBuffer(int index) throws SQLException {

		// A closed slot accepts no more data, and writes to it are ignored without error.
		if (closed[index] == true)
		    return;

		// Only a raw slot moves, so a second call on a slot already in the buffer or string state
		// changes nothing.
		if (states[index] == STATE_RAW) {
			// A new buffer is sized to the pending slice; a buffer kept by reset is reused as it
			// is.
			if (buffers[index] == null)
				buffers[index] = new ByteBuilder(lengths[index]);
		
			// Copying the slice ends the reliance on the caller's array, which is why the raw
			// fields are cleared right after.
			buffers[index].append(rawBytes[index], offsets[index], lengths[index]);
			states[index] = STATE_BUFFER;
			rawBytes[index] = null;
			offsets[index] = 0;
			lengths[index] = 0;
		}
	}


	@Override
	void setChars( int index, char[] array, int offset, 
									 int length ) throws SQLException {

		// Binary columns take data only as bytes, so char input always fails with an SQLException.
		throw new SQLException("This method should not be called by an " + 
							   "instance of BaseCsvColumnBinary.");
	}

	/**
	 * Add to the buffer.
	 */
	@Override
	void appendBytes(int index, byte[] array, int offset, int length) throws SQLException {

		if (closed[index] == true)
		    return;

		// Flushing first puts any raw slice into the buffer ahead of the new bytes. For example, 4
		// raw bytes followed by 3 appended bytes give a 7-byte buffer in that order.
		flushToBuffer(index);
		buffers[index].append(array, offset, length);
	}


	@Override
	void appendChars(	int index, char[] array, int offset, 
										int length ) throws SQLException {

		throw new SQLException("This method should not be called by an " + 
							   "instance of BaseCsvColumnBinary.");
	}

	/**
	 * Set the raw bytes.
	 */
	@Override
	void setBytes(int index, byte[] array, int offset, int length) throws SQLException {
		// The first chunk of a fresh slot is kept by reference with no copy, and any later chunk
		// is copied through appendBytes. A zero-length first chunk leaves lengths at 0, so the
		// next chunk replaces it rather than appending to it.
		if (states[index] == STATE_RAW && lengths[index] == 0) {
			rawBytes[index] = array;
			offsets[index] = offset;
			lengths[index] = length;
		}
		else {
			appendBytes(index, array, offset, length);
		}
	}

	/**
	 * Decode the string.
	 */
	@Override
	void decodeString(int index, int offset, int length) throws SQLException {
		// offset is counted from the start of the value. In the raw state it is added to
		// offsets[index]; in the buffer state it is used directly, because the buffer starts at 0.
		if (states[index] == STATE_RAW) {
			try {
				strings[index] = new String(rawBytes[index], offsets[index] + offset, length, encoding);
			}
			catch (UnsupportedEncodingException exception) {
				throw connection.getExceptions().translate(exception);
			}
		}
		else {
			try {
				strings[index] = new String(buffers[index].getBytes(), offset, length, encoding);
			}
			catch (UnsupportedEncodingException exception) {
				throw connection.getExceptions().translate(exception);
			}
		}
		states[index] = STATE_STRING;
		// When the encoding differs from the default encoding, ignoring case, binary mode is
		// turned off for the whole column until the next reset.
		if (!defaultEncoding.equalsIgnoreCase(encoding)) {
			binaryMode = false;
		}
	}

	/**
	 * Truncate array buffer.
	 */
	@Override
	void truncate(int index, int length) {
		// Removes length bytes from the end of the value without bounds checks. For example, a raw
		// length of 10 truncated by 3 leaves 7; the trailing bytes stay in the array but fall
		// outside the value.
		if (states[index] == STATE_RAW) {
			lengths[index] -= length;
		}
		else {
			buffers[index].setLength(buffers[index].getLength() - length);
		}
	}


	/**
	 * Get the character array.
	 */
	@Override
	long getChars(int index, long position, char[] array, int offset, int length) throws SQLException {
		// A null array asks for the total length, and otherwise the chars are copied from position
		// onward. The return value is the count actually delivered.
		if (closed[index]) {
			throw connection.getExceptions().createByCode(6156);
		}
		// A slot in the string state reads through a reader that is opened on first access.
		if (states[index] == STATE_STRING && readers[index] == null) {
			openFile(index);
		}
		if (array == null) {
			// In the raw and buffer states the length reported is the stored byte count.
			if (states[index] == STATE_RAW) {
				return lengths[index];
			}
			else if (states[index] == STATE_BUFFER) {
				return buffers[index].getLength();
			}
			else {
				// The external file is read whole from its start and closed again.
				closeFile(index);
				long count = getString(index).length();
				// Closing again after the full read means the next access opens the reader afresh.
				closeFile(index);
				return count;
			}
		}
		else {
			if (states[index] == STATE_RAW) {
				// The final range check and the clip use the decoded char count that the copy
				// indexes into. The length is clipped so that position plus length stays within the
				// value: for example, a length of 10 at position 6 of 8 chars becomes 2.
				if (position > lengths[index]) {
					// This byte-count check rejects a position past the raw length before the
					// whole value is decoded.
					throw connection.getExceptions().createByCode(6157);
				}
				char[] c;
				try {
					// The whole value is decoded on each call, whatever part of it is requested.
					c = new String(rawBytes[index], offsets[index], lengths[index], encoding).toCharArray();
				}
				catch (UnsupportedEncodingException exception) {
					throw connection.getExceptions().translate(exception);
				}
				if (position > c.length) {
					throw connection.getExceptions().createByCode(6157);
				}
				if (length > c.length - position) {
					length = c.length - (int)position;
				}
				System.arraycopy(c, (int)position, array, offset, length);
			}
			else if (states[index] == STATE_BUFFER) {
				if (position > buffers[index].getLength()) {
					throw connection.getExceptions().createByCode(6157);
				}
				char[] c;
				try {
					// Decodes the buffer from 0 to its logical length, because the backing array
					// may hold more bytes than that.
					c = new String(buffers[index].getBytes(), 0, buffers[index].getLength(), encoding).toCharArray();
				}
				catch (UnsupportedEncodingException exception) {
					throw connection.getExceptions().translate(exception);
				}
				if (position > c.length) {
					throw connection.getExceptions().createByCode(6157);
				}
				if (length > c.length - position) {
					length = c.length - (int)position;
				}
				System.arraycopy(c, (int)position, array, offset, length);
			}
			else if (positions[index] == position) {
				try {
					length = readers[index].read(array, offset, length);
				}
				catch (IOException exception) {
					throw new SQLException(exception.getMessage());
				}
				if (length == -1) {
					length = 0;
				}
				else {
					positions[index] += length;
				}
			}
			else {
				// Any other position rereads the whole value through getString and copies the
				// requested range, with the same clip as in the raw and buffer states.
				closeFile(index);
				char[] c = getString(index).toCharArray();
				closeFile(index);
				if (position > c.length) {
					throw connection.getExceptions().createByCode(6157);
				}
				if (length > c.length - position) {
					length = c.length - (int)position;
				}
				System.arraycopy(c, (int)position, array, offset, length);
			}
		}
		// The result may be smaller than the length requested, because of the clip or a short
		// read.
		return length;
	}

	/**
	 * Read bytes decoded from hex digits.
	 */
	@Override
	long readBytes(int index, long position, byte[] array, int offset, int length) throws SQLException {
		// Treats the stored bytes as hex digits, with two digits per output byte; a prefix that
		// hasHexPrefix finds counts as one byte's worth and is skipped.
		if (closed[index]) {
			throw connection.getExceptions().createByCode(6156);
		}
		if (states[index] == STATE_STRING && fileStreams[index] == null) {
			openFile(index);
		}
		if (array == null) {
			if (states[index] == STATE_RAW) {
				boolean prefixed = BinaryConverter.hasHexPrefix(rawBytes[index], offsets[index], lengths[index]);
				// For example, 10 digit bytes with a prefix give 10 / 2 - 1 = 4 bytes. An odd
				// digit count loses its last digit through integer division.
				return lengths[index] / 2 - (prefixed ? 1 : 0);
			}
			else if (states[index] == STATE_BUFFER) {
				boolean prefixed = BinaryConverter.hasHexPrefix(buffers[index].getBytes(), 0, buffers[index].getLength());
				return buffers[index].getLength() / 2 - (prefixed ? 1 : 0);
			}
			else {
				try {
					// In the string state the length is the file's byte count, with no hex
					// decoding.
					return randomFiles[index].length();
				}
				catch (IOException exception) {
					throw connection.getExceptions().translate(exception);
				}
			}
		}
		if (states[index] == STATE_RAW) {
			boolean prefixed = BinaryConverter.hasHexPrefix(rawBytes[index], offsets[index], lengths[index]);
			int count = lengths[index] / 2 - (prefixed ? 1 : 0);
			if (position > count) {
				throw connection.getExceptions().createByCode(6157);
			}
			if (length > count - position) {
				length = count - (int)position;
			}
			// The source offset skips two digits per byte before position, plus two for a prefix.
			// For example, position 3 with a prefix starts at offsets[index] + 8 and reads length
			// * 2 digits.
			BinaryConverter.hexToBytes(rawBytes[index], offsets[index] + ((int)position * 2 + (prefixed ? 2 : 0)), length * 2, array, offset);
		}
		else if (states[index] == STATE_BUFFER) {
			boolean prefixed = BinaryConverter.hasHexPrefix(buffers[index].getBytes(), 0, buffers[index].getLength());
			int count = buffers[index].getLength() / 2 - (prefixed ? 1 : 0);
			if (position > count) {
				throw connection.getExceptions().createByCode(6157);
			}
			if (length > count - position) {
				length = count - (int)position;
			}
			// The same arithmetic as in the raw state, except that the buffer starts at 0, so no
			// slot offset is added.
			BinaryConverter.hexToBytes(buffers[index].getBytes(), (int)position * 2 + (prefixed ? 2 : 0), length * 2, array, offset);
		}
		else {
			try {
				long l = randomFiles[index].length();
				// In the string state the file bytes are returned as they are, and both position
				// and length are limited by the file's length.
				if (position > l) {
					throw connection.getExceptions().createByCode(6157);
				}
				if (length > l - position) {
					length = (int)(l - position);
				}
				// The seek happens only when the file pointer is not already at position, so
				// sequential reads skip it; the bytes are then read through fileStreams.
				if (randomFiles[index].getFilePointer() == position) {
					length = fileStreams[index].read(array, offset, length);
				}
				else {
					randomFiles[index].seek(position);
					length = fileStreams[index].read(array, offset, length);
				}
			}
			catch (IOException exception) {
				throw connection.getExceptions().translate(exception);
			}
		}
		return length;
	}

	/**
	 * Copy subarray.
	 */
	@Override
	long copyBytes(int index, long position, byte[] array, int offset, int length) throws SQLException {
		// Works like readBytes, but bytes are copied as they are, with no hex decoding, so a null
		// array gives the plain byte count.
		if (closed[index]) {
			throw connection.getExceptions().createByCode(6156);
		}
		if (states[index] == STATE_STRING && fileStreams[index] == null) {
			openFile(index);
		}
		if (array == null) {
			if (states[index] == STATE_RAW) {
				return lengths[index];
			}
			else if (states[index] == STATE_BUFFER) {
				return buffers[index].getLength();
			}
			else {
				try {
					return randomFiles[index].length();
				}
				catch (IOException exception) {
					throw connection.getExceptions().translate(exception);
				}
			}
		}
		if (states[index] == STATE_RAW) {
			if (position > lengths[index]) {
				throw connection.getExceptions().createByCode(6157);
			}
			if (length > lengths[index] - position) {
				length = lengths[index] - (int)position;
			}
			// The raw slice starts at offsets[index] in the borrowed array. For example, offset 5
			// and position 2 copy from array index 7.
			System.arraycopy(rawBytes[index], (int)position + offsets[index], array, offset, length);
		}
		else if (states[index] == STATE_BUFFER) {
			if (position > buffers[index].getLength()) {
				throw connection.getExceptions().createByCode(6157);
			}
			if (length > buffers[index].getLength() - position) {
				length = buffers[index].getLength() - (int)position;
			}
			// The buffer holds only this value from index 0, so position is used directly.
			System.arraycopy(buffers[index].getBytes(), (int)position, array, offset, length);
		}
		else {
			try {
				long l = randomFiles[index].length();
				if (position > l) {
					throw connection.getExceptions().createByCode(6157);
				}
				if (length > l - position) {
					length = (int)(l - position);
				}
				// As in readBytes, the file is repositioned only when its pointer is not already
				// at position.
				if (randomFiles[index].getFilePointer() == position) {
					length = fileStreams[index].read(array, offset, length);
				}
				else {
					randomFiles[index].seek(position);
					length = fileStreams[index].read(array, offset, length);
				}
			}
			catch (IOException exception) {
				throw connection.getExceptions().translate(exception);
			}
		}
		return length;
	}

	/**
	 * Get the string.
	 */
	@Override
	String getString(int index) throws SQLException {
		if (closed[index]) {
			throw connection.getExceptions().createByCode(6156);
		}
		if (states[index] == STATE_STRING && readers[index] == null) {
			openFile(index);
		}
		// Raw and buffer values are decoded with the column encoding into a new String on every
		// call.
		if (states[index] == STATE_RAW) {
			try {
				return new String(rawBytes[index], offsets[index], lengths[index], encoding);
			}
			catch (UnsupportedEncodingException exception) {
				throw connection.getExceptions().translate(exception);
			}
		}
		else if (states[index] == STATE_BUFFER) {
			try {
				return new String(buffers[index].getBytes(), 0, buffers[index].getLength(), encoding);
			}
			catch (UnsupportedEncodingException exception) {
				throw connection.getExceptions().translate(exception);
			}
		}
		else {
			// In the string state the reader is drained in chunks of 1024 chars until read returns
			// -1, and all the chunks are joined.
			StringBuilder b = new StringBuilder();
			char[] c = new char[1024];
			int length;
			boolean done = false;
			while (!done) {
				try {
					length = readers[index].read(c, 0, c.length);
				}
				catch (IOException exception) {
					throw connection.exceptions.translate(exception);
				}
				if (length == -1) {
					done = true;
				}
				else {
					b.append(c, 0, length);
				}
			}
			return b.toString();
		}
	}

	 /**
	 * Get the BigDecimal.
	 */
	@Override
	BigDecimal getBigDecimal(int index) throws SQLException {
		if (closed[index]) {
			throw connection.getExceptions().createByCode(6156);
		}
		// A raw slice is converted from its own offset and length; any other state converts the
		// buffer from 0 to its logical length. Every typed getter below follows this same pattern.
		if (states[index] == STATE_RAW) {
			return BinaryConverter.toBigDecimal(rawBytes[index], offsets[index], lengths[index]);
		}
		return BinaryConverter.toBigDecimal(buffers[index].getBytes(), 0, buffers[index].getLength());
	}

	/**
	 * Get the double.
	 */
	@Override
	double getDouble(int index) throws SQLException {
		if (closed[index]) {
			throw connection.getExceptions().createByCode(6156);
		}
		if (states[index] == STATE_RAW) {
			return BinaryConverter.toDouble(rawBytes[index], offsets[index], lengths[index]);
		}
		return BinaryConverter.toDouble(buffers[index].getBytes(), 0, buffers[index].getLength());
	}

	/**
	 * Get the float.
	 */
	@Override
	float getFloat(int index) throws SQLException {
		if (closed[index]) {
			throw connection.getExceptions().createByCode(6156);
		}
		if (states[index] == STATE_RAW) {
			return BinaryConverter.toFloat(rawBytes[index], offsets[index], lengths[index]);
		}
		return BinaryConverter.toFloat(buffers[index].getBytes(), 0, buffers[index].getLength());
	}

	/**
	 * Get the long.
	 */
	@Override
	long getLongValue(int index) throws SQLException {
		if (closed[index]) {
			throw connection.getExceptions().createByCode(6156);
		}
		if (states[index] == STATE_RAW) {
			return BinaryConverter.toLong(rawBytes[index], offsets[index], lengths[index]);
		}
		return BinaryConverter.toLong(buffers[index].getBytes(), 0, buffers[index].getLength());
	}

	/**
	 * Get the raw long.
	 */
	@Override
	long getLongRaw(int index) throws SQLException {
		if (closed[index]) {
			throw connection.getExceptions().createByCode(6156);
		}
		if (states[index] == STATE_RAW) {
			return BinaryConverter.toLongRaw(rawBytes[index], offsets[index], lengths[index]);
		}
		return BinaryConverter.toLongRaw(buffers[index].getBytes(), 0, buffers[index].getLength());
	}

	/**
	 * Get the int.
	 */
	@Override
	int getIntValue(int index) throws SQLException {
		if (closed[index]) {
			throw connection.getExceptions().createByCode(6156);
		}
		if (states[index] == STATE_RAW) {
			return BinaryConverter.toInt(rawBytes[index], offsets[index], lengths[index]);
		}
		return BinaryConverter.toInt(buffers[index].getBytes(), 0, buffers[index].getLength());
	}

	/**
	 * Get the raw int.
	 */
	@Override
	int getIntRaw(int index) throws SQLException {
		if (closed[index]) {
			throw connection.getExceptions().createByCode(6156);
		}
		if (states[index] == STATE_RAW) {
			return BinaryConverter.toIntRaw(rawBytes[index], offsets[index], lengths[index]);
		}
		return BinaryConverter.toIntRaw(buffers[index].getBytes(), 0, buffers[index].getLength());
	}

	/**
	 * Get the short.
	 */
	@Override
	short getShortValue(int index) throws SQLException {
		if (closed[index]) {
			throw connection.getExceptions().createByCode(6156);
		}
		if (states[index] == STATE_RAW) {
			return BinaryConverter.toShort(rawBytes[index], offsets[index], lengths[index]);
		}
		return BinaryConverter.toShort(buffers[index].getBytes(), 0, buffers[index].getLength());
	}

	/**
	 * Get the raw short.
	 */
	@Override
	short getShortRaw(int index) throws SQLException {
		if (closed[index]) {
			throw connection.getExceptions().createByCode(6156);
		}
		if (states[index] == STATE_RAW) {
			return BinaryConverter.toShortRaw(rawBytes[index], offsets[index], lengths[index]);
		}
		return BinaryConverter.toShortRaw(buffers[index].getBytes(), 0, buffers[index].getLength());
	}

	/**
	 * Get the signed byte.
	 */
	@Override
	byte getSignedByte(int index) throws SQLException {
		if (closed[index]) {
			throw connection.getExceptions().createByCode(6156);
		}
		if (states[index] == STATE_RAW) {
			return BinaryConverter.toSignedByte(rawBytes[index], offsets[index], lengths[index]);
		}
		return BinaryConverter.toSignedByte(buffers[index].getBytes(), 0, buffers[index].getLength());
	}

	/**
	 * Get the byte.
	 */
	@Override
	byte getByteValue(int index) throws SQLException {
		// Delegates to getByte, so both methods return the same conversion and the same
		// closed-slot error.
		return getByte(index);
	}

	/**
	 * Get the boolean.
	 */
	@Override
	boolean getBoolean(int index) throws SQLException {
		if (closed[index]) {
			throw connection.getExceptions().createByCode(6156);
		}
		if (states[index] == STATE_RAW) {
			// Any nonzero byte value from toByte reads as true.
			return BinaryConverter.toByte(rawBytes[index], offsets[index], lengths[index]) != 0;
		}
		return BinaryConverter.toByte(buffers[index].getBytes(), 0, buffers[index].getLength()) != 0;
	}

	/**
	 * Get the date/time value.
	 */
	@Override
	DateTimeValue getDecoded(int index) throws SQLException {
		if (closed[index]) {
			throw connection.getExceptions().createByCode(6156);
		}
		if (states[index] == STATE_RAW) {
			return BinaryConverter.toDateTime(rawBytes[index], offsets[index], lengths[index]);
		}
		return BinaryConverter.toDateTime(buffers[index].getBytes(), 0, buffers[index].getLength());
	}

	/**
	 * Get the byte.
	 */
	@Override
	byte getByte(int index) throws SQLException {
		if (closed[index]) {
			throw connection.getExceptions().createByCode(6156);
		}
		if (states[index] == STATE_RAW) {
			return BinaryConverter.toByte(rawBytes[index], offsets[index], lengths[index]);
		}
		return BinaryConverter.toByte(buffers[index].getBytes(), 0, buffers[index].getLength());
	}

	/**
	 * Get the character.
	 */
	@Override
	char getChar(int index) throws SQLException {
		if (closed[index]) {
			throw connection.getExceptions().createByCode(6156);
		}
		if (states[index] == STATE_RAW) {
			// Takes only the first stored byte and casts it to char without using the encoding.
			// Because the byte is sign-extended, a byte of -1 becomes the char U+FFFF.
			return (char)rawBytes[index][offsets[index]];
		}
		// In the buffer state the first byte of the backing array is read, whatever the buffer's
		// length is.
		return (char)buffers[index].getBytes()[0];
	}
}
