package macromedia.jdbc.oracle;

import java.sql.SQLException;

import macromedia.jdbc.oracle.base.AbstractArrayData;
import macromedia.jdbc.oracle.base.BaseConnection;
import macromedia.jdbc.oracle.base.BaseData;

/**
 * The elements of a value of an Oracle collection type, as created by
 * OracleImplConnection.createArray; BaseArray reads them through getValues.
 */
public class OracleBaseDataArray extends AbstractArrayData {
    private static String footprint = "$Revision$";

    /** The collection type. */
    public OracleTypeArray typeDescription;

    /** One slot per element. */
    public BaseData[] elementData;

    /**
     * A count of -1 makes a NULL collection with no elements.
     */
    public OracleBaseDataArray(OracleTypeArray type, int count, BaseConnection connection) {
        this.typeDescription = type;
        this.connection = connection;
        this.type = 2003;
        this.isNull = (count < 0);
        this.elementData = new BaseData[(count < 0) ? 0 : count];
    }

    @Override
    public Object[] getValues() {
        return elementData;
    }

    @Override
    public int getCount() {
        return elementData.length;
    }

    /**
     * BaseArray takes this as the base type of the array: the java.sql.Types code of the
     * elements.
     */
    @Override
    public int getCapacity() {
        return typeDescription.elementType.sqlType;
    }

    @Override
    public void free() {
        elementData = new BaseData[0];
    }

    @Override
    public Object getObject() throws SQLException {
        return isNull ? null : elementData;
    }
}
