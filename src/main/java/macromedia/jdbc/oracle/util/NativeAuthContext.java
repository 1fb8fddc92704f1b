package macromedia.jdbc.oracle.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;

/**
 * Runs a native authentication library through reflection. Every native method is looked up by
 * name on each call and invoked on the one library instance made in the constructor.
 */
public class NativeAuthContext extends NativeContextBase {

    private static String footprint = "$Revision$";

    static Class libraryClass = null;

    Object libraryInstance = null;

    protected long nativeContext = 0;

    public NativeAuthContext(Class libraryClass, String serverPrincipalName, int negotiationFlags, String accountName)
            throws OracleException {
        this(libraryClass, serverPrincipalName, negotiationFlags, accountName, null, null, null);
    }

    public NativeAuthContext(Class libraryClass,
                      String serverPrincipalName,
                      int negotiationFlags,
                      String accountName,
                      String userName,
                      String domain,
                      String password) throws OracleException {
        super(serverPrincipalName);
        // The class is also stored in a static field; the calls of each instance use the class of
        // its own library instance.
        NativeAuthContext.libraryClass = libraryClass;
        try {
            // The library class needs an accessible no-argument constructor. Any failure here is
            // reported as 1048 with the exception's class name.
            libraryInstance = libraryClass.newInstance();
        } catch (Exception e) {
            throw new OracleException(1048, e.getClass().getName());
        }

        String libraryName = null;
        try {
            Method getLibraryNameMethod = null;
            // The library name is fetched before init so that an init failure can name the library
            // file in its 1037 message.
            getLibraryNameMethod = libraryClass.getMethod("getLibraryName", null);
            libraryName = (String) getLibraryNameMethod.invoke(libraryInstance, null);
        } catch (Exception e) {
            throw new OracleException(1048, e.getClass().getName());
        }
        try {
            Method initMethod = null;
            // Every init failure is reported as 1037, whether the native method threw or the
            // reflective lookup failed.
            initMethod = libraryClass.getMethod("init", new Class[]{String.class});
            initMethod.invoke(libraryInstance, new Object[]{accountName});
        } catch (Exception e) {
            throw new OracleException(1037, libraryName + ".dll");
        }

        try {
            Method nativeCreateMethod = null;
            nativeCreateMethod = libraryClass.getMethod("nativeCreate", null);
            // nativeCreate must return a Long. That handle is passed to every later native call,
            // including nativeCleanup. If the native method throws, the error is 1049; if
            // reflection fails, 1048; anything else, such as a null result, is 1035.
            nativeContext = ((Long) nativeCreateMethod.invoke(libraryInstance, null)).longValue();
        } catch (InvocationTargetException e) {
            throw new OracleException(1049, "nativeCreate");
        } catch (Exception e) {
            if (isReflectionFailure(e)) {
                throw new OracleException(1048, e.getClass().getName());
            } else {
                throw new OracleException(1035, e.getMessage());
            }
        }
        try {
            Method initializeMethod = null;
            // nativeInitialize3 is used only when userName, domain and password are all non-null.
            // If any one of them is null, the three-argument nativeInitialize2 is called with no
            // explicit credentials.
            if (userName != null && domain != null && password != null) {
                initializeMethod = libraryClass.getMethod("nativeInitialize3",
                        new Class[]{long.class, String.class, int.class, String.class, String.class, String.class});
                initializeMethod.invoke(libraryInstance, new Object[]{new Long(nativeContext),
                                                                      serverPrincipalName,
                                                                      new Integer(negotiationFlags),
                                                                      new String(userName),
                                                                      new String(domain),
                                                                      new String(password)});
            } else {
                initializeMethod = libraryClass.getMethod("nativeInitialize2",
                        new Class[]{long.class, String.class, int.class});
                initializeMethod.invoke(libraryInstance, new Object[]{new Long(nativeContext),
                                                                      serverPrincipalName,
                                                                      new Integer(negotiationFlags)});
            }
        } catch (InvocationTargetException e) {
            try {
                dispose();
            } catch (OracleException ignored) {
            }
            throw new OracleException(1049, "nativeInitialize2");
        } catch (Exception e) {
            try {
                dispose();
            } catch (OracleException ignored) {
            }
            if (isReflectionFailure(e)) {
                throw new OracleException(1048, e.getClass().getName());
            } else {
                throw new OracleException(1035, e.getMessage());
            }
        }
    }

