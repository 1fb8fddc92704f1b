/*
 * Loads a named resource into a SequeLinkProperties object as a privileged action. Jdk12 runs it
 * through AccessController.doPrivileged and casts the wrapped exception to SQLException, which
 * works because run throws no other checked exception.
 */
package macromedia.sequelink.compat;

import java.io.IOException;
import java.io.InputStream;
import java.security.PrivilegedExceptionAction;
import java.sql.SQLException;

import macromedia.sequelink.SequeLinkProperties;
import macromedia.sequelink.ssp.Message;

/**
 * Privileged action that loads a properties resource into a
 * <code>SequeLinkProperties</code> object.
 */
class PropertiesAction implements PrivilegedExceptionAction {
	private SequeLinkProperties sp;
	private String name;

	public PropertiesAction(SequeLinkProperties sp, String name) {
		this.sp = sp;
		this.name = name;
	}

	public Object run() throws SQLException { 
		InputStream in = null;

		try {
			in = (sp.getClass()).getResourceAsStream(name);
			// The name is resolved by getResourceAsStream on the class of sp. A missing resource
			// gives error 7400.
			if (in != null)
				sp.load(in);
			else
				throw Message.Gen.getSqlException(7400);
		} catch (IOException e) {
			// A read failure also gives error 7400, with the IOException text appended.
			SQLException sqe = Message.Gen.getSqlException(7400);
			throw Message.Gen.addMessageToSQLException(sqe, e.toString());
		} finally {
			try {
				// Close errors are dropped so they cannot replace the load result or an earlier
				// exception.
				if (in != null) in.close();
			} catch (IOException e) { }
		}

		return null;
	}	// run ()
}
