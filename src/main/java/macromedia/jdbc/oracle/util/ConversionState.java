package macromedia.jdbc.oracle.util;

/**
 * Decoding state of one character set conversion that runs over several calls: bytes of a
 * character split between two calls are kept until the next call. After each call inputCount
 * holds the bytes consumed and outputCount the characters produced.
 */
public abstract class ConversionState
{
	private static String footprint = "$Revision$";

	/** Bytes consumed by the last decode call, including bytes kept for the next call. */
	protected int inputCount;

	/** Characters produced by the last decode call. */
	protected int outputCount;

	/**
	 * Decodes up to srcLen bytes into at most dstLen characters.
	 * @param lastChunk true on the last call, which must not leave a partial character behind
	 * @return the number of characters produced
	 */
	public abstract int decode(byte[] srcBuf, int srcOff, int srcLen, char[] dstBuf, int dstOff,
		int dstLen, boolean lastChunk) throws OracleException;

	/** Is a byte of a split character waiting for the next call? */
	public abstract boolean hasPendingHighByte();

	/** Drops any partial character that is waiting. */
	public abstract void reset();

	/** The number of bytes the last decode call consumed. */
	public int getBytesConsumed()
	{
		return inputCount;
	}
}
