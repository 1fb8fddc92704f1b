package macromedia.jdbc.oracle.util;

/**
 * A number passed on in its raw form (ColumnValue.setRawBytes, type code 21). It is a BigNumber,
 * the value kind that code 21 holds, so the holder made for it can store it as is.
 */
public class RawBytes extends BigNumber
{
	private static String footprint = "$Revision$";

	public RawBytes(long unscaled, int scale)
	{
		super(unscaled, scale);
	}
}
