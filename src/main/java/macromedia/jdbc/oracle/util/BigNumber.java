package macromedia.jdbc.oracle.util;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * An exact decimal number held as a 64-bit unscaled value and a scale: the value is
 * unscaledValue * 10^-scale, so (12345, 2) is 123.45.
 */
public class BigNumber
{
	private static String footprint = "$Revision$";

	private final long unscaled;
	private final int scale;

	public BigNumber(long unscaled, int scale)
	{
		this.unscaled = unscaled;
		this.scale = scale;
	}

	public long unscaledValue()
	{
		return unscaled;
	}

	public int getScale()
	{
		return scale;
	}

	/** The unscaled value as big-endian two's-complement bytes, as BigInteger reads them. */
	public byte[] toByteArray()
	{
		return BigInteger.valueOf(unscaled).toByteArray();
	}

	public double doubleValue()
	{
		return toBigDecimal().doubleValue();
	}

	/** The integer part; the fraction is dropped. */
	public long longValue()
	{
		return toBigDecimal().longValue();
	}

	@Override
	public String toString()
	{
		return toBigDecimal().toPlainString();
	}

	private BigDecimal toBigDecimal()
	{
		return BigDecimal.valueOf(unscaled, scale);
	}
}
