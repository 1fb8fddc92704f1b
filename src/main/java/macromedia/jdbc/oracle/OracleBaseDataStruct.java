package macromedia.jdbc.oracle;

import java.sql.SQLException;

import macromedia.jdbc.oracle.base.BaseConnection;
import macromedia.jdbc.oracle.base.BaseData;
import macromedia.jdbc.oracle.base.StructData;

/**
 * The attribute values of a value of an Oracle object type, as created by
 * OracleImplConnection.createStruct; BaseStruct reads them by index.
 */
public class OracleBaseDataStruct extends StructData {
    private static String footprint = "$Revision$";

    /** The object type. */
    public OracleTypeStruct typeDescription;

    /** One slot per attribute, in ATTR_NO order. */
    public BaseData[] attributeData;

    public OracleBaseDataStruct(OracleTypeStruct type, boolean isNull, BaseConnection connection) {
        this.typeDescription = type;
        this.connection = connection;
        this.type = 2002;
        this.isNull = isNull;
        this.attributeData = new BaseData[isNull ? 0 : type.attributes.size()];
    }

    @Override
    public int getCount() {
        return attributeData.length;
    }

    @Override
    public BaseData getAttribute(int i) throws SQLException {
        return attributeData[i];
    }

    /** The qualified name of the type, OWNER.NAME. */
    @Override
    public String getSQLTypeName() {
        return typeDescription.ownerName + "." + typeDescription.typeIdentifier;
    }

    @Override
    public int getAttributeType(int i) {
        return typeDescription.attributes.get(i).sqlType;
    }

    @Override
    public Object getObject() throws SQLException {
        return isNull ? null : attributeData;
    }
}
