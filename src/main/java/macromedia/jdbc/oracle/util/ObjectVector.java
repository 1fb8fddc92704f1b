package macromedia.jdbc.oracle.util;

import java.util.Vector;

/**
 * A growable list of objects (the driver's name for java.util.Vector).
 */
public class ObjectVector extends Vector {

    private static String footprint = "$Revision$";

    public ObjectVector() {
        super();
    }

    public ObjectVector(int initialCapacity) {
        super(initialCapacity);
    }
}
