/*
 * Describes Oracle object types and turns Java values into driver-side collection and struct data
 * for the JDBC 4 createArray and createStruct calls. Both calls split the type name with
 * parseQualifiedName and then ask getTypeDescription for a description. On a cache miss,
 * getTypeDescription runs fetchTypeDescription, which reads the typecode and OID from the
 * dictionary and picks an array or struct shell. It then runs loadTypeAttributes, which maps
 * built-in element types through buildTypeElement and resolves user-defined ones by calling
 * getTypeDescription again. toBaseDataArray or toBaseDataStruct then wrap the values. The two
 * timestamp helpers share mutable Calendar fields that must be assigned before they run.
 */
package macromedia.jdbc.oracle;
import java.sql.Array;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Struct;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.HashMap;
import macromedia.jdbc.oracle.base.BaseArray;
import macromedia.jdbc.oracle.base.BaseData;
import macromedia.jdbc.oracle.base.BaseStruct;
import macromedia.jdbc.oracle.base.DateTimeValue;
import macromedia.jdbc.oracle.base.OracleConnectionBase;
import macromedia.jdbc.oracle.base.TypeConstants;
import macromedia.jdbc.oracle.util.ConversionContext;

/**
 * Connection implementation that holds a per-connection cache of type descriptions and the
 * character set converters used to size character columns.
 */
public class OracleImplConnection extends OracleConnectionBase {

	/* Default owner used when a type name carries no schema */
	char[] authCredentials;

	private String textSetting = "";

	/**
	 * Converter for the database character set. Non-national CHAR, VARCHAR2 and CLOB elements get
	 * it, and its getMaxCharSize scales their lengths, so it must be assigned before
	 * buildTypeElement meets such a type.
	 */
	ConversionContext charsetConverter = null;
	/**
	 * Converter for the national character set, used for NCHAR, NVARCHAR2 and any CHAR, VARCHAR2
	 * or CLOB whose character set name is NCHAR_CS. It must be assigned before those types are
	 * built.
	 */
	ConversionContext nationalCharset = null;

	/**
	 * Raw map from an "OWNER.TYPENAME" string to a fully loaded OracleTypeDescription.
	 * getTypeDescription creates it on first use, and the shown code never removes entries, so
	 * descriptions live as long as the connection.
	 */
	HashMap typeDescriptionCache;

	/**
	 * Stripped from incoming names so a PL/SQL-declared type is matched like the plain name. For
	 * example, "PL/SQL PLS NUMBER" becomes "NUMBER".
	 */
	private static String PLSQL_PACKAGE_PREFIX = "PL/SQL PLS ";

