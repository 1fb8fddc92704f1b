/*
 * Holds a public PrintWriter set through setWriter, beside a static trace method taking a string
 * and an end-of-line flag.
 */
package macromedia.jdbc.oracle.util;

import java.io.PrintWriter;

public final class UtilDebug
{
	private static String footprint = "$Revision$";


	public final void setWriter(PrintWriter writer)
	{
		this.writer = writer;
	}


	public final static void trace(String string, boolean eol)
	{

	}


	public PrintWriter		writer;
}
