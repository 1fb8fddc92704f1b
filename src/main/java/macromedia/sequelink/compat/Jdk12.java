package macromedia.sequelink.compat;

import java.security.AccessController;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivilegedActionException;
import java.sql.SQLException;

import macromedia.sequelink.SequeLinkProperties;
import macromedia.sequelink.ssp.Message;

/**
 * JVM specific code for Java 2.
 */
class Jdk12 extends Jdk {

	/**
	 * Opens the specified properties file.
	 *
	 * @param spr Properties object to read specified file.
	 * @param name The name of the file to read.
	 */
	public void initProperties (SequeLinkProperties spr, String name)
	throws SQLException {
		// The resource read runs inside doPrivileged so it uses this code's own permissions rather
		// than those of every caller on the stack.
		PropertiesAction propertiesAction = new PropertiesAction(spr, name);
		try {
			AccessController.doPrivileged(propertiesAction);
		} catch (PrivilegedActionException pe) {
			// Only SQLException can be wrapped here, because PropertiesAction.run declares no
			// other checked exception.
			throw (SQLException)pe.getException();
		}
	}



	/**
	 * Routine to generate the SHA hash for the specified data.
	 *
	 * @param data The data to generate the hash from
	 * @return A byte[] of the hash
	 */
	public byte[] shash (byte[] data) throws SQLException {
		MessageDigest md;
		try {
			// A missing SHA provider is reported as driver message 7445 instead of
			// NoSuchAlgorithmException, so callers only handle SQLException.
			md = MessageDigest.getInstance("SHA");
		} catch (NoSuchAlgorithmException e) {
			throw Message.Gen.getSqlException(7445);
		}

		// A fresh digest is created on every call, so no state is shared between hashes or
		// threads.
		return md.digest(data);
	}
}