        /**
         * Maps a dictionary type name and its length, precision, scale and character set name to
         * an element carrying an internal type code, a java.sql.Types value and a Java class name.
         * Matching is exact and case-sensitive, and any name not listed ends in error 10461 with
         * that name. For CHAR, VARCHAR2 and CLOB, characterSet is dereferenced, so it must not be
         * null for those types.
         */
        public OracleTypeElement buildTypeElement (String typeName, short length, short precision, short scale, String characterSet) throws SQLException
        {
                OracleTypeElement result = new OracleTypeElement();

                /* Handle PLSQL type names */
                if (typeName.startsWith(PLSQL_PACKAGE_PREFIX))
                {
                        typeName = typeName.substring(PLSQL_PACKAGE_PREFIX.length());
                }

                /* typeCode is the Oracle internal type code, jdbcType the java.sql.Types value */
                int typeCode;
                int jdbcType;
                String javaClassName;

                // NUMBER keeps the precision and scale exactly as read from the dictionary, zeros
                // included.
                if (typeName.equals("NUMBER"))
                {
                        result.precision = precision;
                        result.scale = scale;

                        typeCode = 6;
                        javaClassName = "java.math.BigDecimal";
                        jdbcType = Types.DECIMAL;
                }
                else if (typeName.equals("CHAR"))
                {
                        // A CHAR is national only when the set name is exactly NCHAR_CS. Any other
                        // name uses the database converter.
                        result.nationalChar = characterSet.equals("NCHAR_CS");
                        typeCode = 96;
                        javaClassName = "java.lang.String";

                        if (result.nationalChar)
                        {
                                // When the connection option useCharForNationalTypes is on, a
                                // national CHAR is reported as plain CHAR rather than NCHAR.
                                jdbcType = connection.useCharForNationalTypes()
                                                ? Types.CHAR : Types.NCHAR;
                                result.charset = nationalCharset;
                        }
                        else
                        {
                                jdbcType = Types.CHAR;
                                result.charset = charsetConverter;
                        }

                        result.size = length;
                        // Column size is characters times the widest byte count of the chosen
                        // charset. For example, length 10 with a maximum of 3 bytes per character
                        // gives 30.
                        result.columnSize = length * result.charset.getMaxCharSize();
                }
                else if (typeName.equals("NCHAR"))
                {
                        // NCHAR is always national and never reads characterSet, so a null set
                        // name is harmless here.
                        result.nationalChar = true;
                        result.charset = nationalCharset;
                        result.size = length;
                        result.columnSize = length * nationalCharset.getMaxCharSize();

                        typeCode = 96;
                        javaClassName = "java.lang.String";

                        jdbcType = connection.useCharForNationalTypes()
                                        ? Types.CHAR : Types.NCHAR;
                }
                else if (typeName.equals("DATE"))
                {
                        // dateAsTimestamp starts true, so by default DATE is described as a
                        // Timestamp with precision 19, which matches the no-fraction case of the
                        // TIMESTAMP formula below.
                        if (dateAsTimestamp)
                        {
                                javaClassName = "java.sql.Timestamp";
                                typeCode = 180;
                                jdbcType = Types.TIMESTAMP;
                                result.precision = 19;
                        }
                        else
                        {
                                javaClassName = "java.sql.Date";
                                typeCode = 12;
                                jdbcType = Types.DATE;
                                result.precision = 10; /* This is the string precision for the date type */
                        }
                }
                else if (typeName.equals("VARCHAR2"))
                {
                        result.nationalChar = characterSet.equals("NCHAR_CS");
                        typeCode = 1;
                        javaClassName = "java.lang.String";

                        if (result.nationalChar)
                        {
                                jdbcType = connection.useCharForNationalTypes()
                                                ? Types.VARCHAR : Types.NVARCHAR;
                                result.charset = nationalCharset;
                        }
                        else
                        {
                                jdbcType = Types.VARCHAR;
                                result.charset = charsetConverter;
                        }

                        result.size = length;
                        result.columnSize = length * result.charset.getMaxCharSize();
                }
                else if (typeName.equals("NVARCHAR2"))
                {
                        result.nationalChar = true;
                        result.charset = nationalCharset;
                        result.size = length;
                        result.columnSize = length * nationalCharset.getMaxCharSize();

                        // NVARCHAR2 gets the same internal code as CHAR and NCHAR, not the code
                        // VARCHAR2 gets.
                        typeCode = 96;
                        javaClassName = "java.lang.String";

                        jdbcType = connection.useCharForNationalTypes()
                                        ? Types.VARCHAR : Types.NVARCHAR;
                }
                else if (typeName.equals("TIMESTAMP"))
                {
                        result.scale = scale;
                        javaClassName = "java.sql.Timestamp";
                        typeCode = 180;
                        jdbcType = Types.TIMESTAMP;

                        // Display precision is 19, plus 1 for the decimal point when there is a
                        // fraction, plus one digit per unit of scale. Scale 6 gives 26 and scale 0
                        // gives 19.
                        result.precision = (short) (19 + (scale > 0 ? 1 : 0) + scale);
                }
               else if (typeName.equals("TIMESTAMP WITH TZ"))
               {
                       result.scale = scale;

                       // fetchTsWtzAsTimestamp starts false, so by default this type is described
                       // as VARCHAR with 7 extra characters. Scale 3 then gives 19 + 1 + 3 + 7 =
                       // 30.
                       if (fetchTsWtzAsTimestamp)
                       {
                               javaClassName = "java.sql.Timestamp";
                               jdbcType = Types.TIMESTAMP;

                               result.precision = (short) (19 + (scale > 0 ? 1 : 0) + scale);
                       }
                       else
                       {
                               javaClassName = "java.lang.String";
                               jdbcType = Types.VARCHAR;

                               /* The string form carries the zone as well */
                               result.precision = (short) (19 + (scale > 0 ? 1 : 0) + scale + 7);
                       }

                       // Both branches share one internal code; only the reported Java class, SQL
                       // type and precision differ.
                       typeCode = 181;
               }
               else if (typeName.equals("CLOB"))
               {
                       // LOB types report size -1 and never set columnSize, since they have no
                       // fixed length.
                       result.size  = -1;
                       result.nationalChar = characterSet.equals("NCHAR_CS");

                       if (result.nationalChar)
                       {
                               result.charset = nationalCharset;
                       }
                       else
                       {
                               result.charset = charsetConverter;
                       }

                       javaClassName = "java.sql.Clob";
                       typeCode = 112;
                       jdbcType = Types.CLOB;
               }
               else if (typeName.equals("NCLOB"))
               {
                       result.size  = -1;

                       javaClassName = "java.sql.Clob";
                       typeCode = 112;
                       jdbcType = connection.useCharForNationalTypes()
                                          ? Types.CLOB : Types.NCLOB;
               }
               else if (typeName.equals("BLOB"))
               {
                       result.size  = -1;

                       javaClassName = "java.sql.Blob";
                       typeCode = 113;
                       jdbcType = Types.BLOB;
               }
               else if (typeName.equals("TIMESTAMP WITH LOCAL TZ"))
               {
                       result.scale = scale;
                       javaClassName = "java.sql.Timestamp";
                       jdbcType = Types.TIMESTAMP;
                       typeCode = 231;

                       result.precision = (short) (19 + (scale > 0 ? 1 : 0) + scale);
               }
              else if (typeName.equals("BINARY_FLOAT"))
              {
                      // BINARY_FLOAT and BINARY_DOUBLE keep neither precision nor scale from the
                      // dictionary.
                      javaClassName = "java.math.BigDecimal";
                      typeCode = 100;
                      jdbcType =  Types.REAL;
              }
              else if (typeName.equals("BINARY_DOUBLE"))
              {
                      javaClassName = "java.math.BigDecimal";
                      typeCode = 101;
                      jdbcType =  Types.DOUBLE;
              }
              else if (typeName.equals("INTEGER"))
              {
                      result.precision = precision;
                      result.scale = scale;
                      javaClassName = "java.math.Integer";
                      typeCode = 6;
                      jdbcType = Types.DECIMAL;
              }
              else if (typeName.equals("FLOAT"))
              {
                      // allowMaxFloat starts false, so by default FLOAT is described as DOUBLE,
                      // keeping the precision and dropping the scale.
                      if (allowMaxFloat)
                      {
                              result.precision = precision;
                              result.scale = scale;

                              typeCode = 6;
                              javaClassName = "java.math.BigDecimal";
                              jdbcType = Types.DECIMAL;
                      }
                      else
                      {
                              result.precision = precision;

                              typeCode = 6;
                              javaClassName = "java.math.Double";
                              jdbcType = Types.DOUBLE;
                      }
              }
              else if (typeName.equals("REAL"))
              {
                   typeCode = 6;
                   javaClassName = "java.math.BigDecimal";
                   jdbcType = Types.REAL;
              }
              else if (typeName.equals("DOUBLE PRECISION"))
              {
                      typeCode = 6;
                      javaClassName = "java.math.Double";
                      jdbcType = Types.DOUBLE;
              }
              else if (typeName.equals("DECIMAL"))
              {
                      result.precision = precision;
                      result.scale = scale;

                      typeCode = 6;
                      javaClassName = "java.math.BigDecimal";
                      jdbcType = Types.DECIMAL;
              }
              else if (typeName.equals("SMALLINT"))
              {
                      result.precision = precision;
                      result.scale = scale;
                      javaClassName = "java.math.Short";
                      typeCode = 6;
                      jdbcType = Types.SMALLINT;
              }
              else if (typeName.equals("RAW"))
              {
                      // RAW sizes are byte counts, so columnSize equals length with no charset
                      // scaling.
                      result.size = length;
                      result.columnSize = length;
                      result.precision = precision;
                      result.scale = scale;
                      javaClassName = "byte[]";
                      typeCode = 23;
                      jdbcType = Types.VARBINARY;
              }
              else
              {
                      /* Unsupported type */
                      String[] params = new String[]{typeName};
                      throw exceptions.generateException(10461, params);
              }

              // Every branch above must assign typeCode, jdbcType and javaClassName, or Java's
              // definite-assignment rule rejects these lines. A new branch has to set all three.
              result.javaClassName = javaClassName;
              result.typeCode = typeCode;
              result.sqlType = jdbcType;
              result.sqlTypeName = typeName;
              return result;
        }

