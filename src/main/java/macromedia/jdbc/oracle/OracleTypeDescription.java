package macromedia.jdbc.oracle;

/**
 * Internal class that holds basic info about an object type.
 *
 */
public class OracleTypeDescription 
{

  // Ensures that this class's source file version is maintained
  // in the executable image (.o/.obj module) by storing a string
  // that can be obtained by the what or ident commands.
  private static String footprint = "$Revision$";
  
    public byte[] rawData;                // Raw descriptor bytes
    
    public boolean isCollection;          // Identifies this type as a collection type
    public boolean isReference;
    /**
     * A java.sql.Types code, for example ARRAY set by OracleTypeArray.
     */
    public int sqlType;
    
    public String descriptorName;
   
    public String javaClassName;
    public String sqlTypeName;
    
    /**
     * Unlike the other fields it is protected, so it is reachable only from subclasses and this
     * package.
     */
    protected String ownerName;
    public String typeIdentifier;
   
}
