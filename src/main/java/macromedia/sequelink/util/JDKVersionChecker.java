package macromedia.sequelink.util;

/**
 * Tells which Java the driver runs on.
 */
public class JDKVersionChecker {

    /**
     * True on Java 1.2 and later; "1.0" and "1.1" are the only older specification versions.
     */
    public static boolean isJava2() {
        String version = System.getProperty("java.specification.version", "1.1");
        return !(version.equals("1.0") || version.equals("1.1"));
    }
}