        /**
         * Finds the dictionary typecode and OID, first in ALL_TYPES by owner, then in
         * ALL_PLSQL_TYPES with owner treated as a package name. It returns an OracleTypeArray for
         * a COLLECTION typecode and an OracleTypeStruct otherwise. The result has no attributes,
         * so loadTypeAttributes must follow. Any exception inside the lookup is dropped and the
         * method ends in error 10462 naming owner.type.
         */
        public OracleTypeDescription fetchTypeDescription (String owner, String typeIdentifier) throws SQLException
        {
                /* This fetches the type description. It does not fill in its attributes. */

                PreparedStatement statement = null;
                ResultSet rs = null;

                try
                {
                        statement = connection.prepareStatement(
                                        "SELECT TYPECODE, TYPE_OID FROM SYS.ALL_TYPES WHERE OWNER = ? AND TYPE_NAME = ?");

                        // XMLTYPE is always looked up under SYS whatever owner the caller passed.
                        // ownerName and any error text then show SYS.
                        if (typeIdentifier.equals("XMLTYPE"))
                        {
                                owner = "SYS";
                        }

                        statement.setString(1, owner);
                        statement.setString(2, typeIdentifier);
                        rs = statement.executeQuery();

                        boolean found = rs.next();

                        if (!found)
                        {
                                /* Not a schema type; look for a type declared in a PL/SQL package */
                                rs.close();
                                // The first statement is closed before the variable is reused, so
                                // the finally block only has to close the second one.
                                statement.close();
                                statement = connection.prepareStatement(
                                                "SELECT TYPECODE, TYPE_OID FROM SYS.ALL_PLSQL_TYPES WHERE PACKAGE_NAME = ? AND TYPE_NAME = ?");
                                statement.setString(1, owner);
                                statement.setString(2, typeIdentifier);
                                rs = statement.executeQuery();
                                found = rs.next();
                        }

                        if (found)
                        {
                                /* Based on the typecode determine whether it is a collection type or not */
                                OracleTypeDescription type;

                                // A null typecode would throw inside the try, and the catch turns
                                // that into error 10462 below.
                                String typeCode = rs.getString(1);

                                if (typeCode.equals("COLLECTION"))
                                {
                                        type = new OracleTypeArray();
                                }
                                else
                                {
                                        type = new OracleTypeStruct();
                                }

                                type.ownerName = owner;
                                type.typeIdentifier = typeIdentifier;
                                // The OID is kept as raw bytes, unparsed.
                                type.rawData = rs.getBytes(2);

                                return type;
                        }
                }
                catch (Exception e)
                {
                        // Any failure of the lookup is reported as an invalid object below
                }
                finally
                {
                        try
                        {
                                if (rs != null)
                                {
                                        rs.close();
                                }

                                if (statement != null)
                                {
                                        statement.close();
                                }
                        }
                        catch (SQLException e)
                        {
                                // Exceptions at cleanup time are ignored
                        }
                }

                // The object does not exist or is not accessible
                String[] params = new String[] {owner + "." + typeIdentifier};
                // Reached when neither view has a row or when anything in the try threw.
                throw exceptions.generateException(10462, params);
        }