    @Override
    public byte[] negotiateToken(byte[] inboundToken) throws OracleException {
        try {
            // This fixed flag value is always sent, whatever negotiationFlags the constructor
            // received. Use nativeSecurityTokenWithFlags to choose the flags.
            final int negotiationFlags_AUTH_LOGON = 0x81f;
            Method nativeSecurityTokenMethod = libraryInstance.getClass()
                    .getMethod("nativeGetSecurityToken2",
                            new Class[]{long.class, byte[].class, int.class});
            return (byte[]) nativeSecurityTokenMethod.invoke(libraryInstance,
                    new Object[]{new Long(nativeContext),
                                 inboundToken,
                                 new Integer(negotiationFlags_AUTH_LOGON)});
        } catch (InvocationTargetException e) {
            String message;
            // When the native side threw an Exception, its own message is reported. For an Error,
            // the wrapper's message is used instead.
            if (e.getCause() instanceof Exception) {
                message = e.getCause().getMessage();
            } else {
                // non-Exception
                message = e.getMessage();
            }
            throw new OracleException(1070, message);
        } catch (Exception e) {
            if (isReflectionFailure(e)) {
                throw new OracleException(1048, e.getClass().getName());
            } else {
                throw new OracleException(1035, e.getMessage());
            }
        }
    }

    @Override
    public byte[] nativeSecurityTokenWithFlags(byte[] inboundToken, int executeFlags)
            throws OracleException {
        try {
            Method nativeSecurityTokenMethod = libraryInstance.getClass()
                    .getMethod("nativeGetSecurityToken2",
                            new Class[]{long.class, byte[].class, int.class});
            return (byte[]) nativeSecurityTokenMethod.invoke(libraryInstance,
                    new Object[]{new Long(nativeContext),
                                 inboundToken,
                                 new Integer(executeFlags)});
        } catch (Exception e) {
            // InvocationTargetException is not a reflection failure, so a native exception here
            // becomes 1035 rather than 1070 or 1049.
            if (isReflectionFailure(e)) {
                throw new OracleException(1048, e.getClass().getName());
            } else {
                throw new OracleException(1035, e.getMessage());
            }
        }
    }

    @Override
    public void dispose() throws OracleException {
        try {
            Method nativeCleanupMethod = libraryInstance.getClass().getMethod("nativeCleanup", new Class[]{long.class});
            // The handle is released through the native library. A failure that is not a
            // reflection failure is reported as 1000 here, not 1035.
            nativeCleanupMethod.invoke(libraryInstance, new Object[]{new Long(nativeContext)});
        } catch (InvocationTargetException e) {
            throw new OracleException(1049, "nativeCleanup");
        } catch (Exception e) {
            if (isReflectionFailure(e)) {
                throw new OracleException(1048, e.getClass().getName());
            } else {
                throw new OracleException(1000, e.getMessage());
            }
        }
    }

    /**
     * True only for reflective lookup, access and instantiation failures, which callers map to
     * error 1048. InvocationTargetException is not included, so a failure raised inside the native
     * code never counts as one.
     */
    static boolean isReflectionFailure(Exception e) {
        //java.lang.ClassNotFoundException: Thrown when an application tries to load in a class through its string name using:
        //    * The forName method in class Class.
        //    * The findSystemClass method in class ClassLoader .
        //    * The loadClass method in class ClassLoader.
        //    However, no definition for the class with the specified name could be found.
        return ((e instanceof ClassNotFoundException) ||
                //java.lang.IllegalAccessException: An IllegalAccessException is thrown when an application tries to reflectively create an instance (other than an array),
                //set or get a field, or invoke a method, but the currently executing method does not have access to the definition of the specified class, field, method or constructor.
                (e instanceof IllegalAccessException) ||
                //java.lang.InstantiationException: An  InstantiationException is thrown when an application tries to create an instance of a class using the new
                //construct but the specified class object cannot be instantiated.
                (e instanceof InstantiationException) ||
                //java.net.MalformedURLException: Thrown to indicate that a malformed URL has occurred. Either no legal protocol could be found in a specification string or
                //the string could not be parsed.
                (e instanceof MalformedURLException) ||
                //java.lang.NoSuchMethodException: Thrown when a particular method cannot be found.
                (e instanceof NoSuchMethodException));
    }

}
