package macromedia.jdbc.oracle.base;

import java.sql.SQLException;
import java.sql.Struct;
import java.util.Map;

/**
 * This class implements the java.sql.Struct interface. Only a limited
 * subset of functionality is supported.
 */
public class BaseStruct implements Struct
{
	//---------------------------------------------------------------------------
	// Instance data members
	//---------------------------------------------------------------------------

	StructData descriptor;


    private BaseConnection connection;

	//---------------------------------------------------------------------------
	// BaseStruct Constructor.
	//---------------------------------------------------------------------------

	public BaseStruct( BaseConnection connection , StructData descriptor )
	{
		this.connection = connection;
		this.descriptor = descriptor;
	}

	//---------------------------------------------------------------------------
	// Class methods required by the Struct interface.
	//---------------------------------------------------------------------------

	/**
	 * Return the Object[] of attributes for this Struct.
	 *
	 * @return    The attributes for this Struct.
	 * @exception java.sql.SQLException Unknown.
	 */
	public Object[] getAttributes() throws SQLException
	{
		// One slot per attribute in descriptor order; missing data and SQL NULL both leave the
		// slot null.
		int count = descriptor.getCount();
		Object[] attributes = new Object[ count ];

		BaseExceptions exceptions = connection.exceptions;

		for(int i=0; i < count; i++)
		{
			BaseData data = descriptor.getAttribute(i);
			Object object = null;

			if( data != null && ! data.isNull() )
			{
				// Each value is converted by the attribute type the descriptor records for that
				// position, not by the data's own type.
				int internalType = BaseData.getInternalType( descriptor.getAttributeType(i) );
				object = data.getObject(internalType,Integer.MAX_VALUE,-9999,connection,exceptions);
			}

			attributes[i] = object;
		}

		return attributes;
	}

	/**
	 * Return this Struct's Object[] of attributes (using map).
	 *
	 * @param     Map of the named types.
	 * @return    The attributes for this Struct.
	 * @exception java.sql.SQLException Currently unimplemented,
	 *                                  returns null.
	 */
	public Object[] getAttributes( Map<String,Class<?>> map ) throws SQLException
	{
		return null;
	}

	/**
	 * Return this Struct's SQL Type name.
	 *
	 * @return    The SQL Type name for this Struct.
	 * @exception java.sql.SQLException Unknown.
	 */
	public String getSQLTypeName() throws SQLException
	{
		return descriptor.getSQLTypeName();
	}

	/**
	 * Return this Struct's descriptor.
	 *
	 * @return    The descriptor for this Struct.
	 */
	public StructData getDescriptor()
	{
		return descriptor;
	}

}
