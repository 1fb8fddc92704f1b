package macromedia.sequelink.compat;

import java.sql.SQLException;

import macromedia.sequelink.SequeLinkProperties;
import macromedia.sequelink.util.JDKVersionChecker;

/**
 * Class to determine which JDK the driver is running in, and to handle JDK
 * specific functionality.
 *
 * @see Jdk12
 */
public abstract class Jdk {

	/**
	 * Singleton instance of the correct implementation for the current version
	 * of Java.
	 */
	private static Jdk instance;

	// Static initializer
	static {
		// Runs once when the class is first loaded; on a pre-Java 2 runtime the InternalError
		// surfaces as a class initialization failure, so no instance is ever created.
		if (!JDKVersionChecker.isJava2()) {
			throw new InternalError ("JDK 1.2 required");
		}

		// Java 2 is the only supported runtime, so this is always the implementation returned.
		instance = new Jdk12 ();
	}


	/**
	 * Return the singleton instance of the correct implementation for the
	 * current version of Java.
	 */
	public static final Jdk getInstance () {
		// Never null once the class has loaded, because the static block either assigns it or
		// throws.
		return instance;
	}


	/**
	 * Opens the specified properties file for a driver.
	 *
	 * @param p The <code>SequeLinkProperties</code> object to read the
	 *          specified file.
	 * @param name The name of the file to read.
	 */
    public abstract void initProperties (SequeLinkProperties p, String name)
	throws SQLException;


	/**
	 * Wrapper around the proper method of the JDK for generating a SHA hash
	 * of the specified passed in data.
	 *
	 * @param data The data to generate the hash from
	 * @return A byte[] of the hash
	 */
	public abstract byte[] shash (byte[] data) throws SQLException;
}
