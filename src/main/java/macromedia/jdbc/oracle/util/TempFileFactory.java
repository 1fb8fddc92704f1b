package macromedia.jdbc.oracle.util;

import java.io.File;
import java.io.IOException;

/**
 * Creates the temporary files that hold data spilled out of memory. The files go to the
 * directory named by java.io.tmpdir and are deleted when the JVM exits, if not before.
 */
public class TempFileFactory
{
	private static String footprint = "$Revision$";

	/**
	 * Creates an empty temporary file whose name starts with prefix.
	 */
	public static File createTempFile(String prefix) throws IOException
	{
		File file = File.createTempFile(prefix, ".tmp");
		file.deleteOnExit();
		return file;
	}
}
