package macromedia.jdbc.oracle.base;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

/**
 * An implementation of the ParameterMetaData class.
 * <p>
 *
 */

public class ParameterMetaDataImpl implements ParameterMetaData
{
	/** Our CVS "signature" */
    private static String footprint = "$Revision$";

    /** Array binder that supplied the metadata */
    ArrayBinder parameters;

    /** Constructs the ParameterMetaDataImpl object. */
    public ParameterMetaDataImpl()
    {
    }

    /** Constructs the ParameterMetaDataImpl object. */
    public ParameterMetaDataImpl(ArrayBinder parameters)
    {
        // The no-argument constructor leaves parameters null. Every query method then needs
        // setParameters called first.
        setParameters(parameters);
    }

    public void setParameters (ArrayBinder parameters)
	{
        this.parameters = parameters;
	}

    //
    // ParameterMetaData methods

    @Override
    public int getParameterCount() throws SQLException
    {
        // The count comes straight from the binder, so it follows later changes to that binder.
        return parameters.getCount();
    }

    @Override
    public int isNullable (int param) throws SQLException
    {
        // JDBC parameter numbers start at 1 while getParameterInfo indexes from 0, so parameter 1
        // reads entry 0. The same shift applies in every method below.
        return parameters.getParameterInfo (param-1).nullable;
    }

    @Override
    public boolean isSigned (int param) throws SQLException
    {
        return parameters.getParameterInfo (param-1).signed;
	}

    @Override
    public int getPrecision (int param) throws SQLException
    {
        return parameters.getParameterInfo (param-1).precision;
    }

    @Override
    public int getScale (int param) throws SQLException
    {
        return parameters.getParameterInfo (param-1).scale;
    }

    @Override
    public int getParameterType (int param) throws SQLException
	{
        return parameters.getParameterInfo (param-1).sqlType;
	}

    @Override
    public String getParameterTypeName(int param) throws SQLException
    {
        return parameters.getParameterInfo (param-1).typeName;
    }

    @Override
    public String getParameterClassName(int param) throws SQLException
    {
        return parameters.getParameterInfo (param-1).className;
    }

    /**
     * Retrieves the mode of the parameter.
     *
     * @param param the first parameter is <code>1</code>, the second
     * is <code>2</code>, ...
     * @return the mode of the parameter.  The mode can be:  <UL>
     * <LI> <code>parameterModeIn</code>,
     * <LI> <code>parameterModeOut</code>,
     * <LI> <code>parameterModeUnknown</code>, or
     * <LI> <code>parameterModeInOut</code>
     * </UL>
     */
    @Override
    public int getParameterMode(int param) throws SQLException
    {
        return parameters.getParameterInfo (param-1).mode;
    }

    @Override
    public boolean isWrapperFor(Class<?> iface)
    {
        // This is true when this object is an instance of iface.
        return WrapperSupport.isWrapperFor(iface, this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        // castOrNull gives null when this object can't be cast to iface. That null is turned into
        // a SQLException with state HY000 rather than being returned.
        T ret = (T) WrapperSupport.unwrap(iface, this);

        if (ret == null)
            throw new SQLException ("Cannot unwrap object to class " + iface.getCanonicalName(), "HY000");

        return ret;
    }
}
