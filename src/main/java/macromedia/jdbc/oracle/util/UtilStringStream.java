/*
 * Declares one step that handles a string within a ConversionContext.
 */
package macromedia.jdbc.oracle.util;

public interface UtilStringStream
{
	public static String footprint = "$Revision$";


	public void process(String string, ConversionContext ctxt)
			  throws Exception;
}
