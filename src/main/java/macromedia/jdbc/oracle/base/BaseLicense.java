package macromedia.jdbc.oracle.base;

public class BaseLicense {
    private static String footprint = "$Revision$";

    /**
     * 0 means not yet set and -1 means no limit; the -2 expiration constant marks the absence of a
     * predefined expiry.
     */
    public static final int VALUE_UNINITIALIZED = 0;
    public static final int VALUE_NOLIMIT = -1;
    public static final long NO_PREDEFINED_EXPIRATION_TIME  = -2;
	
	/**
	 * The base class always requests both checks.
	 */
	public boolean doCPUCheck()	{ return true; }
	public boolean doLicenseTermCheck() { return true; }

	/**
	 * The expiration the licence carries itself; the base class has none, so the expiration is
	 * read from the properties resource.
	 */
	public long getExpiration() { return NO_PREDEFINED_EXPIRATION_TIME; }
}
