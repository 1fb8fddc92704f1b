package macromedia.jdbc.oracle.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Character set converter: encodes strings into and decodes bytes from one character set, named
 * by its Oracle name (AL32UTF8, WE8MSWIN1252, ...), its Oracle id (871, ...) or by its Java name.
 */
public class ConversionContext
{
	private static String footprint = "$Revision$";

	public static final String EMPTY_STRING = "";

	/**
	 * Strict mode: a partial or unmappable character is an error. Off (compatible mode) by
	 * default, where decoders replace or drop it.
	 */
	public static boolean strictConversion = false;

	/** Oracle character set names and the Java character sets they stand for. */
	private static final Map<String, String> ORACLE_NAMES = new HashMap<String, String>();
	static
	{
		String[] pairs = {
			"US7ASCII", "US-ASCII", "UTF8", "UTF-8", "AL32UTF8", "UTF-8",
			"AL16UTF16", "UTF-16BE", "AL16UTF16LE", "UTF-16LE",
			"WE8ISO8859P1", "ISO-8859-1", "WE8ISO8859P15", "ISO-8859-15",
			"EE8ISO8859P2", "ISO-8859-2", "CL8ISO8859P5", "ISO-8859-5",
			"EE8MSWIN1250", "windows-1250", "CL8MSWIN1251", "windows-1251",
			"WE8MSWIN1252", "windows-1252", "EL8MSWIN1253", "windows-1253",
			"TR8MSWIN1254", "windows-1254", "IW8MSWIN1255", "windows-1255",
			"AR8MSWIN1256", "windows-1256", "BLT8MSWIN1257", "windows-1257",
			"VN8MSWIN1258", "windows-1258", "JA16EUC", "EUC-JP", "JA16SJIS", "Shift_JIS",
			"ZHT16BIG5", "Big5", "KO16KSC5601", "EUC-KR", "ZHS16GBK", "GBK",
			// the code pages the connection names some character sets by
			"1252", "windows-1252", "1253", "windows-1253", "1257", "windows-1257", "37", "IBM037",
			"273", "IBM273", "278", "IBM278", "280", "IBM280", "285", "IBM285", "297", "IBM297",
			"500", "IBM500", "850", "IBM850",
			// the ids the connection reports as its communication charset
			"1", "US-ASCII", "31", "ISO-8859-1", "46", "ISO-8859-15", "178", "windows-1252",
			"871", "UTF-8", "873", "UTF-8", "2000", "UTF-16BE", "2002", "UTF-16LE"};
		for (int i = 0; i < pairs.length; i += 2)
		{
			ORACLE_NAMES.put(pairs[i], pairs[i + 1]);
		}
	}

	private final Charset charset;

	/** A released decoding state kept for the next acquireState; dropped by reset. */
	private ConversionState freeState;

	protected ConversionContext(Charset charset)
	{
		this.charset = charset;
	}

	/**
	 * Returns the converter for the named character set.
	 *
	 * @throws OracleException if no converter exists for the name
	 */
	public static ConversionContext getConverter(String charsetName, Properties options)
		throws OracleException
	{
		String javaName = ORACLE_NAMES.get(charsetName.toUpperCase(Locale.ROOT));
		try
		{
			return new ConversionContext(Charset.forName(javaName != null ? javaName : charsetName));
		}
		catch (IllegalArgumentException e)
		{
			throw new OracleException(6001, new String[] {e.toString()});
		}
	}

	public byte[] encode(String value)
	{
		return value.getBytes(charset);
	}

	/**
	 * Encodes the string; length[0] receives the number of bytes that hold the encoded text.
	 */
	public byte[] encode(String value, int[] length)
	{
		byte[] bytes = encode(value);
		length[0] = bytes.length;
		return bytes;
	}

	/**
	 * Encodes count chars of value from offset.
	 *
	 * @throws OracleException in strict mode when a char cannot be encoded
	 */
	public byte[] encode(char[] value, int offset, int count) throws OracleException
	{
		try
		{
			ByteBuffer out = newEncoder().encode(CharBuffer.wrap(value, offset, count));
			byte[] bytes = new byte[out.remaining()];
			out.get(bytes);
			return bytes;
		}
		catch (CharacterCodingException e)
		{
			throw OracleException.fromMessage("Unmappable character encountered.");
		}
	}

	/**
	 * Encodes count chars of value from offset into dest at destOffset, which must have room for
	 * count * maxBytesPerChar() bytes.
	 *
	 * @return the number of bytes written
	 * @throws OracleException in strict mode when a char cannot be encoded
	 */
	public int encode(char[] value, int offset, int count, byte[] dest, int destOffset)
		throws OracleException
	{
		ByteBuffer out = ByteBuffer.wrap(dest, destOffset, dest.length - destOffset);
		CharsetEncoder encoder = newEncoder();
		CoderResult result = encoder.encode(CharBuffer.wrap(value, offset, count), out, true);
		if (!result.isError())
		{
			result = encoder.flush(out);
		}
		if (!result.isUnderflow())
		{
			throw OracleException.fromMessage("Destination buffer too small or unmappable character encountered!");
		}
		return out.position() - destOffset;
	}

