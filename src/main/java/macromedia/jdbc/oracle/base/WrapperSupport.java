package macromedia.jdbc.oracle.base;

/**
 * java.sql.Wrapper support for the driver's JDBC objects: an object can be viewed as every
 * interface and class it implements.
 */
public final class WrapperSupport {

    private static String footprint = "$Revision$";

    private WrapperSupport() {
    }

    /** True when object can be viewed as iface. */
    public static boolean isWrapperFor(Class<?> iface, Object object) {
        return iface != null && iface.isInstance(object);
    }

    /** object viewed as iface, or null when it cannot be. */
    public static Object unwrap(Class<?> iface, Object object) {
        return isWrapperFor(iface, object) ? object : null;
    }
}