        /**
         * Fills an existing description in place. A collection gets its single element from
         * ALL_COLL_TYPES or ALL_PLSQL_COLL_TYPES. A struct gets its attributes in ATTR_NO order
         * from ALL_TYPE_ATTRS or ALL_PLSQL_TYPE_ATTRS. Rows with a null type owner are built-in
         * and go through buildTypeElement. Rows with an owner get a placeholder, which is replaced
         * after the result set is read.
         */
        public void loadTypeAttributes (String owner, String typeIdentifier, OracleTypeDescription type) throws SQLException
        {
                String attrName;
                // Set when any row names a user-defined type. Recursive lookups wait until this
                // result set has been fully read, so they never run while it is still open.
                boolean foundChildNeedFill = false;

                PreparedStatement ps = null;
                ResultSet rs = null;

                try
                {
                        String stmt;

                        if(type.isCollection)
                        {
                                // The leading NULL keeps the column positions equal to the
                                // attribute query, so the loop reads both shapes with the same
                                // indexes.
                                stmt = "SELECT NULL, ELEM_TYPE_OWNER, ELEM_TYPE_NAME, LENGTH, PRECISION, SCALE, CHARACTER_SET_NAME " +
                                                        "FROM SYS.ALL_COLL_TYPES WHERE OWNER = ?" +
                                                        " AND TYPE_NAME = ?";
                        }
                        else
                        {
                                stmt = "SELECT ATTR_NAME, ATTR_TYPE_OWNER, ATTR_TYPE_NAME, LENGTH, PRECISION, SCALE, CHARACTER_SET_NAME " +
                                                        "FROM SYS.ALL_TYPE_ATTRS WHERE OWNER = ?" +
                                                        " AND TYPE_NAME = ?" +
                                                        " ORDER BY ATTR_NO ASC";
                        }

                        ps = connection.prepareStatement(stmt);
                        ps.setString(1, owner);
                        ps.setString(2, typeIdentifier);
                        rs = ps.executeQuery();

                        boolean foundSome = rs.next();

                        /* If there is no row, the type may be declared in a PL/SQL package,
                           so look through the ALL_PLSQL_* tables */
                        if (!foundSome)
                        {
                                if(type.isCollection)
                                {
                                        // As in fetchTypeDescription, the owner is matched against
                                        // PACKAGE_NAME in the PL/SQL views.
                                        stmt = "SELECT NULL, ELEM_TYPE_OWNER, ELEM_TYPE_NAME, LENGTH, PRECISION, SCALE, CHARACTER_SET_NAME " +
                                                        "FROM SYS.ALL_PLSQL_COLL_TYPES WHERE PACKAGE_NAME = ?" +
                                                        " AND TYPE_NAME = ?";
                                }
                                else
                                {
                                        stmt = "SELECT ATTR_NAME, ATTR_TYPE_OWNER, ATTR_TYPE_NAME, LENGTH, PRECISION, SCALE, CHARACTER_SET_NAME " +
                                                        "FROM SYS.ALL_PLSQL_TYPE_ATTRS WHERE PACKAGE_NAME = ?" +
                                                        " AND TYPE_NAME = ?" +
                                                        " ORDER BY ATTR_NO ASC";
                                }

                                rs.close();
                                ps.close();
                                ps = connection.prepareStatement(stmt);
                                ps.setString(1, owner);
                                ps.setString(2, typeIdentifier);
                                rs = ps.executeQuery();
                                foundSome = rs.next();
                        }

                        while (foundSome)
                        {
                                // Collection elements have no name; only struct attributes receive
                                // a descriptorName.
                                attrName = (type.isCollection) ? null : rs.getString(1);

                                String elementOwner = rs.getString(2);
                                String elementTypeName = rs.getString(3);
                                // getShort returns 0 for SQL NULL, so an undeclared length,
                                // precision or scale reaches buildTypeElement as 0. A NUMBER with
                                // no declared precision thus gets precision 0 and scale 0.
                                short elementLength = rs.getShort(4);
                                short elementPrecision = rs.getShort(5);
                                short elementScale = rs.getShort(6);
                                String characterSetName = rs.getString(7);

                                OracleTypeDescription elementType = null;

                                if(type.isCollection)
                                {
                                        // A collection may have only one element row; a second row
                                        // ends in error 10463.
                                        if(((OracleTypeArray)type).elementType != null)
                                        {
                                                /* Element type already added */
                                                String[] params = new String[] {owner + "." + typeIdentifier};
                                                throw exceptions.generateException(10463, params);
                                        }

                                        if (elementOwner != null)
                                        {
                                                /* user defined element type, resolved below */
                                                elementType = new OracleTypeArray();
                                                // The placeholder carries only owner and name; the
                                                // resolution step after the loop replaces it.
                                                elementType.ownerName = elementOwner;
                                                elementType.typeIdentifier = elementTypeName;

                                                foundChildNeedFill = true;
                                        }
                                        else
                                        {
                                                elementType = buildTypeElement (elementTypeName,elementLength,elementPrecision,elementScale,characterSetName);
                                        }

                                        ((OracleTypeArray)type).elementType = elementType;
                                }
                                else
                                {
                                        if (elementOwner != null)
                                        {
                                                /* user defined attribute type, resolved below */
                                                elementType = new OracleTypeStruct();
                                                elementType.ownerName = elementOwner;
                                                elementType.typeIdentifier = elementTypeName;

                                                foundChildNeedFill = true;
                                        }
                                        else
                                        {
                                                elementType = buildTypeElement (elementTypeName,elementLength,elementPrecision,elementScale,characterSetName);
                                        }

                                        // The attribute name stays on the element, so struct
                                        // attributes keep their column names in ATTR_NO order.
                                        elementType.descriptorName = attrName;
                                        ((OracleTypeStruct)type).attributes.add(elementType);
                                }

                                foundSome = rs.next();
                        }

                        /* Verify the loaded attributes */
                        if(type.isCollection)
                        {
                                // A collection with no element row ends in error 10464.
                                if(((OracleTypeArray)type).elementType == null)
                                {
                                        String[] params = new String[] {owner + "." + typeIdentifier};
                                        throw exceptions.generateException(10464, params);
                                }
                        }
                        else
                        {
                                // XMLTYPE must have no attributes, or error 10465 follows. Any
                                // other struct needs at least one, or error 10466 follows.
                                if(typeIdentifier.equals("XMLTYPE"))
                                {
                                        /* XMLTYPE never has attributes */
                                        if(((OracleTypeStruct)type).attributes.size() > 0)
                                        {
                                                String[] params = new String[] {owner + "." + typeIdentifier};
                                                throw exceptions.generateException(10465, params);
                                        }
                                }
                                else if (((OracleTypeStruct)type).attributes.size() <= 0)
                                {
                                        String[] params = new String[] {owner + "." + typeIdentifier};
                                        throw exceptions.generateException(10466, params);
                                }
                        }

                        /* resolve user defined child types */
                        if (foundChildNeedFill)
                        {
                                if (type.isCollection)
                                {
                                        OracleTypeArray parent = (OracleTypeArray)type;
                                        // The element placeholder is swapped for a fully loaded,
                                        // cached description of the named type.
                                        parent.elementType = getTypeDescription(parent.elementType.ownerName,parent.elementType.typeIdentifier);
                                }
                                else
                                {
                                        OracleTypeStruct parent = (OracleTypeStruct)type;
                                        for (int childIndex = 0; childIndex < parent.attributes.size(); childIndex++)
                                        {
                                                OracleTypeDescription child = (OracleTypeDescription) parent.attributes.get(childIndex);

                                                // Only entries with a non-null owner are replaced,
                                                // and set() by index keeps the ATTR_NO order.
                                                if(child.ownerName != null)
                                                {
                                                        parent.attributes.set(childIndex,getTypeDescription(child.ownerName,child.typeIdentifier));
                                                }
                                        }
                                }
                        }
                }
                catch (Exception e)
                {
                        // Failures while loading the attributes are not reported here
                }
                finally
                {
                        try
                        {
                                if (rs != null)
                                {
                                        rs.close();
                                }

                                if (ps != null)
                                {
                                        ps.close();
                                }
                        }
                        catch (SQLException e)
                        {
                                // Exceptions during cleanup are ignored
                        }
                }
        }

