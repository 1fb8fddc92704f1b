package macromedia.jdbc.oracle.base;

/**
 *	Used to return metadata information for columns of result sets
 */

public class ColumnDescriptor2 {

	//	Used to log changes to this java file.
	private static String footprint =
		"$Revision$";

	/**
	 * Plain holder filled by the caller; every field may be null.
	 */
	public String name; 
	public Integer typeCode; 
	public String typeName; 
	public String description;
	
}