	/**
	 * Decodes length bytes from offset.
	 *
	 * @throws OracleException in strict mode on a malformed or partial character
	 */
	public String decode(byte[] bytes, int offset, int length) throws OracleException
	{
		try
		{
			return newDecoder().decode(ByteBuffer.wrap(bytes, offset, length)).toString();
		}
		catch (CharacterCodingException e)
		{
			throw OracleException.fromMessage("Invalid or partial character encountered.");
		}
	}

	/**
	 * Decodes length bytes of a fixed-width character set into dest from destOffset.
	 *
	 * @return the number of chars written
	 * @throws OracleException in strict mode on a malformed or partial character
	 */
	public int convert(byte[] source, int offset, int length, char[] dest, int destOffset)
		throws OracleException
	{
		CharBuffer out = CharBuffer.wrap(dest, destOffset, dest.length - destOffset);
		CharsetDecoder decoder = newDecoder();
		CoderResult result = decoder.decode(ByteBuffer.wrap(source, offset, length), out, true);
		if (!result.isError())
		{
			result = decoder.flush(out);
		}
		if (!result.isUnderflow())
		{
			throw OracleException.fromMessage("Destination buffer too small or partial character encountered!");
		}
		return out.position() - destOffset;
	}

	/**
	 * Returns a state for a decoding that runs over several calls; give it back with releaseState.
	 */
	public synchronized ConversionState acquireState()
	{
		ConversionState state = freeState;
		if (state != null)
		{
			freeState = null;
			return state;
		}
		if (charset.name().equals("UTF-16BE"))
		{
			return new Utf16BeDecoder();
		}
		return new DecoderState(newDecoder());
	}

	/** Takes back a state from acquireState for reuse. */
	public synchronized void releaseState(ConversionState state)
	{
		state.reset();
		freeState = state;
	}

	/** Drops the kept decoding state. */
	public synchronized void reset()
	{
		freeState = null;
	}

	/**
	 * Is every character the same number of bytes (maxBytesPerChar)? True for the single-byte
	 * character sets and for UTF-16.
	 */
	public boolean isFixedWidth()
	{
		return maxBytesPerChar() == 1 || charset.name().startsWith("UTF-16");
	}

	public Reader createReader(InputStream stream)
	{
		return new InputStreamReader(stream, charset);
	}

	/** The most bytes one character takes in this character set, for example 3 for UTF-8. */
	public int maxBytesPerChar()
	{
		return (int) Math.ceil(charset.newEncoder().maxBytesPerChar());
	}

	private CharsetEncoder newEncoder()
	{
		CodingErrorAction action = strictConversion ? CodingErrorAction.REPORT : CodingErrorAction.REPLACE;
		return charset.newEncoder().onMalformedInput(action).onUnmappableCharacter(action);
	}

	private CharsetDecoder newDecoder()
	{
		CodingErrorAction action = strictConversion ? CodingErrorAction.REPORT : CodingErrorAction.REPLACE;
		return charset.newDecoder().onMalformedInput(action).onUnmappableCharacter(action);
	}

	/**
	 * Decoding state for any character set: the bytes of a character split between two calls are
	 * kept and put in front of the next call's bytes.
	 */
	private static class DecoderState extends ConversionState
	{
		private final CharsetDecoder decoder;

		private byte[] pending = new byte[8];

		private int pendingLength;

		DecoderState(CharsetDecoder decoder)
		{
			this.decoder = decoder;
		}

		public int decode(byte[] srcBuf, int srcOff, int srcLen, char[] dstBuf, int dstOff,
			int dstLen, boolean lastChunk) throws OracleException
		{
			if (srcBuf == null)
			{
				srcBuf = new byte[0];
				srcOff = 0;
				srcLen = 0;
			}
			if (dstBuf == null)
			{
				dstBuf = new char[0];
				dstOff = 0;
				dstLen = 0;
			}
			ByteBuffer in;
			int kept = pendingLength;
			if (kept == 0)
			{
				in = ByteBuffer.wrap(srcBuf, srcOff, srcLen);
			}
			else
			{
				byte[] joined = new byte[kept + srcLen];
				System.arraycopy(pending, 0, joined, 0, kept);
				System.arraycopy(srcBuf, srcOff, joined, kept, srcLen);
				in = ByteBuffer.wrap(joined);
			}
			CharBuffer out = CharBuffer.wrap(dstBuf, dstOff, dstLen);
			CoderResult result = decoder.decode(in, out, lastChunk);
			if (result.isError())
			{
				throw OracleException.fromMessage("Invalid or partial character encountered.");
			}
			if (lastChunk && result.isUnderflow())
			{
				decoder.flush(out);
				decoder.reset();
			}

			int unused = in.remaining();
			int consumed;
			pendingLength = 0;
			if (result.isUnderflow() && !lastChunk)
			{
				// the start of a character split from its end: kept for the next call
				if (pending.length < unused)
				{
					pending = new byte[unused];
				}
				in.get(pending, 0, unused);
				pendingLength = unused;
				consumed = srcLen;
			}
			else if (unused > srcLen)
			{
				// not even the kept bytes fitted in the output
				pendingLength = unused - srcLen;
				in.get(pending, 0, pendingLength);
				consumed = 0;
			}
			else
			{
				consumed = srcLen - unused;
			}
			outputCount = out.position() - dstOff;
			inputCount = consumed;
			return outputCount;
		}

		public boolean hasPendingHighByte()
		{
			return pendingLength > 0;
		}

		public void reset()
		{
			pendingLength = 0;
			decoder.reset();
		}
	}
}