	/* Returns the cached description of a type, loading and caching it on first use */
	public OracleTypeDescription getTypeDescription (String owner, String typeName) throws SQLException
	{

		OracleTypeDescription typeDescription = null;

		// Cache key joins owner and name with a dot. For example, "APP" and "POINT" give
		// "APP.POINT". The comparison is case-sensitive, so "app.point" is a different entry.
		String tempName = owner + "." + typeName;

		// On the first call the map is only created; the lookup is skipped because it is certainly
		// empty.
		if(typeDescriptionCache == null)
		{
			typeDescriptionCache = new HashMap();
		}
		else
		{
			typeDescription = (OracleTypeDescription)typeDescriptionCache.get(tempName);
		}


		if (typeDescription != null)
		{
			return typeDescription;
		}
		else
		{

			// Fetch then load must run in this order, because the fetched shell has no attributes.
			// The entry is cached only after both return, so a failing fetch caches nothing.
			typeDescription = fetchTypeDescription (owner, typeName);

			loadTypeAttributes (owner, typeName, typeDescription);

			typeDescriptionCache.put (tempName, typeDescription);
		}

		return typeDescription;
	}

	// split up name into a string array
	// index 0 is the owner
	// index 1 is the typeName
	public String[] parseQualifiedName(String name) throws SQLException
	{
		// Slot 0 holds the owner and slot 1 the type name. A null owner means the caller
		// substitutes its default owner.
		String[] result = new String[2];
		int index;

		// A name shorter than 3 characters cannot hold an owner, a dot and a name. It is taken
		// as-is, case kept, with the owner from authCredentials. For example, "ab" gives [owner,
		// "ab"].
		if (name.length() < 3) {
			result[0] = new String(authCredentials); // Assume type in this user's schema
			result[1] = name;
			return result;
		}

		// Check for a leading quoted name
		if (name.charAt(0) == '"') {
			// Finds the closing quote; a quote with no partner ends in error 10467.
			index = name.indexOf('"', 1);
			if (index < 0) {
				// Quoting is incorrect
				String[] params = {name};
				throw exceptions.generateException(10467, params);
			}

			// A quoted part followed by more text becomes the owner, and parsing continues from
			// the closing quote. For example, "\"Ab\".C" sets owner "Ab" and leaves "\".C", which
			// later gives name "C".
			if (index + 1 < name.length()) {
				// The name starts with a quoted owner; "X".Y
				result[0] = name.substring(1, index);
				name = name.substring(index);
			} else {
				// "Simple Name"
				result[1] = name.substring(1, index);
				return result;
			}
		}

		// Locate "."
		index = name.indexOf('.');

		// With no dot, any quoted text taken as owner moves to the name slot. For example,
		// "\"Ab\"x" gives [null, "Ab"], and the trailing x is dropped.
		if (index < 0) {
			// No owner given
			if (result[0] != null) {
				// Shift the quoted string
				result[1] = result[0];
				result[0] = null;
			} else {
				// An unquoted name with no dot is upper-cased. For example, "point" gives [null,
				// "POINT"].
				result[1] = name.toUpperCase();
			}

			return result;
		}

		// A "dot" was found
		if (index + 1 >= name.length()) {
			// Incorrect format, illegal ending "X.Y."
			String[] params = {name};
			throw exceptions.generateException(10467, params);
		}

		if (result[0] == null) {
			// An unquoted owner is upper-cased, so "app.point" gives ["APP", "POINT"]. A quoted
			// owner set earlier keeps its case.
			result[0] = name.substring(0, index).toUpperCase();
		}

		if (name.charAt(index + 1) == '"') {
			// A quoted type name after the dot keeps its case. For example, "APP.\"Pt\"" finds the
			// quotes at 4 and 7 and gives ["APP", "Pt"]. A missing closing quote ends in error
			// 10467.
			int index2 = name.indexOf('"', index + 2);

			if (index2 < 0) {
				// Incorrect quoting
				String[] params = {name};
				throw exceptions.generateException(10467, params);
			}

			// Quoted name
			result[1] = name.substring(index + 2, index2);
		} else {
			// Non-Quoted name
			result[1] = name.substring(index + 1).toUpperCase();
		}

		return result;
	}

