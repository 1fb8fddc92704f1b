package macromedia.jdbc.oracle.util;

import java.util.Arrays;

/**
 * Identifies a LOB by its locator bytes, as the key of the connection's LOB reference counts:
 * two keys are equal when their locators hold the same bytes.
 */
public final class LobKey
{
	private static String footprint = "$Revision$";

	private final byte[] locator;

	public LobKey(byte[] locator)
	{
		this.locator = locator;
	}

	public byte[] getLocator()
	{
		return locator;
	}

	@Override
	public boolean equals(Object other)
	{
		return (other instanceof LobKey) && Arrays.equals(locator, ((LobKey) other).locator);
	}

	@Override
	public int hashCode()
	{
		return Arrays.hashCode(locator);
	}
}
