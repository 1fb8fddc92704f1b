package macromedia.jdbc.oracle;

/**
 * Type description of an Oracle array type, exposed as java.sql.Array.
 * 
 */
public class OracleTypeArray extends OracleTypeDescription{

    // Ensures that this class's source file version is maintained
    // in the executable image (.o/.obj module) by storing a string
    // that can be obtained by the what or ident commands.
    private static String footprint = "$Revision$";
    
	/**
	 * Description of the array's element type.
	 */
	public OracleTypeDescription elementType;

	/**
	 * Constructor
	 */
	public OracleTypeArray() {
		super();
		// Arrays count as collections and not as references, and they report java.sql.Types.ARRAY.
		this.isCollection = true;
		this.isReference = false;
		this.sqlType = java.sql.Types.ARRAY;
		this.sqlTypeName = "ARRAY"; //$NON-NLS-1$
		this.javaClassName = "java.sql.Array"; //$NON-NLS-1$
	}
}
