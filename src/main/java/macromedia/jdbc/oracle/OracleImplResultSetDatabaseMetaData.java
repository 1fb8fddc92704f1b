package macromedia.jdbc.oracle;

import java.sql.SQLException;

import macromedia.jdbc.oracle.base.BaseData;

/**
 *	DatabaseMetaData result set for Oracle. For table privileges a row whose
 *	PRIVILEGE value is NO is expanded into separate rows for insert,
 *	references, select and update.
 *
 */
public class OracleImplResultSetDatabaseMetaData
	extends OracleImplResultset {

	// Ensures that this class's source file version is maintained
	// in the executable image (.o/.obj module) by storing a string
	// that can be obtained by the what or ident commands.
	private static String footprint = "$Revision$";
	
	  // for timestamp column "cooking"
  private static final int STATE_INITIAL = 0;
  private static final int STATE_ACTIVE = 1;
  private static final int STATE_DONE = 2;

  private int timestampMode;
  private int sqlDataType;
  private String typeName;
  private int displaySize;
  private int fractionalPrecision;
	/**
	 * Constructor.
	 */
	public OracleImplResultSetDatabaseMetaData(OracleImplStatement stat) {
		super(stat);
		type = 1;
	}  

    final static String[] PRIVILEGE_NAMES = 
        { "INSERT", "REFERENCES", "SELECT", "UPDATE" };
    int privilegeIndex = -1;
    private String privilegeName = "";

	// For table privileges (metadata type 9) a PRIVILEGE value of NO is
	// returned as one row per entry of PRIVILEGE_NAMES, YES becomes SELECT,
	// and any other value is returned unchanged.
	@Override
	public boolean nextRow(int direction) throws SQLException 
  	{
      if (implStatement.metaDataType != 9) 
        {
          // Reset on every row so the next row's type name is parsed again.
          timestampMode = STATE_INITIAL;
          return super.nextRow(direction);
        }
      
      // A row whose PRIVILEGE is NO yields four rows: INSERT on this call, then REFERENCES, SELECT
      // and UPDATE on the next three calls. The underlying cursor does not move during that
      // expansion.
      if (privilegeIndex == -1) 
        {
          if (super.nextRow(direction)) 
          {
              // Index 6 is result column 7. getColumnValue replaces that column with privilegeName
              // for this metadata type.
              String privilege = super.getColumns()[6].value.getString(10,exceptions);
              if (privilege.equalsIgnoreCase("NO"))
                  {
                      privilegeName = PRIVILEGE_NAMES[0];
                      privilegeIndex = 1;
                  }
              else if (privilege.equalsIgnoreCase("YES")) {
                  privilegeName = "SELECT";
              } else {
                  privilegeName = privilege;
              }
              return true;
          }

          return false;
      } 
        else 
          {
            // The underlying row is still current, so every other column repeats its values. Once
            // UPDATE is taken the index reaches 4 and is reset to -1, so the next call reads a new
            // row.
            privilegeName = PRIVILEGE_NAMES[privilegeIndex++];
            if (privilegeIndex == PRIVILEGE_NAMES.length) privilegeIndex = -1;
            return true;
          }
	}


  // Rewrites the type information of TIMESTAMP columns, replaces NULL values
  // of some columns with empty strings and computes the privilege and
  // auto-increment columns.
  @Override
  public BaseData getColumnValue(int ordinal, int userType)
    throws SQLException 
  {
    OracleImplStatement stat = (OracleImplStatement) baseStatement;
    OracleColumn[] oracleColumns = super.getColumns();
    // Ordinals are 1-based; the column array is 0-based.
    OracleColumn oracleCol = oracleColumns[ordinal - 1];
    BaseData cvr = null;

    if (isTimestampColumn(ordinal)) 
    {
        // The type name in column 6 is parsed once per row.
        if (timestampMode == STATE_INITIAL) 
        {
            int index;
            OracleColumn oracleCol5 = oracleColumns[5];
            
            String dataType = oracleCol5.value.getString(-1, exceptions);
            
            // A quoted type name is left untouched, and the stored values are returned below.
            if (dataType.charAt(0) == '\"') 
            {
                timestampMode = STATE_DONE;
            } 
            else if ((index = dataType.indexOf("TIMESTAMP")) == -1) 
            {
                timestampMode = STATE_DONE;
            } 
            else 
            {
                timestampMode = STATE_ACTIVE;
                int openParen;
                
                // Check for fractional precision.
                if ((openParen = dataType.indexOf('(', index)) == -1) 
                {
                    // Oracle default is 6.
                    fractionalPrecision = 6;
                    // For example, "TIMESTAMP WITH TIME ZONE" gets precision 6 and keeps its name.
                    typeName = dataType;
                } 
                else 
                {
                    int closeParen;
                    closeParen = dataType.indexOf(')', openParen);
                    // For example, "TIMESTAMP(3) WITH TIME ZONE" gives precision 3 and type name
                    // "TIMESTAMP WITH TIME ZONE".
                    fractionalPrecision = Integer.parseInt(dataType.substring(openParen + 1, closeParen));
                    StringBuilder sb = new StringBuilder(dataType);
                    sb.delete(openParen, closeParen + 1);
                    typeName = sb.toString();
                }
                // Set sql type and display size depending on the time zone kind.
                if (((dataType.indexOf("TIME ZONE") != -1) || (dataType.indexOf("TZ") != -1)) && (dataType.indexOf("LOCAL") == -1)) {
                    if (((OracleImplConnection) baseStatement.connection).fetchTsWtzAsTimestamp) {
                        sqlDataType = java.sql.Types.TIMESTAMP;
                        displaySize = 26;
                    } else {
                        sqlDataType = java.sql.Types.VARCHAR;
                        if (fractionalPrecision == 0)
                            displaySize = 26;
                        else
                            displaySize = 27 + fractionalPrecision;
                    }
                } else {
                    // For example, precision 3 gives 20 + 3 = 23, and precision 0 gives 19 because
                    // there is no fraction part.
                    if (fractionalPrecision == 0)
                        displaySize = 19;
                    else
                        displaySize = 20 + fractionalPrecision;
                    sqlDataType = java.sql.Types.TIMESTAMP;
                }
            
            }
        }
        
        // STATE_DONE falls through to the generic handling below, so the stored values are used.
        if (timestampMode == STATE_ACTIVE) 
        {
            switch (ordinal) 
            {
                case 5: // java.sql.Types
                    cvr = dataFactory.createIntegerData();
                    cvr.setInt(sqlDataType);
                    return cvr;
                    
                case 6: // type name
                    cvr = dataFactory.createStringData();
                    cvr.setString(typeName);
                    return cvr;

                case 7: // Precision
                    cvr = dataFactory.createIntegerData();
                    cvr.setInt(displaySize);
                    return cvr;
                
                // The scale column is ordinal 9 for metadata type 2 and ordinal 8 for type 21.
                // Both are handled here.
                case 8:
                case 9: 
                    if (sqlDataType == java.sql.Types.TIMESTAMP) 
                    {
                        cvr = dataFactory.createIntegerData();
                        cvr.setInt(fractionalPrecision);
                        return cvr;
                    }
                    // otherwise NULL
                    cvr = dataFactory.createIntegerData();
                    cvr.setNull();
                    return cvr;
                
                default:
                    break;
            } 
            return cvr;
        }
    }

    // NULL becomes "" only for the listed pairs of column and metadata type. Any other NULL is
    // passed through.
    if ((oracleCol.value.isNull()) 
        && ((ordinal == 1 && (stat.metaDataType == 1 ||
                stat.metaDataType == 2 ||
                stat.metaDataType == 5 ||
                stat.metaDataType == 6 ||
                stat.metaDataType == 16 ||
                stat.metaDataType == 9 ||
                stat.metaDataType == 14 ||
                stat.metaDataType == 12 ||
                stat.metaDataType == 11 ||
                stat.metaDataType == 10 ||
                stat.metaDataType == 8 ||
                stat.metaDataType == 13)) ||
                (ordinal == 2 && (stat.metaDataType == 15))  || 
                (ordinal == 5 && (stat.metaDataType == 12 ||
                                 stat.metaDataType == 11 ||
                                 stat.metaDataType == 10))) )
        {
          // return zero-length string instead of NULL
            cvr = dataFactory.createStringData();
            cvr.setString("");
            return cvr;
        }
    else if (ordinal ==7 &&  (stat.metaDataType == 9) )
    {
        // Returns the name chosen by nextRow, so an expanded NO row shows INSERT, REFERENCES,
        // SELECT or UPDATE.
        cvr = dataFactory.createStringData();
        cvr.setString( privilegeName );
        return( cvr );
    } 
    else if ((ordinal == 23) && (stat.metaDataType == 2)) 
    {
        cvr = dataFactory.createStringData();
        // isAutoIncrement must be presented in JDBC-expected format
        String defaultString = 
            oracleColumns[22].value.getString(-1, exceptions);
        String isAutoIncrementString = 
            oracleColumns[23].value.getString(-1, exceptions);
        
        if ((isAutoIncrementString.equals("YES"))
          ||(defaultString != null
          && (defaultString.toUpperCase().endsWith(".\"NEXTVAL\"")  // quoted
          || defaultString.toUpperCase().endsWith(".NEXTVAL")))) // unquoted
          cvr.setString("YES");
      else
          cvr.setString("NO");
        
        return cvr;
    } 
    
    return super.getColumnValue(ordinal, userType);
  }

  // Columns whose TIMESTAMP type information is rewritten, for metadata
  // types 2 and 21.
  boolean isTimestampColumn(int ordinal) 
  {
    OracleImplStatement stat = (OracleImplStatement) baseStatement;

    // Type 2 rewrites columns 5, 6, 7 and 9; type 21 rewrites 5, 6, 7 and 8. The switch in
    // getColumnValue must match these sets.
    if (((stat.metaDataType == 2) 
            && (ordinal == 5 || ordinal == 6 || ordinal == 7 || ordinal == 9))
        ||  ((stat.metaDataType == 21) 
            && (ordinal == 5 || ordinal == 6 || ordinal == 7 || ordinal == 8)))
      return true;

    return false;
  }
}
