package macromedia.jdbc.oracle.util;

/**
 * A class that implements a UtilDataConsumer for data with a given block
 * size. It keeps track of how much data has gone into a block and calls
 * hooks at the beginning and end of each block.
 */
public abstract class BlockBufferedConsumer implements UtilDataConsumer
{
    // version ID
    private static String footprint = "$Revision$"; 

    // the downstream handler of the byte stream
    protected UtilDataConsumer downstream;

    // number of bytes in the current block on the downstream stream
    protected int blockFill;

    // number of blocks we have flushed
    protected int blockCount;

    // size of a block
    protected int blockSize;
    
    // Number of flushes pending. Number reset when count reached batchFactor.
    private int pendingFlushes;

    // Target size of the buffer allocated to downstream stream
    private static final int TARGET_SIZE = 20000;

    // Number of blocks written between flushes of the downstream stream
    private int batchFactor;

    /**
     * Create a buffer handler. The sole job of the buffer handler
     * is to buffer sized blocks, keeping track of the number of
     * blocks and the bytes in the current block as data comes
     * in.
     *
     * @param downstream the downstream UtilDataConsumer
     * @param blockSize the size of a block
     */
    public BlockBufferedConsumer(UtilDataConsumer downstream, int blockSize)
    {
        // downstream must be assigned before setBlockSize, which casts it to ProtocolStream and
        // resizes its buffer.
        this.downstream = downstream;
        this.setBlockSize(blockSize);
        this.blockFill = 0;
        this.blockCount = 0;
        this.pendingFlushes = 0;
    }


    /**
     * Create a buffer handler. The sole job of the buffer handler
     * is to buffer sized blocks, keeping track of the number of
     * blocks and the bytes in the current block as data comes
     * in.
     *
     * @param downstream the downstream UtilDataConsumer
     * @param blockSize the size of a block
     * @param batched decides whether several blocks are buffered
     * downstream before a flush
     */
    public BlockBufferedConsumer(UtilDataConsumer downstream, int blockSize, boolean batched)
    {
        this.downstream = downstream;
        this.setBlockSizeBatched(blockSize,batched);
        this.blockFill = 0;
        this.blockCount = 0;
        this.pendingFlushes = 0;
    }

    /**
     * Set the buffer size in the downstream ProtocolStream
     */
    public void setBlockSize(int requestedBlockSize)
    {
        // A non-positive request keeps the current block size. batchFactor is how many whole
        // blocks fit in TARGET_SIZE. For example, a 2048-byte block gives 20000/2048 = 9 and a
        // downstream buffer of 18432 bytes. Blocks of 20000 or more give 1. downstream must be a
        // ProtocolStream.
        if(requestedBlockSize > 0)
            this.blockSize = requestedBlockSize;
        //Calculating the batchFactor and setting the downstream stream to buffer larger blocks
        if(TARGET_SIZE > this.blockSize)
            batchFactor = TARGET_SIZE / this.blockSize;
        else
            batchFactor = 1;

        ((ProtocolStream)downstream).setBufferSize(this.blockSize*batchFactor);
    }


    /**
     * Set the buffer size in the downstream ProtocolStream; several blocks
     * are buffered only when batched is true
     */
    public void setBlockSizeBatched(int requestedBlockSize,boolean batched)
    {
        if(requestedBlockSize > 0)
            this.blockSize = requestedBlockSize;
        //Calculating the batchFactor and setting the downstream stream to buffer larger blocks
		//only when batched is set
		if(batched==true)
		{
			if(TARGET_SIZE > this.blockSize)
				batchFactor = TARGET_SIZE / this.blockSize;
			else
				batchFactor = 1;
		}
		else
			batchFactor = 1;

        ((ProtocolStream)downstream).setBufferSize(this.blockSize*batchFactor);
    }

    /**
     * Return the configured block size.
     *
     * @return the block size
     */
    public int getBlockSize()
    {
        return this.blockSize;
    }

    /**
     * Called internally when a block has started.
     */
    protected void onBlockBegin() throws OracleException { }

