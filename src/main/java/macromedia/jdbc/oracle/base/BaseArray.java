package macromedia.jdbc.oracle.base;

import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Struct;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Map;

/**
 * <code>BaseArray</code> implements the methods of <code>java.sql.Array</code>.  The elements are held either
 * as an array of <code>BaseData</code> values or in an <code>AbstractArrayData</code> row source.
 */
public class BaseArray implements Array
{
	static final String footprint = "$Revision$";

	/** The element values, when the array is not backed by a row source. */
	private BaseData[] elements;

	/** If we came from a result set, then we keep the data here. This can be null and 
	 * elements used instead. */ 
	AbstractArrayData rowSource;  
	
	/** The element size used when slicing and building result sets */
	private int elementSize;

	/** The type of all the elements that make up this array */
	private int baseType;  

	/** This gives the format info for the elements of this array.  May be null if not
	 * known. */
	private ColumnDescriptor typeInfo;	   
	
	/** The statement used to build the result sets of this array; null if the array came from a connection. */
	private OracleStatement statement;
	 
	/** Pointer back to connection */
	private BaseConnection connection;
	
	/** Exception generator */
	private BaseExceptions exceptions;
	
	/** Keep track of freed state. */
	private boolean freed;

	/**
	 * <code>BaseArray</code> creates an array from a set of element values.
	 * @param elements The set of values for this array.
	 * @param statement The statement that supplies the connection and exceptions
	 * @param baseType The base type of the array
	 * @param elementSize The element size
	 */
	public BaseArray(BaseData[] elements, OracleStatement statement, int baseType, int elementSize)
	{
		// The statement must not be null, because the connection and the exception generator are
		// both taken from it.
		this.elements = elements;
		this.statement = statement;
		this.connection = this.statement.connection;
		this.baseType = baseType;
		this.elementSize = elementSize;
		exceptions = statement.exceptions;
		freed = false;
	}
	
  /**
   * <code>BaseArray</code> creates an array whose values are held by a row source.
   * @param connection The connection
   * @param rowSource The source to hold the rows of the array.
   */
	public BaseArray(BaseConnection connection, AbstractArrayData rowSource)
	{
		this.rowSource = rowSource;
		this.connection = connection;
		this.statement = null;
		this.baseType = rowSource.getCapacity();
		this.elementSize = rowSource.getCount();
		exceptions = this.connection.exceptions;
		freed = false;
	}
	   
	public void setTypeInfo(ColumnDescriptor c)
	{
		this.typeInfo = c;
	}
	
	/**
	 * Load the data from this array as an <code>Object</code> that can be examined
	 * as a Java array.
	 */
	@Override
	public Object getArray() throws SQLException 
	{
		// Every public accessor checks this first. free() nulls the elements, the row source and
		// the connection, so a freed array fails with 6149 instead of a NullPointerException.
		if (freed)
		{
			throw exceptions.createByCode(6149);
		}

		// Is it an array of rows?
		if (rowSource == null)
		{
			// Converts each element to its Java value in an array of the class chosen for
			// baseType. Null elements stay as null entries.
			Object [] value = newArrayOfType(baseType, elements.length);
			int dataType = BaseData.getInternalType(baseType);
			for (int i = 0; i < elements.length; i++)
			{
				BaseData bd = elements[i];
				Object x = null;
				if (!bd.isNull())
				{
					x = bd.getObject(dataType, Integer.MAX_VALUE, -9999, connection, exceptions);
				}
				value[i] = x;
			}
			return(value);
		}

		// If we're still here, it came from a row source
		Object [] srcvalue = rowSource.getValues();
		Object [] value = newArrayOfType(baseType, srcvalue.length);
		int dataType = BaseData.getInternalType(baseType);
		for (int i = 0; i < srcvalue.length; i++)
		{
			// The row source must hold BaseData values. Anything else fails the cast.
			BaseData bd = (BaseData) srcvalue[i];
			Object x = null;
			if (!bd.isNull())
			{
				x = bd.getObject(dataType, Integer.MAX_VALUE, -9999, connection, exceptions);
			}
			value[i] = x;
		}
		return(value);
	}
	
