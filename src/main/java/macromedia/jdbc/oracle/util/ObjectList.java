package macromedia.jdbc.oracle.util;

import java.util.ArrayList;

/**
 * A list of objects in the order they were added (add, get, size, clear).
 */
public class ObjectList extends ArrayList<Object>
{
	private static String footprint = "$Revision$";
}