    /**
     * Called internally when a block has ended.
     */
    protected void onBlockEnd(boolean withFlush) throws OracleException { }

    /**
     * A private helper method that checks whether a block is
     * complete, and calls onBlockEnd. This is invoked every time a
     * byte is written, before a byte is written.
     */
    private void startBlockIfNeeded() throws OracleException
    {
        // A full block is closed only when the next byte arrives. A block that ends exactly at the
        // end of the data is therefore closed by flush(), with onBlockEnd(true).
        if(this.blockFill == 0)
        {
            this.onBlockBegin();
        }
        else if(this.blockFill == this.blockSize)
        {
            this.onBlockEnd(false);
         
            // The downstream is flushed once every batchFactor completed blocks. With a factor of
            // 9, eight blocks only count up and the ninth flushes.
            if(pendingFlushes < (batchFactor - 1))
                pendingFlushes++;
            else
            {
                this.downstream.flush();
                pendingFlushes = 0; // reset
            }
            
            this.blockCount += 1;
            this.blockFill = 0;

            this.onBlockBegin();
        }
    }

    /**
     * Write a byte to the stream.
     * 
     * @throws OracleException
     */
    @Override
    public void writeByte(byte data) throws OracleException
    {
        this.startBlockIfNeeded();
        this.downstream.writeByte(data);
        this.blockFill += 1;
    }

    /**
     * Write a byte array to the stream.
     * 
     * @throws OracleException
     */
    @Override
    public void writeBytes(byte[] data, int start, int length) throws OracleException
    {
        // A zero or negative length writes nothing and calls no hooks.
        if(length <= 0)
            return;

        int lengthRemaining = length;

        while(lengthRemaining != 0)
        {
            this.startBlockIfNeeded();

            // the number of bytes to write before the next block
            int trans;

            // Writes are split at block boundaries. For example, with a block size of 100, a fill
            // of 70 and 50 bytes to write, 30 bytes go first, the block hooks run, then 20 more.
            if(lengthRemaining <= (this.blockSize - this.blockFill))
            {
                trans = lengthRemaining;
            }
            else
            {
                trans = this.blockSize - this.blockFill;
            }

            // This offsets into data by the bytes already written in earlier passes.
            this.downstream.writeBytes(data, start + (length - lengthRemaining), trans);
            lengthRemaining -= trans;
            this.blockFill += trans;
        }
    }

    /**
     * Return the position within the downstream stream.
     * 
     * @throws OracleException
     */
    @Override
    public int getPosition() throws OracleException
    {
        return this.downstream.getPosition();
    }

    /**
     * Advance position within the downstream stream.
     * 
     * @throws OracleException
     */
    @Override
    public void advance(int amount) throws OracleException
    {
        // Moves only the downstream position; blockFill is not changed.
        this.downstream.advance(amount);
    }

    /**
     * Flush the downstream, and reset to a beginning position.
     * Effectively, we don't care where the current block
     * starts on the other end.
     */
    @Override
    public void flush() throws OracleException
    {
        // onBlockEnd(true) runs only for a partly filled block. The counters reset, so the next
        // write starts a new block with onBlockBegin.
        if(this.blockFill > 0)
        {
            this.onBlockEnd(true);
        }

        this.downstream.flush();

        this.blockCount = 0;
        this.blockFill = 0;
        this.pendingFlushes = 0;
    }

    /**
     * Write the low byte of the value directly to the downstream stream.
     * 
     * @throws OracleException
     */
    protected void writeRawByte(int value) throws OracleException
    {
        // Bypasses block accounting: blockFill is not updated.
        this.downstream.writeByte((byte)value);
    }

    /**
     * Write the low two bytes of the value, high byte first, directly to
     * the downstream stream.
     * 
     * @throws OracleException
     */
    protected void writeShort(int value) throws OracleException
    {
        // High byte first. Like writeRawByte, this does not count toward blockFill.
        this.downstream.writeByte((byte)((value >> 8) & 0xFF));
        this.downstream.writeByte((byte)((value >> 0) & 0xFF));
    }
}
