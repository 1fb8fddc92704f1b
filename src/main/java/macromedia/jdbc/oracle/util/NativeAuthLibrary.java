package macromedia.jdbc.oracle.util;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Finds the Java binding of the Windows native security library and opens a NativeAuthContext
 * through it. The binding class (BINDING_CLASS) ships with the native library, not with this
 * source: it is loaded from the load library path when one is set (a folder or a jar), else
 * from the driver's class path. Without it, load fails with 1048.
 */
public final class NativeAuthLibrary
{
	private static String footprint = "$Revision$";

	/** The binding class of the native security library. */
	public static final String BINDING_CLASS = "macromedia.jdbc.oracle.util.NativeSecurityLibrary";

	private NativeAuthLibrary()
	{
	}

	/**
	 * Opens a security context of the native library.
	 *
	 * @param accountName the account the library logs on with (may be empty: the current user)
	 * @param negotiationFlags the flags of the library's initialization
	 * @param loadLibraryPath where the binding class is found, or null
	 */
	public static SecurityContextBase load(String accountName, int negotiationFlags, String loadLibraryPath)
			throws OracleException
	{
		return load(null, accountName, negotiationFlags, loadLibraryPath);
	}

	static SecurityContextBase load(String servicePrincipalName, String accountName, int negotiationFlags,
			String loadLibraryPath) throws OracleException
	{
		Class binding;
		try
		{
			ClassLoader loader = NativeAuthLibrary.class.getClassLoader();
			if (loadLibraryPath != null && loadLibraryPath.length() > 0)
			{
				URL url = new File(loadLibraryPath).toURI().toURL();
				loader = new URLClassLoader(new URL[] { url }, loader);
			}
			binding = Class.forName(BINDING_CLASS, true, loader);
		}
		catch (Exception e)
		{
			throw new OracleException(1048, e.getClass().getName());
		}
		return new NativeAuthContext(binding, servicePrincipalName, negotiationFlags, accountName);
	}
}