	public AbstractArrayData getRowSource()
	{
		return this.rowSource;
	}

	/**
	 * Get the value represented by the slice beginning (one-based index) at <code>index</code> for
	 * <code>count</code> elements.
	 */
	private Object[] slice(long index, int count) throws SQLException
	{
		// The index is one-based, so index 1 is elements[0]. Valid indexes are 1 through
		// elements.length, and count must be positive. Both failures raise 6125, naming the
		// offending argument.
		Object[] source = (rowSource == null) ? elements : rowSource.getValues();
		long zBasedIndex = index-1;
		if (zBasedIndex < 0 || zBasedIndex >= source.length)
		{
			String[] elems = { "index"};
			throw exceptions.createWithArgs(6125, elems);
		}
		if (count <= 0)
		{
			String[] elems = { "count"};
			throw exceptions.createWithArgs(6125, elems);
		}
		// A request for the whole array returns the backing array itself, not a copy.
		if (zBasedIndex == 0 && count == source.length)
		{
			return (source);
		}
		// We have to create an array of the appropriate size
		long savedCount = count;
		// A count that runs past the end is clipped. For example, with 5 elements, index 4 and
		// count 10, zBasedIndex is 3 and only 2 elements (the 4th and 5th) are returned.
		if (count > source.length - zBasedIndex)
		{
			savedCount = source.length - zBasedIndex;
		}
		Object [] result = BaseData.createArray(elementSize, (int)savedCount);
		for (int i = 0; i < savedCount; i++)
		{
			result[i] = source[(int)zBasedIndex+i];
		}
		return(result);
	}
	
	@Override
	public Object getArray(long index, int count) throws SQLException
	{
		if (freed)
		{
			throw exceptions.createByCode(6149);
		}
		// Returns the BaseData elements themselves, not the converted values that getArray()
		// gives.
		return(slice(index, count));
	}
	
	@Override
	public Object getArray(long index, int count, Map map) throws SQLException
	{
		if (freed)
		{
			throw exceptions.createByCode(6149);
		}
		// The map parameter is ignored
		return(slice(index, count));
	}
	
	@Override
	public Object getArray(Map map) throws SQLException
	{
		if (freed)
		{
			throw exceptions.createByCode(6149);
		}

		// The map parameter is ignored
		return(getArray());
	}
	
	@Override
	public int getBaseType() throws SQLException
	{
		if (freed)
		{
			throw exceptions.createByCode(6149);
		}
		return(baseType);
	}
	
	@Override
	public String getBaseTypeName() throws SQLException
	{
		if (freed)
		{
			throw exceptions.createByCode(6149);
		}
		// With no type info the base type name is an empty string.
		if (typeInfo == null)
		{
			return("");
		}
		return (typeInfo.getTypeName());
	}
	
	/**
	 * Produce a <code>ResultSet</code> whose data is equal to the array at <code>values</code>.
	 */
	private ResultSet toResultSet(Object [] values) throws SQLException
	{
		// Builds a one-column result set whose only descriptor is typeInfo.
		ArrayRowResultSet rs = new ArrayRowResultSet(values, elementSize, connection.implConnection);
		ColumnMap cols = new ColumnMap();
		// Construct a descriptor if we don't have one
		if (typeInfo == null)
		{
			// A descriptor built here is stored on the array, so later calls reuse it. ROWID is
			// described as NCHAR and -10 as NCLOB.
			typeInfo = new ColumnDescriptor(baseType);
			if (typeInfo.type == Types.ROWID)
			{
				typeInfo.type = Types.NCHAR;
			} else if (typeInfo.type == -10)
			{
				typeInfo.type = Types.NCLOB;
			}
		}
		// Add the ColumnDescriptor to the ColumnMap
		cols.add(typeInfo);
		// If we come from a statement, get it from there.  Otherwise generate our own
		if (statement == null)
		{
			BaseResultSet2 result = new BaseResultSet2();
			if (result != null)
			{
				result.initFromConnection(connection, cols, rs);
			}
			return(result);
		} else
		{
			ResultSet result = DriverConnectionFactory.classCreator.createResultSet(statement, cols, rs);
			return(result);
		}	  
	}
	  
