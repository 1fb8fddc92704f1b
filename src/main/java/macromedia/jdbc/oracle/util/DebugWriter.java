package macromedia.jdbc.oracle.util;

import java.io.PrintWriter;

/**
 * The writer of a connection's debug output (UtilDebug): standard output, flushed on each line.
 */
public class DebugWriter extends PrintWriter
{
	public DebugWriter()
	{
		super(System.out, true);
	}
}