	/**
	 * Wraps Java values as driver data for a collection type. A null array is passed on as count
	 * -1 and returned with no element data filled. Object elements use the BaseStruct descriptor,
	 * nested collections use the BaseArray row source, and scalars become handlers from
	 * createObjectHandler. An element of the wrong class fails its cast with ClassCastException.
	 */
	public OracleBaseDataArray toBaseDataArray (OracleTypeArray type, Object[] values) throws SQLException
	{

		BaseData[] elementData;
		int count = (values == null) ? -1 : values.length;

		OracleBaseDataArray baseDataArray = new OracleBaseDataArray (type, count, connection);

		if (values == null)
		{
			return baseDataArray;
		}

		// Elements are written into the array the OracleBaseDataArray constructor allocated, one
		// slot per value.
		elementData = baseDataArray.elementData;

		for (int i=0; i<count; i++)
		{

			BaseData baseData = null;

			// A null element of an object or collection type stays a null slot rather than
			// becoming a handler.
			if (type.elementType.isReference)
			{
				if (values[i]==null)
				{
					baseData= null;
				}
				else
				{
					BaseStruct baseStruct = (BaseStruct)values[i];
					baseData = baseStruct.getDescriptor();
				}
			}
			else if(type.elementType.isCollection)
			{
				if(values[i] == null)
				{
					baseData = null;
				}
				else
				{
					BaseArray baseArray = (BaseArray)values[i];
					baseData = baseArray.getRowSource();
				}
			}
			else
			{
				Object temp = values[i];

				// The handler type comes from the Java value together with the element's SQL type;
				// a null scalar still passes through here.
				int typeId = BaseData.typeIdFor(temp, type.elementType.sqlType);

				/* 13 is the timestamp type id */
				if (temp != null && typeId == 13)
				{
					Timestamp ts = (Timestamp)temp;
					// A Timestamp is wrapped in a DateTimeValue with a null second argument before
					// the handler is built.
					temp = new DateTimeValue(ts, null);
				}

				baseData = createObjectHandler(typeId,TypeConstants.INSTANCE, temp);
			}

			elementData[i] = baseData;
		}

		return baseDataArray;
	}

