package macromedia.jdbc.oracle.base;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.sql.SQLException;

import macromedia.jdbc.oracle.util.ConversionContext;
import macromedia.jdbc.oracle.util.ConversionState;
import macromedia.jdbc.oracle.util.LobStorage;
import macromedia.jdbc.oracle.util.OracleException;
import macromedia.jdbc.oracle.util.UtilDataProvider;
import macromedia.jdbc.oracle.util.UtilDebug;

/**
 * Character large object (CLOB) value held in fixed sized blocks of memory.
 * <p>The number of cached blocks is limited (128 by default). When a block
 * slot has to be reused, a modified block is written to a backing store
 * and read back again when it is needed.</p>
 * <p>The block size is specified in KBytes at creation and defaults to 16 KBytes.</p>
 */
public class BlockCachedClob
	extends ClobBase 
{
	private static String footprint="$Revision$";
	//Class with fields for each cache block
	private static class CacheBlock 
	{
	    //The currently cached contents
	    char[] data;
	    //The index of the block held, or -1 if none
	    long blockIndex;
	    //False indicates that the cache copy matches the stored copy
	    boolean dirty;
	   
	    CacheBlock(int size) 
		{
	        data = new char[size];
	        blockIndex = -1;
	    }

	    void reset() 
		{
	        blockIndex = -1;
	        dirty = false;
	    }
	}

	//Used internally to indicate which block is cached
	private long currentIndex;

	
	private CacheBlock[] blocks;
	//The number of blocks cached
	private long blockCount;
	//The maximum number of blocks to cache
	private long maxBlocks;
	//Holds the first characters read by writeFrom before the block is fetched
	private char[] pendingChars;
	//The number of characters in a block
	
	private int blockSize;
	//Number of bits to shift to convert a character offset to the block it falls in
	private long blockShift;

	//For out-of-core storage
	private LobStorage store;
	
	//Used while caching data
	private byte [] byteBuffer;
	//Used to implement Reader/Writer for CLOB
	private Reader activeReader;
	private Writer activeWriter;

	//Keeps track of the available length of data
	long   length;
	//True indicates that modified blocks may be written
	//to the backing store to free their slot.
	boolean evictable;
	//True once a block allocation ran out of memory;
	//the blocks already allocated are then reused.
	boolean memoryLimited;
	private class ClobReader extends Reader 
	{
	    private long position;
	    public ClobReader() 
	    {
	    }
	    @Override
	    public int read(char[] chars, int charOffset, int length) throws IOException 
	    {
	        if (position == -1) 
				throw new IOException(exceptions.createByCode(6009).getMessage());

	        if (position == BlockCachedClob.this.length) 
				return -1;

	        try {
	            int amount = readChars(position, chars, charOffset, length);
	            position += amount;
	            return amount;
	        } catch (SQLException e) {
	            throw new IOException(e.getMessage());
	        }
	    }

	    @Override
	    public void close() throws IOException {
	        position = -1;
	    }
	}

	private class ClobWriter extends Writer 
	{
	    private long position;

	    public ClobWriter() 
	    {
	    }

	    @Override
	    public void write(char[] chars, int charOffset, int length) throws IOException 
	    {
	        if (position == -1) 
	            throw new IOException(exceptions.createByCode(6009).getMessage());
	        int amount = 0;
	        try {
	            amount = writeChars(position, chars, charOffset, length);
	        } catch (SQLException e) {
	            throw new IOException(e.getMessage());
	        }
	        if (amount < 0) {
	            position -= amount;
	            throw new IOException("Not all characters could be written");
	        }
	        position += amount;
	    }

	    @Override
	    public void flush() throws IOException 
	    {
	        if (position == -1) 
				throw new IOException(exceptions.createByCode(6009).getMessage());
	    }

	    @Override
	    public void close() throws IOException 
	    {
	        position = -1;
	    }
	}

	//Number of users of the clob; the storage is released when it reaches zero
	private int openCount = 1;
	
	static final int DEFAULT_MAX_BLOCKS = 128;
	static final int DEFAULT_BLOCK_SIZE = 16;
	static final int DEFAULT_BLOCK_SHIFT = 14;
	
	static final String STORE_NAME = "ddtb";
	static final int INITIAL_CAPACITY = 64;
	static final int KB_SHIFT = 10;
	static final int GROW_STEP = 100;
	public static final int MODE_FREE_ALL           = 0;
	public static final int MODE_FLUSH_AND_RELEASE  = 1;
	public static final int MODE_SYNC               = 2;

	/**
	 * Initialize the new instance to use the default block size and
	 * limit of blocks
	 */
	public BlockCachedClob(BaseExceptions baseExceptions) 
	{
		super(baseExceptions);
		
		initialize(DEFAULT_MAX_BLOCKS, DEFAULT_BLOCK_SIZE);
	}

	/**
	 * Initialize the new instance by splitting the specified buffer
	 * size into a block limit and a block size
	 * @param bufferSize The buffer size
	 */
	public BlockCachedClob(int bufferSize, BaseExceptions baseExceptions) 
	{
		super(baseExceptions);
		
		// Half the buffer size becomes the slot count before it is split into block size and block
		// count; for example 256 gives 128, which is divisible by 64, so the blocks are 64 KBytes
		// and the limit is 2.
		int maxBlocks = bufferSize / 2;
		int blockSize;

		// Is maxBlocks odd?
		if (maxBlocks % 2 != 0) 
		{
			// Can't get any bigger
			blockSize = 1;
		}
		else 
		{
			//Determine how big we can make the block
			int bit = 1;

			// The block size grows while maxBlocks stays divisible by the next power of two,
			// capped at 2^6 KBytes.
			while (bit < 6 && maxBlocks % (1 << (bit + 1)) == 0)
				bit++;

			//Adjust to a power of 2
			blockSize = 1 << bit;
			maxBlocks = maxBlocks / blockSize;
		}
		initialize(maxBlocks, blockSize);
	}

	/**
	 * Initialize the new instance to use the specified block limit
	 * and block size
	 * 
	 */
	public BlockCachedClob(
		int maxBlocks,
		int bufferSize,
		BaseExceptions baseExceptions) 
	{
		super(baseExceptions);

		initialize(maxBlocks, bufferSize);
	}

	/**
	 * Implementation specified by ClobBase. Reads the characters into the
	 * provided buffer.
	 * @param offset long the starting position within clob, starting at 1
	 * @param length int the number of characters to read
	 * @return The number of characters read
	 */
	@Override
	public int read2(char[] buffer, int bufferOffset, long offset, int length)
	    throws SQLException 
	{
		return readChars(offset-1, buffer, bufferOffset, length);
	}

	/**
	 * Implementation specified by ClobBase. Store the provided data in the
	 * character large object starting at <i>position</i>, counted from 1.
	 * @param position long the starting position within clob
	 * @param data The data to write
	 * @return The number of characters written
	 */
	@Override
	public int write2(long position, char[] data, int offset, int length)
	    throws SQLException 
	{
		return writeChars(position-1, data, offset, length);
	}

	/**
	 * Write bytes, with translation to characters.
	 * 
	 * @param offset
	 *            position in clob
	 * @param b
	 *            byte[] the source of the data
	 * @param bOffset
	 *            the offset within the source of the data
	 * @param szLength
	 *            the maximum number of bytes to use
	 * @param context
	 *            encapsulates the conversion state
	 * @param chars
	 *            receives the number of bytes used
	 * @return the number of characters written, negated if not all
	 *            data could be written
	 */
	public int writeBytes(
	    long offset,
	    byte[] b,
	    int bOffset,
	    int szLength,
	    ConversionState context,
	    int[] chars)
	    throws SQLException 
	{
		//Gets set if a block could not be obtained
		boolean error = false;
		
		int amount = 0;
		if (szLength > b.length - bOffset)
			szLength = b.length - bOffset;
		chars[0] = 0;
		if (szLength == 0)
			return 0;

		// Offsets are zero based; shifting by blockShift gives the block number, e.g. offset 40000
		// with 16384-char blocks falls in block 2.
		long block = offset >> (int)blockShift;

		do {
			// blockSize is a power of two, so masking with blockSize-1 gives the position inside
			// the block.
			long index = (offset & (blockSize - 1));
			// determine the maximum number to use
			int length = blockSize - (int)index;
			// Only a block that already holds data below the current length is read back; a block
			// past the end is started without a read.
			CacheBlock cacheBlock = getBlock(block, offset < this.length || index != 0);

			if (cacheBlock == null) 
			{
				error = true; /* Not all data was written */
				break;
			}
			cacheBlock.dirty = true;

			try {
				int lim =
				    context.decode(b, bOffset, szLength, cacheBlock.data, (int)index, length, false);
				offset += lim;
				amount += lim;
				// The converter may consume a different number of bytes than characters produced,
				// so the source is advanced by bytes consumed, not by lim.
				bOffset += (int)context.getBytesConsumed();
				szLength -= context.getBytesConsumed();
				index += lim;
				chars[0] +=context.getBytesConsumed();
			} catch (OracleException e) {
				throw exceptions.translate(e);
			}

			// resolve if a block switch is necessary
			if (szLength != 0) 
			{
				// The block number only moves when the current block was filled; otherwise the
				// loop retries the same block with the remaining bytes.
				if (index == blockSize) 
					block++;
			} 
			else
				break;
		} while (true);

		//Record the new length
		if (offset > this.length)
			this.length = offset;

		// A negative result tells the caller that a dirty block could not be evicted and only
		// abs(amount) characters were stored.
		if (error)
			return -amount;
			
		return amount;
	}

	/**
	 * Implementation specified by ClobBase. Returns the length of the data.
	 */
	@Override
	public long getLength() throws SQLException
	{
		return length;
	}

	/**
	 * Implementation specified by ClobBase.
	 * 
	 */
	@Override
	public boolean isSeekable() {
		//No explicit seeking is used
		return false;
	}

	/**
	 * Decrements the open count and releases the storage once it reaches zero.
	 * @exception java.sql.SQLException.
	 */
	@Override
	public void close() throws SQLException 
	{
		openCount--;
		if (openCount == 0) 
		{
			release(MODE_FLUSH_AND_RELEASE);
		}
	}

	/**
	 * Does this locator support indexOfString?
	 */
	@Override
	public boolean supportsSearch() {
		return true;
	}

	/**
	 * Returns the number of open operations that are using the LOB.
	 */
	public int getOpenCount() {
		return openCount;
	}

	public void open() 
	{
		openCount++;
	}

	/**
	 * Implementation of indexOfString. Positions start at 1.
	 * 
	 */
	@Override
	public long indexOfString(String str, long offset) throws SQLException {
		long end = length;
		long position = offset - 1;
		long chLength= str.length();
		long index = 0;
		long start =position ;
		
		while (index < chLength) {
			
			if (position == end) {
				return -1;
			}
			// On a mismatch the scan restarts one character after the previous candidate start, at
			// the next occurrence of the pattern's first character.
			if (str.charAt((int) index++) != charAt(position++)) {
				//Restart the match at the next occurrence of the first character
				index = 1;
				char first = str.charAt(0);
				position = start + 1;
				do {
					if (position >= end)
						return -1;
				} while (first != charAt(position++));
				// start is the zero-based offset of the candidate match; index 1 means its first
				// character already matched.
				start = position - 1;
			}
		}
		
		// Converted back to a 1-based position for the caller.
		return start+1; 

	}

	/**
	 * Sets up the cache with the given block limit and block size in KBytes.
	 * 
	 */
	public void initialize(int maxBlocks, int blockKBytes) 
	{
		//Basic cache setup
		blocks = null;
		currentIndex =0;
		blockCount = 0;
		//Configuration based on constructor input
		this.maxBlocks = maxBlocks;
		setBlockSize(blockKBytes);
		
		//Set the empty state
		store = null;
		this.length = 0;
		activeReader = null;
		activeWriter = null;
		//Modified blocks may be written to the backing store
		evictable = true;
	}

	public void setEvictable(boolean evictable) {
		this.evictable = evictable;
	}

	/**
	 * Writes the whole buffer at the given offset of the large object value.
	 * 
	 * @see #writeChars
	 */
	public int writeBuffer(long offset, char[] buffer) throws SQLException 
	{
		return writeChars(offset, buffer, 0, buffer.length);
	}

	/**
	 * Write the characters in the provided Reader to the end of the LOB value.
	 * 
	 * @param source
	 *            The Reader acting as a source of data.
	 */
	public void writeFrom(Reader source) throws SQLException 
	{
		// Appending starts at the current end of data. The block holding that offset is loaded
		// only when it already holds data (the end is not at a block start), since it may have
		// been written out to the store.
		long block = length >> (int) blockShift;
		long index = length & (blockSize - 1);
		// Fetch the block holding the end of data
		CacheBlock cacheBlock = getBlock(block, index != 0);
		do 
		{
			if (cacheBlock == null)
				throw new SQLException("Not all characters could be written");
			try {
				int lim = source.read(
					cacheBlock.data,
					(int) index,
					blockSize - (int) index);
				cacheBlock.dirty = true;

				if (lim != -1) 
				{
					this.length += lim;
					// A read that fills the rest of the block moves on to a fresh block starting
					// at index 0.
					if (lim == blockSize - index) 
					{
						block++;
						index = 0;
						cacheBlock = getBlock(block, false);
					} 
					else
						index += lim;
				} 
				else
					break;
			} catch (IOException e) {
				throw exceptions.translate(e);
			}
		} while (true);
	}

	/**
	 * Appends the data provided by the provider to the end of the clob value.
	 * 
	 * @param provider
	 *            The UtilDataProvider acting as the source of the values.
	 * @param context
	 *            Converts the bytes to characters.
	 * @param length
	 *            The number of bytes to read from the provider.
	 * @param byteBuffer
	 *            The buffer to use for convert source data. A null value
	 *            indicates that a temporary buffer should be allocated
	 */
	public void loadFromProvider(
	    UtilDataProvider provider,
	    ConversionContext context,
	    int length,
	    byte[] byteBuffer)
	throws SQLException 
	{
		//First we ensure that the data is in a supported format
		if (!context.isFixedWidth())
			throw exceptions.createWithArgs(6069, new String[] { "transliterator" });

		// Two bytes per buffered character, the same sizing used for the backing store buffer.
		if (byteBuffer == null) 
			byteBuffer = new byte[blockSize * 2 ];

		int remaining = length;
		while (remaining > 0) 
		{
			int lim =
			    (remaining > byteBuffer.length) ? byteBuffer.length : remaining;
			try {
				provider.readBytes(byteBuffer, 0, lim);
			} catch (OracleException e) {
				throw exceptions.translate(e);
			}
			appendBytes(byteBuffer, lim, context);
			remaining -= lim;
		}
	}

	/**
	 * Append the provided characters to the clob
	 */
	public void appendChars(char[] src, int position, int length)
	    throws SQLException 
	{
		writeChars(this.length, src, position, length);
	}

	/**
	 * This method is used to convert and append data from the source buffer to
	 * the end of the clob.
	 */
	private void appendBytes(
	    byte[] source,
	    int sourceSize,
	    ConversionContext context)
	    throws SQLException 
	{
		int bytes = context.maxBytesPerChar();
		// Only fixed-width encodings are accepted, so the byte count divides evenly into
		// characters; leftover bytes of a partial character are dropped.
		int chars = sourceSize / bytes;
		int sourceIndex = 0;
		// Used icw with block index
		long cursor = 0;
		int index = 0;
		int work = 0;

		while (chars > 0) {
			cursor = length;
			long block = cursor >> (int) blockShift;
			index = (int) (cursor & (blockSize - 1));

			// A block that already holds data is loaded, as it may have been written out.
			CacheBlock cacheBlock = getBlock(block, index != 0);
			if (cacheBlock == null)
				throw new SQLException("Not all characters could be written");
			// Each pass fills at most the remainder of the block holding the current end of data.
			work = (blockSize - index);
			if (work >= chars)
				work = chars;

			try {
				context.convert(
					source,
					sourceIndex,
					work * bytes,
					cacheBlock.data,
					index);
			} catch (OracleException e) {
				throw exceptions.translate(e);
			}
			cacheBlock.dirty = true;

			length += work;
			chars -= work;
			sourceIndex += (work * bytes);
		}
	}

	/**
	 * Writes characters at the given offset of the clob.
	 * 
	 * @param offset
	 *            The offset within the Clob where the data is to be written
	 * @param buffer
	 *            The buffer containing the data
	 * @param index
	 *            The offset within the buffer to start copying
	 * @param length
	 *            The number of characters to write
	 * @return The number of characters written
     *    -If negative then an error is indicated and abs(value) is the number of characters written
     *    -If positive then all the provided characaters were written
	 */
	public int writeChars(
	    long offset,
	    char[] buffer,
	    int index,
	    int length)
	    throws SQLException
	{
		// *** Place parameter checks in this method ***

		if (offset < 0)
		{
			throw exceptions.createWithArgs(
			    6069,
			    new String[] { "offset" });
			
		}
		if (buffer == null)
			throw exceptions.createWithArgs(6069, new String[] { "buffer" });
		
		if (index < 0 || index > buffer.length)
			throw exceptions.createWithArgs(6069, new String[] { "bufferOffset" });
		
		
		if (length < 0) {
			throw exceptions.createWithArgs(6069, new String[] { "length" });
			
		}
		// Writes may start at most at the current end; gaps beyond the length are rejected.
		if (offset > this.length) {
			throw exceptions.createWithArgs(6069, new String[] { "offset" });
			
		}
		//trim length to length of source
		if (length > buffer.length - index)
			length = buffer.length - index;
		if (length == 0)
			return 0;
		long block = offset >> (int) blockShift;
		int amount = 0;
		// Populated if block is to switched
		CacheBlock cacheBlock = null;
		//Gets set if a block could not be obtained
		boolean error = false;

		do {
			long spot = (int) (offset & (blockSize - 1));
			//Determine the maximum number to write witch in what may be a short buffer
			int maxLength = blockSize - (int)spot;

			//Determine the maximum number to use
			int truncatedLength =
			    (maxLength > length) ? length : maxLength;
			
			//A cache miss can be avoided if we are writing a full block or if the 
			//write starts at the beginning of a block at or beyond the end of current data.
			boolean load =
			    !(truncatedLength == blockSize || (offset >= this.length && spot == 0));
			
			cacheBlock = getBlock(block, load);
			if (cacheBlock == null)
			{
			    error = true;
			    break;
			}
			cacheBlock.dirty = true;

			System.arraycopy(
				buffer,
				index,
				cacheBlock.data,
				(int)spot,
				truncatedLength);

			length -= truncatedLength;
			offset += truncatedLength;
			amount += truncatedLength;
			// After the first pass spot is 0, since the next block is entered at its start.
			if (length != 0) 
			{
				index += truncatedLength;
				block++;
			} 
			else
				break;
		} while (true);

		//Record the new length
		if (offset > this.length)
			this.length = offset;
		
		if (error)
			return -amount;
			
		return amount;
	}

	/**
	 * Write data from the provided Reader, starting at the indicated offset.
	 * @param offset The offset within the Clob object to begin writing
	 * @param source The Reader that will provide the data
	 * @return The number of characters written
     *    -If negative then an error is indicated and abs(value) is the number of characters written
     *    -If positive then all the characaters read by the reader were written
	 */
	public int writeFrom(long offset, Reader source)
	    throws SQLException 
	{
		// *** Place parameter checks in this method ***

		if (offset < 0)
		{
			throw exceptions.createWithArgs(
			    6069,
			    new String[] { "offset" });
			
		}

		if (offset > length) {
			throw exceptions.createWithArgs(6069, new String[] { "offset" });
			
		}
		long block = offset >> (int) blockShift;
		int amount = 0;
		// Populated if block is to switched
		CacheBlock cacheBlock = null;
		//Gets set if a block could not be obtained
		boolean error = false;

		do {
			int spot = (int) (offset & (blockSize - 1));
			//Determine the maximum number to write in the current block
			int maxLength = blockSize - spot;
			
			//A cache miss can be avoided if the write starts at the beginning of a block at or
			//beyond the end of current data. How much the reader delivers is not known yet, so a
			//block that already holds data is always loaded.
			boolean load =
			    !(offset >= this.length && spot == 0);

			// Reading one or two characters first detects end of data before any block is fetched
			// and marked dirty.
			if (pendingChars == null)
				pendingChars = new char[2];

			int lim;
			try {
				lim = source.read(pendingChars, 0, maxLength < 2 ? maxLength : 2);
			} catch (IOException e) {
				throw exceptions.translate(e);
			}
			if (-1 == lim ) break;
			
			cacheBlock = getBlock(block, load);
			if (cacheBlock == null)
			{
			    error = true;
			    break;
			}

			//Write the first 1 or 2 chars
			cacheBlock.data[spot++] = pendingChars[0];
			if (lim == 2) cacheBlock.data[spot++] = pendingChars[1];
			// The rest of the block is filled directly from the reader until it is full or the
			// reader ends.
			maxLength = maxLength - lim;
			//Record the current position
			offset += lim;
			//Update the running total
			amount+= lim;
			cacheBlock.dirty = true;
			do 
			{
				try {
					lim =	source.read(cacheBlock.data,
						             spot,
						             maxLength);
				} catch (IOException e) {
					throw exceptions.translate(e);
				}
				// End of input inside a block returns here, updating the length, without reaching
				// the error check below.
				if (-1 == lim ) 
				{
					//Record the new length
					if (offset > this.length)
						this.length = offset;
					return amount;
				}
				
				spot += lim;
				maxLength -= lim;
				offset+= lim;
				amount+=lim;
			} while (maxLength > 0);

			block++;
		} while (true);

		//Record the new length
		if (offset > this.length)
			this.length = offset;

		if (error)
			return -amount;
			
		return amount;
	}

	/**
	 * Read the characters starting at offset characters from the beginning of the 
	 * clob for length
	 * characters.
	 * 
	 * @param offset
	 *            The starting position within the clob
	 * @param length
	 *            The number of characters to copy
	 */
	public char[] getChars(long offset, int length)
	    throws SQLException 
	{
		// Reads past the end are shortened to the available characters; an offset beyond the
		// length makes the array size negative.
		if (offset + length > this.length)
			length = (int)(this.length - offset);

		char[] result = new char[length];
		int amount = readChars(offset, result, 0, length);
		
		if (amount != length)
			throw exceptions.createByCode(1016);
		
		return result;
	}
/**
 * Read the characters starting at offset characters from the start of the clob 
 * The data is copied into the provided buffer starting at bufferOffset.
 * @param offset long The offset withing the clob where the data is to be read 
 * @param output char[] The object where the data is to be held
 * @param bufferOffset int The starting position within the buffer
 * @param numChars int the number of character to copy
 * @exception java.sql.SQLException.
 */	
	public int readChars(
	    long offset,
	    char[] output,
	    int bufferOffset,
	    int numChars)
	    throws SQLException 
	{
		if (offset < 0)
			throw exceptions.createWithArgs(6069, new String[] { "offset" });

		if (output == null)
			throw exceptions.createWithArgs(6069, new String[] { "buffer" });

		if (bufferOffset < 0 || bufferOffset > output.length)
			throw exceptions.createWithArgs(6069, new String[] { "bufferOffset" });

		if (numChars <= 0) 
		{
		    if (numChars == 0) 
		        return 0;
			throw exceptions.createWithArgs(6069, new String[] { "length" });		
		}

		if (offset > length)
			throw exceptions.createWithArgs(6069, new String[] { "offset" });

		if (offset + numChars > length)
			numChars = (int)(length - offset);

		if (bufferOffset + numChars > output.length)
			throw exceptions.createWithArgs(6069, new String[] { "bufferOffset" });

		CacheBlock cacheBlock = null;
		long block = offset >> (int) blockShift;
		int amount = 0;
		
		//Return 0 for a Clob with no data
		if (blocks == null || blocks[(int)currentIndex] == null)
		    return 0;
		
		do {
			int index = (int) (offset & (blockSize - 1));
			int maxLength = blockSize - index;

			//Determine the maximum number to use
			int truncatedLength = (maxLength > numChars) ? numChars : maxLength;

			//Use the current block directly if it already holds the requested block
			if(currentIndex == block
			    && blocks[(int)currentIndex].blockIndex == block
			    && ((blocks[(int)currentIndex].data.length - index) >= truncatedLength)) 
			    
			{
			    //We have already loaded the correct block
			    cacheBlock = blocks[(int)currentIndex];
			}
			else
			    cacheBlock = getBlock(block, true);
			
			System.arraycopy(cacheBlock.data, index, output, bufferOffset, truncatedLength);

			numChars -= truncatedLength;
			amount += truncatedLength;

			if (numChars == 0)
				break;

			// Steps by maxLength, not truncatedLength, so every later block is read from its
			// start.
			bufferOffset += maxLength;
			offset += maxLength;
			block++;
		} while (true);

		return amount;
	}

	/**
	 * Return the character at the specified position.
	 */
	private char charAt(long offset) throws SQLException 
	{
		//Identify the block and index within the block
		long block = offset >> (int) blockShift;
		int index = (int) (offset & (blockSize - 1));
		//Fetch the block
		CacheBlock cacheBlock;
		if (currentIndex == block &&  blocks[(int)currentIndex].blockIndex == block)
		    cacheBlock = blocks[(int)currentIndex];
		else
		    cacheBlock = getBlock(block, true);

		//Read and return the character
		return cacheBlock.data[index];
	}

	public Reader getReader() 
	{
		closeReader();
		activeReader = new ClobReader();

		return activeReader;
	}

	public Writer getWriter() 
	{
		closeWriter();

		activeWriter = new ClobWriter();
		return activeWriter;
	}

	/**
	 * Truncates the clob to the given length.
	 */
	@Override
	public void truncate(long length) throws SQLException 
	{
		// The length is set first; the cached blocks past it are reset below and the store is cut
		// to match.
		this.length = length;
		
		closeReader();
		closeWriter();

		//First block that lies entirely beyond the new length
		int discardBlock =
		    (int) ((length + blockSize - 1) >> (int) blockShift);
		//Reset the cached blocks beyond the new length
		for (int i=0; i< blockCount; i++) 
		{
			//entries are null until allocated
		    CacheBlock block = blocks[i];
		    if (block != null && block.blockIndex >= discardBlock) 
		        block.reset();
		   
		}

		//Trim the backing store if one exists; it holds two bytes per character
		if (store != null) 
		{
			try {
				store.truncate(length * 2);
			} catch (OracleException e) {
				throw exceptions.translate(e);
			}
		}
	}

	/**
	 * Discards the data. MODE_SYNC keeps the backing store, other modes
	 * close it. MODE_FREE_ALL also frees the cached blocks.
	 */
	public void release(int op) throws SQLException 
	{
		// Every mode empties the value; only the handling of the store and the blocks differs.
		this.length = 0;

		closeReader();
		closeWriter();

		if (store != null) 
		{
			//Purge the backing store
			if (op == MODE_SYNC ) 
			{
				try {
					store.truncate(0);
				} catch (OracleException e) {
					throw exceptions.translate(e);
				}
			} 
			else 
			{
				//Discard the storage object
				try {
					// Close failures are ignored since the store is being discarded anyway.
					store.close();
				} catch (IOException e) {
				}
				store = null;
			}
		}

		if (op == MODE_FREE_ALL) 
		{
			//The buffers can be freed
			if (blocks != null) 
			{
			    for (int i=0; i< blockCount; i++)
			        blocks[i] = null;
		
				blockCount = 0;
				memoryLimited = false;
			}

			byteBuffer = null;
		} 
		
		else 
		{
			//Mark as free
			for (int i=0; i < blockCount; i++) 
			{
				CacheBlock block = blocks[i];
				if (block != null)
					block.reset();
			}
		}
	}

	private void setBlockSize(int blockKB) 
	{
		if (blockKB != DEFAULT_BLOCK_SIZE) 
		{
			int i;
			// Finds the position of the highest set bit; e.g. 32 KBytes gives shift 5+10 = 15,
			// which is 32768 characters.
			for (i = 1; i < 54; i++) 
			{
				if (blockKB >> i == 0) 
				{
					blockShift = i - 1 + KB_SHIFT;
					break;
				}
			}
			if (i == 54) 
			{
				UtilDebug.trace(
				    "Invalid block size specified.  Block size is in KBytes and must be a power of 2",
				    false);
				blockShift = DEFAULT_BLOCK_SHIFT;
			}
			blockSize = 1 << (int) blockShift;
			// Only traces; a size that is not a power of two is rounded down to the highest power
			// of two.
			UtilDebug.trace(
			    "Blocksize should be a power of two",
			    blockSize == blockKB * 1024);
		}
		else 
		{
		    blockSize = 16384;
			blockShift = DEFAULT_BLOCK_SHIFT;
		}
	}

	/**
	 * Access the specified block.
	 */
	private CacheBlock getBlock(long index, boolean load) throws SQLException 
	{
	    long position;
	    //Memory ran out before: reuse the blocks already allocated
	    if (memoryLimited) 
	    {
	        if (blockCount == 0) throw new OutOfMemoryError();
	        // Once memory is limited, blocks map onto the slots already allocated by index modulo
	        // their count.
	        position = index % blockCount;	
		}
	    
		else 
		{
		    //Determine if the index is too big for array
            if (index < maxBlocks ) 
				position = index; 
			else            
				position = index % maxBlocks;

			// Instantiate or resize if necessary.
			if (blocks == null || position >= blocks.length) 
			{
				//Expand the array
				CacheBlock[] newBlocks =
				    new CacheBlock[(int) Math.min(position + GROW_STEP, maxBlocks)];
				if (blocks != null)
					for (int i = 0; i < blocks.length; i++)
						newBlocks[i] = blocks[i];

				//Define the expanded array
				blocks = newBlocks;
			}
		}
	
		if (blocks == null)
			throw new OutOfMemoryError();
	
		CacheBlock cacheBlock  = blocks[(int)position];
		//Determine if a block needs to be allocated
		if (blocks[(int)position] == null) 
		{
			try {
				blocks[(int)position] = new CacheBlock(blockSize);
				++blockCount;
			} catch (OutOfMemoryError e) 
			{
				//Switch mode to limit the amount of memory used
				memoryLimited = true;
				//The below should not occur
				if (blockCount == 0)
					throw new OutOfMemoryError();

				// The slot that failed to allocate stays null; the block maps onto an allocated
				// slot instead.
				position = index % blockCount;
			}
		}
	
		cacheBlock = blocks[(int)position];
		// Switch the block unless it is current
		if (cacheBlock.blockIndex != index) 
		{
			//write out data if modified and allowed
			if (cacheBlock.dirty) 
			{
				//Is it OK to flush the current cache data
				if (!evictable)
					return null;
				// Write the data to the backing store
				try {
					flushBlock(cacheBlock);
				} catch (OracleException e) {
					throw exceptions.translate(e);
				}
			}

			cacheBlock.blockIndex = index;
			// dirty is cleared after the old contents were flushed, so the slot now holds the new
			// block.
			cacheBlock.dirty = false;

			//Read the block if requested
			if (load) 
			{
				try {
					loadBlock(cacheBlock);
				} catch (OracleException e) {
					throw exceptions.translate(e);
				}
				cacheBlock.dirty = false;
			}
		}
	
		// Remembers the slot used, which readChars and charAt check to skip getBlock.
		currentIndex = position;
		return blocks[(int)position];
	}

	/**
	 * Return the object that stores the cache data.
	 */
	private LobStorage getStore() throws OracleException {
		if (store == null) 
		{
			store = new LobStorage();
			store.open(STORE_NAME);
		}
		return store;
	}

	/**
	 * Write the specified block to the backing store
	 */
	private void flushBlock(CacheBlock cacheBlock)
	    throws OracleException 
	{
		if (byteBuffer == null)
		    byteBuffer = new byte[blockSize * 2];

		int size = blockSize;
		char[] data = cacheBlock.data;
		int index = 0;
		int bindex = 0;;

		while (size-- > 0) 
		{
			char ch = data[index];
			// Each char is stored as two bytes, high byte first, so the store holds two bytes per
			// character.
			byteBuffer[bindex++] = (byte) (ch >> 8);
			byteBuffer[bindex++] = (byte) ch;
			index++;
		}

		getStore();
		// Byte offset in the store is the character offset times two; e.g. block 3 with shift 14
		// starts at byte 98304.
		long offset = (cacheBlock.blockIndex<<(int)blockShift) * 2;
		store.write(offset, byteBuffer);
	}

	/**
	 * Read the specified block from the backing store
	 */
	private void loadBlock(CacheBlock cacheBlock)
	    throws OracleException
	{
	    if (byteBuffer == null)
		    byteBuffer = new byte[blockSize * 2];
	    //Ensure that there is a store
		getStore();
		//Read the data
		long offset = (cacheBlock.blockIndex<<(int)blockShift) * 2;
		store.read(offset, byteBuffer);
		//Copy the bytes as chars
		int size = blockSize;
		char[] data  = cacheBlock.data;
		int index, bindex;
		index = bindex = 0;
		while (size-- > 0)
			data[index++] =
				(char)(((byteBuffer[bindex++] & 0xFF) << 8) | (byteBuffer[bindex++] & 0xFF));
	}

	/**
	 * Closes the active reader if it is open
	 */
	private void closeReader() 
	{
		if (activeReader != null)
			try {
				activeReader.close();
				// The reference is cleared only if close succeeds; a failed close leaves it set.
				activeReader = null;
			} catch (IOException e) {

			}
	}

	private void closeWriter() 
	{
		if (activeWriter != null)
			try {
				activeWriter.close();
				activeWriter = null;
			} catch (IOException e) {
			}
	}
}
