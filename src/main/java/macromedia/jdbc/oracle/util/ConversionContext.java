package macromedia.jdbc.oracle.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Character set converter: encodes strings into and decodes bytes from one character set, named
 * by its Oracle name (AL32UTF8, WE8MSWIN1252, ...) or by its Java name.
 */
public class ConversionContext
{
	private static String footprint = "$Revision$";

	public static final String EMPTY_STRING = "";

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
			"ZHT16BIG5", "Big5", "KO16KSC5601", "EUC-KR", "ZHS16GBK", "GBK"};
		for (int i = 0; i < pairs.length; i += 2)
		{
			ORACLE_NAMES.put(pairs[i], pairs[i + 1]);
		}
	}

	private final Charset charset;

	private ConversionContext(Charset charset)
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
			throw new OracleException(6001);
		}
	}

	public byte[] encode(String value)
	{
		return value.getBytes(charset);
	}

	public String decode(byte[] bytes, int offset, int length)
	{
		return new String(bytes, offset, length, charset);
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
}