	/**
	 * Same conversion as toBaseDataArray but for a struct, pairing values by position with the
	 * attributes in ATTR_NO order. A null array returns a struct built with isnull true and no
	 * attribute data.
	 */
	public OracleBaseDataStruct toBaseDataStruct (OracleTypeStruct type, Object[] values) throws SQLException
	{

		BaseData[] fieldData;

		boolean isnull = (values == null);

		OracleBaseDataStruct dataStruct = new OracleBaseDataStruct(type,isnull, connection);

		if (isnull)
		{
			return dataStruct;
		}

		// The value count must equal the attribute count, or error 10459 follows with SQLState
		// 08001. For example, 2 values for a 3-attribute type give params {"2", type name, "3"}.
		if (values.length != type.attributes.size())
		{
			String[] params = {"" + values.length, type.typeIdentifier, "" + type.attributes.size()};
			throw exceptions.generateExceptionWithState(10459, params, "08001");
		}

		fieldData = dataStruct.attributeData;

		for (int i=0; i<values.length; i++)
		{

			BaseData baseData = null;

			OracleTypeDescription attrib = (OracleTypeDescription) type.attributes.get(i);

			if (attrib.isReference)
			{
				if (values[i]==null)
				{
					baseData= null;
				}
				else
				{
					BaseStruct baseStruct = (BaseStruct)values[i];
					baseData = baseStruct.getDescriptor();
				}
			}
			else if(attrib.isCollection)
			{
				if(values[i] == null)
				{
					baseData = null;
				}
				else
				{
					BaseArray baseArray = (BaseArray)values[i];

					if (baseArray != null)
					{
						baseData = baseArray.getRowSource();
					}
				}
			}
			else
			{
				Object temp = values[i];

				int typeId = BaseData.typeIdFor(temp, type.sqlType);

				/* 13 is the timestamp type id */
				if (temp != null && typeId == 13)
				{
					Timestamp ts = (Timestamp)temp;
					temp = new DateTimeValue(ts, null);
				}

				// Scalar attributes become handlers the same way array elements do, after the
				// Timestamp wrapping above.
				baseData = createObjectHandler(typeId,TypeConstants.INSTANCE, temp);
			}

			fieldData[i] = baseData;
		}

		return dataStruct;
	}

	// JDBC 4 Methods
	@Override
	public Array createArray (String typeName, Object[] elements) throws SQLException
	{
		// Resolves the name, loads or reuses the cached description, requires a collection type
		// and wraps the converted elements in a BaseArray.
		String[] splitType = parseQualifiedName(typeName);

		OracleTypeDescription typeDescription;

		try {
			// With no owner in the name, a fresh String is built from authCredentials as the
			// owner.
			typeDescription = getTypeDescription(
					splitType[0] != null ? splitType[0] : new String(authCredentials),
					splitType[1]);
		} catch (SQLException e) {
			throw e;
		}

		// The description is already cached before this check, so a name that is not a collection
		// is still cached and then rejected with error 10468.
		if (!typeDescription.isCollection) {
			String[] params = new String[] {typeName};
			throw exceptions.generateException(10468, params);
		}

		OracleBaseDataArray baseDataArray = toBaseDataArray (((OracleTypeArray)typeDescription),elements);

		return new BaseArray (connection, baseDataArray);
	}