	@Override
	public ResultSet getResultSet() throws SQLException
	{
		if (freed)
		{
			throw exceptions.createByCode(6149);
		}

		// Is it an array of rows?
		if (rowSource == null)
		{
			return(toResultSet(elements));
		}
		return(toResultSet(rowSource.getValues()));
	}
	
	@Override
	public ResultSet getResultSet(long index, int count) throws SQLException
	{
		if (freed)
		{
			throw exceptions.createByCode(6149);
		}

		return(toResultSet(slice(index, count)));
	}
	
	@Override
	public ResultSet getResultSet(long index, int count, Map map) throws SQLException
	{
		if (freed)
		{
			throw exceptions.createByCode(6149);
		}

		return(toResultSet(slice(index, count)));
	}
	
	@Override
	public ResultSet getResultSet(Map map) throws SQLException
	{
		if (freed)
		{
			throw exceptions.createByCode(6149);
		}

		// Is it an array of rows?
		if (rowSource == null)
		{
			return(toResultSet(elements));
		}
		return(toResultSet(rowSource.getValues()));
	}

	/**
	 * Create an empty Java array of the proper element class for the given SQL type.
	 */
	Object [] newArrayOfType(int baseType, int size)
	{
		// Unlisted types fall back to Object[]. The binary types, 998 and 999 give byte[][], so
		// each entry is one byte[].
		switch (baseType)
	 	{
		case Types.LONGNVARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.ROWID:
		case Types.LONGVARCHAR:
		case Types.CHAR:
		case Types.VARCHAR: return(new String [size]);

		case -10:
		case Types.CLOB:
		case Types.NCLOB: return(new Clob [size]);

		case Types.BIT:
		case Types.BOOLEAN: return(new Boolean [size]);

		case Types.TINYINT: 
		case Types.INTEGER:
		case Types.SMALLINT: return(new Integer [size]);

		case Types.BIGINT: return(new Long [size]);

		case Types.LONGVARBINARY:
		case Types.VARBINARY:
		case Types.BINARY:
		case 998:
		case 999: return(new byte [size][]);

		case Types.NUMERIC:
		case Types.DECIMAL: return(new BigDecimal [size]);

		case Types.FLOAT:
		case Types.DOUBLE: return(new Double [size]);

		case Types.REAL: return(new Float [size]);

		case Types.DATE: return(new Date [size]);

		case Types.TIME: return(new Time [size]);

		case Types.TIMESTAMP: return(new Timestamp [size]);

		case Types.STRUCT: return(new Struct [size]);

		case Types.ARRAY: return(new BaseArray [size]);

		case Types.BLOB: return(new Blob [size]);

		case Types.SQLXML: return(new Reader [size]);

	 	default:
	 	return(new java.lang.Object [size]);
	 	}
	}
	
	/**
	 * Free the array state
	 */
	@Override
	public void free() throws SQLException
	{
		// Null out the elements to ensure memory is actually freed
		if (elements != null)
		{
			// Clearing the slots also empties the array that a whole-array getArray(index, count)
			// call handed out. Nulls are checked, so calling free() twice does not fail.
			for (int i = 0; i < elements.length; i++)
			{
				elements[i] = null;
			}
		}
		this.elements = null;
		// Make sure that if we lived in a container, it gets freed
		if (rowSource != null)
		{
			this.rowSource.free();
		}
		this.rowSource = null;
		typeInfo = null;
		statement = null;
		connection = null;
		freed = true;
	}
}
