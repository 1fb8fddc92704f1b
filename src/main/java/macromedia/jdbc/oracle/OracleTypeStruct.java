package macromedia.jdbc.oracle;

import java.util.ArrayList;

/**
 * Type description of an Oracle object type, exposed as java.sql.Struct.
 */
public class OracleTypeStruct extends OracleTypeDescription {
    private static String footprint = "$Revision$";

    /**
     * Descriptions of the attributes, in ATTR_NO order.
     */
    public ArrayList<OracleTypeDescription> attributes = new ArrayList<OracleTypeDescription>();

    public OracleTypeStruct() {
        super();
        // Object types are references and not collections, and they report java.sql.Types.STRUCT.
        this.isCollection = false;
        this.isReference = true;
        this.sqlType = java.sql.Types.STRUCT;
        this.sqlTypeName = "STRUCT"; //$NON-NLS-1$
        this.javaClassName = "java.sql.Struct"; //$NON-NLS-1$
    }
}