	@Override
	public Struct createStruct (String typeName, Object[] attributes) throws SQLException
	{
		// Same flow as createArray, but it requires an object type and returns a BaseStruct.
		String[] splitType = parseQualifiedName(typeName);

		OracleTypeDescription typeDescription;

		try {
			typeDescription = getTypeDescription(
					splitType[0] != null ? splitType[0] : new String(authCredentials),
					splitType[1]);
		} catch (SQLException e) {
			throw e;
		}


		// A description whose isReference is false ends in error 10469 before the cast to
		// OracleTypeStruct.
		if (!typeDescription.isReference)
		{
			String[] params = new String[] {typeName};
			throw exceptions.generateException(10469, params);
		}

		OracleBaseDataStruct baseDataStruct = toBaseDataStruct (((OracleTypeStruct)typeDescription),attributes);

		return new BaseStruct(connection,baseDataStruct);
	}

	static int powersOfTen[]= {1000000000,100000000,10000000,1000000,100000,10000,1000,100,10,1};

	static final String ALGORITHM_AES256	= "AES256";
	static final String ALGORITHM_AES192	= "AES192";
	static final String ALGORITHM_AES128	= "AES128";
	static final String ALGORITHM_RC4_256	= "RC4_256";
	static final String ALGORITHM_RC4_128	= "RC4_128";
	static final String ALGORITHM_3DES168	= "3DES168";
	static final String ALGORITHM_3DES112	= "3DES112";
	static final String ALGORITHM_DES		= "DES";

	static final String ALGORITHM_RC4_56	= "RC4_56";
	static final String ALGORITHM_RC4_40	= "RC4_40";


	/**
	 Rebuilds the value's date and time fields from its instant using serverCalendar.
	*/
	public DateTimeValue normalizeTimestamp (DateTimeValue ts)
	{
		// Nanoseconds are taken from the input, because Calendar keeps only milliseconds.
		int nanos = ts.getNanos();
		// Writing into the shared serverCalendar makes the fields below read the same instant in
		// that calendar's zone. serverCalendar must be assigned first, and the method mutates it,
		// so calls must not overlap.
		serverCalendar.setTimeInMillis(ts.getTimeInMillis());
		return new DateTimeValue(serverCalendar.get(Calendar.YEAR),
								serverCalendar.get(Calendar.MONTH),
								serverCalendar.get(Calendar.DAY_OF_MONTH),
								serverCalendar.get(Calendar.HOUR_OF_DAY),
								serverCalendar.get(Calendar.MINUTE),
								serverCalendar.get(Calendar.SECOND),
								nanos,
								serverCalendar.get(Calendar.ERA),
								null);
	}

	/**
	 Shifts the timestamp by the session's time zone offset.
	 */
	public DateTimeValue shiftTimestamp (DateTimeValue ts)
	{
		// The era is saved because the six-field set below does not touch it. Setting it
		// explicitly keeps dates before the common era intact.
		int nanos = ts.getNanos();
		int era = ts.getEra();

		calendar.set(ts.getYear(),
				     ts.getMonth(),
				     ts.getDay(),
				     ts.getHour(),
				     ts.getMinute(),
				     ts.getSecond());
		calendar.set (Calendar.ERA, era);

		int hours = this.getSessionTzHours();
		int minutes = this.getSessionTzMinutes();

		// add carries overflow into larger fields. For example, 23:30 with a session offset of +1
		// h 45 min gives 01:15 on the next day.
		calendar.add(Calendar.HOUR, hours);
		calendar.add(Calendar.MINUTE, minutes);

		return new DateTimeValue(calendar.get(Calendar.YEAR),
									calendar.get(Calendar.MONTH),
									calendar.get(Calendar.DAY_OF_MONTH),
									calendar.get(Calendar.HOUR_OF_DAY),
									calendar.get(Calendar.MINUTE),
									calendar.get(Calendar.SECOND),
									nanos,
									calendar.get(Calendar.ERA),
									null);
	}

	/**
	 * Shared calendar used by shiftTimestamp; it is not initialized here and must be assigned
	 * before that method runs.
	 */
	Calendar calendar;
	/**
	 * Calendar used by normalizeTimestamp; it must also be assigned before use.
	 */
	Calendar serverCalendar;
	/**
	 * When true, FLOAT is described as DECIMAL with scale. It starts false and is private, so only
	 * this class can change it.
	 */
	private boolean allowMaxFloat = false;
	/**
	 * Chooses Timestamp (true) or String (false, the default) as the description of TIMESTAMP WITH
	 * TZ.
	 */
	public boolean fetchTsWtzAsTimestamp = false;
	/**
	 * Chooses Timestamp (true, the default) or java.sql.Date as the description of DATE.
	 */
	public boolean dateAsTimestamp = true;

}
