package macromedia.jdbc.oracle.util;

import java.nio.charset.StandardCharsets;

/**
 * The converter for UTF-8, the client character set the connection uses for the Oracle UTF8
 * character set and falls back to when no other converter exists.
 */
public class Utf8Converter extends ConversionContext
{
	private static String footprint = "$Revision$";

	public Utf8Converter()
	{
		super(StandardCharsets.UTF_8);
	}
}
