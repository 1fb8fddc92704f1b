/*
 * Extends SspAttributes with attribute-name constants for connection settings and
 * database-specific options, plus the typed accessors the client layer uses to read and write
 * them. Each constant's string value matches its field name exactly. Some values are plain strings
 * and some are Integers; a few have only a getter here.
 */
package macromedia.sequelink.ctxt;

import macromedia.sequelink.ssp.AttribList;
import macromedia.sequelink.ssp.SspAttributes;

/**
The client layer extension of the public interface to the ssp zone attributes
 */
public interface CtxtAttributes extends SspAttributes {

	// Connection properties
	public static final String NETWORKPROTOCOL = "NETWORKPROTOCOL";
	/**
	 * These strings act as attribute keys, so changing a value changes the key that every caller
	 * looks up.
	 */
	public static final String PORTNUMBER = "PORTNUMBER";
    
	public static final String SERVERNAME = "SERVERNAME";
	public static final String DATABASENAME = "DATABASENAME";
	public static final String USER = "USER";
	public static final String PASSWORD = "PASSWORD";
	public static final String HUSER = "HUSER";
	public static final String HPASSWORD = "HPASSWORD";

	/**
	 * DBUSER and DBPASSWORD are separate attributes from USER and PASSWORD, each with its own
	 * accessor pair below.
	 */
	public static final String DBUSER = "DBUSER";
	public static final String DBPASSWORD = "DBPASSWORD";

	public static final String SERVERDATASOURCE = "SERVERDATASOURCE";

	// Sqlserver extra:
	public static final String BLOCKFETCHFORUPDATE = "BLOCKFETCHFORUPDATE";

	// Sybase extra:
	public static final String SLKSTATICCURSORLONGCOLBUFFLEN = "SLKSTATICCURSORLONGCOLBUFFLEN";

	// New password property
	public static final String NEWPASSWORD = "NEWPASSWORD";

	// Oracle extras:
	public static final String ORANUMBER0ISNUMERIC = "ORANUMBER0ISNUMERIC";

	// Mssql extras:
	public static final String MSSMAPLONGTODECIMAL = "MSSMAPLONGTODECIMAL";

	// Misc properties
	public static final String APPLICATIONNAME = "APPLICATIONNAME";

	// Prefetch property
	public static final String ALLOWPREFETCH = "ALLOWPREFETCH";

	// Transliteration workaround property
	public static final String TRANSLITERATIONWASERVER = "TRANSLITERATIONWASERVER";

	// Work around for 5.4 attribute chain
	public static final String WABADDESCRIBEPARAM54 = "WABADDESCRIBEPARAM54";



	// Methods
	
	public String getDatabaseName ();
	public void   setDatabaseName (String s);
	public String getUser ();
	public void   setUser (String s);
	/**
	 * getPassword, getUrl and getApplicationName declare no setter in this interface, so they are
	 * read-only through it.
	 */
	public String getPassword ();
	public String getUrl ();
	public String getDBUser ();
	public void setDBUser(String s);
	public String getDBPassword ();
	public void setDBPassword (String s);
	public String getHUser ();
	public void   setHUser (String s);
	public String getHPassword();	
	public void   setHPassword (String s);

	public String getNewPassword ();
	public void   setNewPassword (String newPassword); 

	public AttribList getSDSAttributes ();
	public void setSDSAttributes (AttribList a);
	
	/**
	 * Unlike the plain getSDSAttributes, the 54 and 54Only getters take an AttribList argument.
	 * How it is used is left to the implementation.
	 */
	public AttribList getSDSAttributes54 (AttribList a);
	public void setSDSAttributes54 (AttribList a);
	
	public AttribList getSDSAttributes54Only (AttribList a);
	public void setSDSAttributes54Only (AttribList a);

	public String  getServerDataSource ();
	public void    setServerDataSource (String s);

	/**
	 * The numeric options are typed Integer rather than int, so getters may return null and
	 * setters may accept it.
	 */
	public Integer getBlockFetchForUpdate ();
	public void    setBlockFetchForUpdate (Integer n);

	public Integer getSLKStaticCursorLongColBuffLen ();
	public void    setSLKStaticCursorLongColBuffLen (Integer n);


	public Integer getORANumber0IsNumeric ();
	public void    setORANumber0IsNumeric (Integer n);

	public Integer getMSSMapLongToDecimal ();
	public void    setMSSMapLongToDecimal (Integer n);



	public String getApplicationName ();

	public Integer getAllowPrefetch ();
	public void setAllowPrefetch (Integer allowPrefetch);

	public Integer getTransliterationWorkaroundServer ();
	public void setTransliterationWorkaroundServer (Integer serverVersion);

	public Integer getWABadDescribeParam54 ();
	public void setWABadDescribeParam54 (Integer bad);

}
