package macromedia.jdbc.oracle.base;

/**
 * An object that a connection can keep for reuse; type is the kind of cache it goes back to
 * (the index into the connection's object cache).
 */
public abstract class CachedObject {

    private static String footprint = "$Revision$";

    /** The cache kind of this object. */
    public int type;
}
