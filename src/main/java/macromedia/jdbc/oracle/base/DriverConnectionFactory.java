package macromedia.jdbc.oracle.base;

import java.security.AccessController;
import java.security.PrivilegedAction;

/** <BR><B>SUMMARY: </B>
  *   A static factory used by each driver to create connections and load
  *   "strings" such as protocol specific urlparsers
*/ 

public class DriverConnectionFactory
{
  public static BaseClassCreator classCreator = null;
	/*
   ======================
  =                        =
 =  init static class vars  =
  =                        =
   ======================
*/

	static {
		// Only the value FALSE, in any case, selects DefaultClassCreator; an unset or any other
		// value selects WrapperFactory.
		String prop = getSystemProperty("DDTEK.includeFinalizers");
		boolean includeF = true;
		if ("FALSE".equalsIgnoreCase(prop)) {
			includeF = false;
		}		
		if (includeF) {
			classCreator = new WrapperFactory();
		} else {
			classCreator = new DefaultClassCreator();
		}
	}
	private static String getSystemProperty(final String propName) {
		// The property is read in a privileged block so the lookup can run under a security
		// manager; any failure gives null, which keeps the default.
		try {
			return	(String) AccessController.doPrivileged(
				(PrivilegedAction)(() -> {
					return 	System.getProperty(propName);
			}));
		} catch (Throwable t) {
			// return nothing on failure
		}
		return null;
	}

  protected static String driverShortName(BaseDriver oracleDriver)
  {
    return(stripPackageSuffix(oracleDriver.getClass().getName(),"Driver"));
  }

  protected static BaseConnection createConnectionForDriver(BaseDriver oracleDriver)
  {
    return(newConnection(driverShortName(oracleDriver)));
  }

  /* creates a connection and attaches the implementation for the given type */
  public static BaseConnection newConnection(String typeName)
  {
	// If the creator returns null, the assignment below throws NullPointerException.
	BaseConnection connection = classCreator.createConnection();
  //
  // Load the implementation class for this type.
  //
  connection.implConnection=(OracleConnectionBase)loadConnectionImpl(typeName);
  //
  // Save the type.
  //
  connection.typeName=typeName;
  return connection;
}
 /*================================================
  * Load the ImplConnection class for the given type name, null on failure
  */
  public static OracleConnectionBase loadConnectionImpl(String typeName)
  {
    OracleConnectionBase b=null;
    try
    {
      // Example: typeName "Oracle" loads macromedia.jdbc.oracle.OracleImplConnection.
      b=(OracleConnectionBase)Class.forName("macromedia.jdbc."+typeName.toLowerCase()+"."+typeName+
                                                   "ImplConnection").newInstance();
    } catch(Exception e){}
    return(b);
  }

  /* =====================================================
   * Load the URLParser for the Protocol Connection
   */
  public static BaseURLParser loadUrlParser(String typeName)
  {
    BaseURLParser b=null;
    try {
        b=(BaseURLParser)Class.forName("macromedia.jdbc."+typeName.toLowerCase()+"."+ typeName+"URLParser").newInstance();
    } catch(ClassNotFoundException e){
        // A missing protocol parser falls back to BaseURLParserConnectDrivers; instantiation
        // errors still return null.
        b=new BaseURLParserConnectDrivers();  
    } catch(InstantiationException | IllegalAccessException e){}
    return(b);
  }

  /*================================================
   *Common method to trim the package name from the driver's class name.
   */
 public static String stripPackageSuffix(String className,String suffix)
  {
    //Trim the package prefix off of the driver name.
    String newString=className.substring(className.lastIndexOf('.')+1,className.lastIndexOf(suffix));
    return(newString);
  }
  
  
  	public static boolean isSunSql() {
		boolean x = false;
		  // This tests a constant string, so the result is always false.
		  if ("macromedia".indexOf("sun.sql") != -1) {
			  x = true;
		  }
		  return x;
		}
	public static boolean isNotSunSql() {
		return !isSunSql();
	}

}
