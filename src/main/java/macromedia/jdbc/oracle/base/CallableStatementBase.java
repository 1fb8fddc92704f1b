/*
 * Implements the JDBC callable statement on top of the prepared statement it extends. A call
 * registers OUT parameters through registerOutParameter, which records the mode, SQL type and
 * optional scale or type name in the parameter set's info for that index. After execution, each
 * index getter goes through out(i), which checks the index and mode, fetches the BaseData value
 * from the command and records whether it was SQL NULL in lastValueNull. The getter then returns
 * null, false or 0 for NULL, or converts through BaseData. Name overloads resolve the name with
 * findParameter on each call and then hand off to the index overloads.
 */
package macromedia.jdbc.oracle.base;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * The JDBC callable statement: a prepared statement whose OUT parameters are read from the
 * protocol request after the execution. Parameters can also be named; a name is looked up in the
 * names the SQL gives its parameter markers.
 */
public class CallableStatementBase extends BasePreparedStatement implements CallableStatement {

    private static String footprint = "$Revision$";

    /**
     * Written only by out(), so wasNull reports the NULL state of the most recent out() call;
     * getURL and getObject(i, Class) go through out() as well and update it. It starts false
     * before any value is read.
     */
    private boolean lastValueNull;

    /** For the class creators that construct first and call init afterwards. */
    public CallableStatementBase() {
    }

    /**
     * Constructs and initializes in one step; the no-argument constructor leaves this to a later
     * init call.
     */
    public CallableStatementBase(BaseConnection connection, String nativeSQL, int resultSetType,
            int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        init(connection, nativeSQL, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    /**
     * Delegates to the eight-argument init, passing false, null and null for the last three
     * arguments.
     */
    public void init(BaseConnection connection, String nativeSQL, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability) throws SQLException {
        init(connection, nativeSQL, resultSetType, resultSetConcurrency, resultSetHoldability, false, null, null);
    }

    /** The number (from 1) of the parameter with the given name. */
    int findParameter(String name) throws SQLException {
        // The open check comes first, so a closed statement reports that error even for a name
        // that does not exist.
        checkOpen();
        // paramNames may be null; only a positive result from findColumn counts as a match, and
        // anything else falls through to the SQL marker names.
        if (paramNames != null) {
            int i = paramNames.findColumn(name);
            if (i > 0) {
                return i;
            }
        }
        // Markers without a name are null in this list and are skipped. The comparison ignores
        // case and also accepts the name with a leading colon, so "id" matches a marker ":ID". The
        // first match wins, and i + 1 turns the zero-based list index into the one-based parameter
        // number.
        List<String> names = sqlStatement.getParameterNames();
        for (int i = 0; i < names.size(); i++) {
            String n = names.get(i);
            if (n != null && (n.equalsIgnoreCase(name) || n.equalsIgnoreCase(":" + name))) {
                return i + 1;
            }
        }
        // Neither source matched, so error 6005 is raised with the name as its argument.
        throw exceptions.createWithArgs(6005, new String[] { name });
    }

    // ---------------------------------------------------------------------------------------
    // OUT parameters
    // ---------------------------------------------------------------------------------------

    public void registerOutParameter(int i, int sqlType) throws SQLException {
        checkOpen();
        // Parameter numbers run from 1 to getCount(); for three markers, 0 or 4 gives error 6012
        // carrying the number.
        if (i < 1 || i > parameterSet.getCount()) {
            throw exceptions.createWithArgs(6012, new String[] { String.valueOf(i) });
        }
        // The info list is zero-based, hence i - 1.
        ArrayBinder.ParameterInfo info = parameterSet.getParameterInfo(i - 1);
        // A parameter still in IN mode that already holds a value in the current set becomes IN
        // OUT. Otherwise it becomes OUT. For example, setInt(2, 5) followed by
        // registerOutParameter(2, Types.INTEGER) yields IN OUT, while registering parameter 2 with
        // no value set yields OUT.
        info.mode = (info.mode == ParameterMetaData.parameterModeIn && parameterSet.getValue(i, currentSet) != null)
                ? ParameterMetaData.parameterModeInOut : ParameterMetaData.parameterModeOut;
        // A later registration replaces the stored type.
        info.sqlType = sqlType;
    }

    public void registerOutParameter(int i, int sqlType, int scale) throws SQLException {
        // The base overload has already validated i, so the info lookup for the scale cannot go
        // out of range.
        registerOutParameter(i, sqlType);
        parameterSet.getParameterInfo(i - 1).scale = scale;
    }

    public void registerOutParameter(int i, int sqlType, String typeName) throws SQLException {
        // The type name is stored after the same validation as the scale.
        registerOutParameter(i, sqlType);
        parameterSet.getParameterInfo(i - 1).typeName = typeName;
    }

    public void registerOutParameter(String name, int sqlType) throws SQLException {
        // An unknown name throws 6005 before any parameter info changes.
        registerOutParameter(findParameter(name), sqlType);
    }

    public void registerOutParameter(String name, int sqlType, int scale) throws SQLException {
        registerOutParameter(findParameter(name), sqlType, scale);
    }

    public void registerOutParameter(String name, int sqlType, String typeName) throws SQLException {
        registerOutParameter(findParameter(name), sqlType, typeName);
    }

    /** The value of OUT parameter i after the execution; sets the wasNull state. */
    BaseData out(int i) throws SQLException {
        // out() is the single gate for every index getter, so each read checks that the statement
        // is open.
        checkOpen();
        if (i < 1 || i > parameterSet.getCount()) {
            throw exceptions.createWithArgs(6012, new String[] { String.valueOf(i) });
        }
        // Two cases give error 6013: a parameter still in IN mode was never registered, and a null
        // command means no execution has produced OUT values yet.
        if (parameterSet.getParameterInfo(i - 1).mode == ParameterMetaData.parameterModeIn || command == null) {
            throw exceptions.createWithArgs(6013, new String[] { String.valueOf(i) });
        }
        // getOutValue takes the same one-based number the caller used.
        BaseData value = command.getOutValue(i);
        // A missing value and a value that reports isNull are both treated as SQL NULL.
        lastValueNull = value == null || value.isNull();
        return value;
    }

    private int maxLength() {
        // A maxFieldSize of 0 or less means no limit, giving Integer.MAX_VALUE. A maxFieldSize of
        // 100 passes 100 to the string, byte, date, time and stream conversions.
        return maxFieldSize > 0 ? maxFieldSize : Integer.MAX_VALUE;
    }

    public boolean wasNull() throws SQLException {
        checkOpen();
        // Reading the flag does not reset it, so repeated calls return the same answer until the
        // next out().
        return lastValueNull;
    }

    public String getString(int i) throws SQLException {
        BaseData d = out(i);
        // out() must run before lastValueNull is read, because it sets the flag for this
        // parameter; d is only used when the value is not NULL.
        return lastValueNull ? null : d.getString(maxLength(), exceptions);
    }

    public String getNString(int i) throws SQLException {
        BaseData d = out(i);
        // Takes the same conversion path as getString.
        return lastValueNull ? null : d.getString(maxLength(), exceptions);
    }

    public boolean getBoolean(int i) throws SQLException {
        BaseData d = out(i);
        // Primitive getters cannot return null, so SQL NULL becomes false here and 0 in the
        // numeric getters; callers tell the two apart with wasNull.
        return lastValueNull ? false : d.getBoolean(exceptions);
    }

    public byte getByte(int i) throws SQLException {
        BaseData d = out(i);
        return lastValueNull ? 0 : d.getByte(exceptions);
    }

    public short getShort(int i) throws SQLException {
        BaseData d = out(i);
        return lastValueNull ? 0 : d.getShort(exceptions);
    }

    public int getInt(int i) throws SQLException {
        BaseData d = out(i);
        return lastValueNull ? 0 : d.getInt(exceptions);
    }

    public long getLong(int i) throws SQLException {
        BaseData d = out(i);
        return lastValueNull ? 0 : d.getLong(exceptions);
    }

    public float getFloat(int i) throws SQLException {
        BaseData d = out(i);
        return lastValueNull ? 0 : d.getFloat(exceptions);
    }

    public double getDouble(int i) throws SQLException {
        BaseData d = out(i);
        return lastValueNull ? 0 : d.getDouble(exceptions);
    }

    public BigDecimal getBigDecimal(int i) throws SQLException {
        BaseData d = out(i);
        return lastValueNull ? null : d.getBigDecimal(exceptions);
    }

    public byte[] getBytes(int i) throws SQLException {
        BaseData d = out(i);
        // The byte conversion gets the length limit and null for its second argument.
        return lastValueNull ? null : d.getBytes(maxLength(), null, exceptions);
    }

    public Date getDate(int i) throws SQLException {
        BaseData d = out(i);
        return lastValueNull ? null : d.getDate(maxLength(), exceptions);
    }

    public Time getTime(int i) throws SQLException {
        BaseData d = out(i);
        return lastValueNull ? null : d.getTime(maxLength(), exceptions);
    }

    public Timestamp getTimestamp(int i) throws SQLException {
        BaseData d = out(i);
        // Unlike getDate and getTime, the timestamp conversion is not given the length limit.
        return lastValueNull ? null : d.getTimestamp(exceptions);
    }

    public Date getDate(int i, Calendar cal) throws SQLException {
        BaseData d = out(i);
        return lastValueNull ? null : d.getDate(maxLength(), cal, exceptions);
    }

    public Time getTime(int i, Calendar cal) throws SQLException {
        BaseData d = out(i);
        return lastValueNull ? null : d.getTime(maxLength(), cal, exceptions);
    }

    public Timestamp getTimestamp(int i, Calendar cal) throws SQLException {
        BaseData d = out(i);
        return lastValueNull ? null : d.getTimestamp(cal, exceptions);
    }

    public Object getObject(int i) throws SQLException {
        BaseData d = out(i);
        // The value's own object form is returned without any type conversion.
        return lastValueNull ? null : d.getObject();
    }

    public Blob getBlob(int i) throws SQLException {
        BaseData d = out(i);
        return lastValueNull ? null : d.getBlob(connection, exceptions);
    }

    public Clob getClob(int i) throws SQLException {
        BaseData d = out(i);
        return lastValueNull ? null : d.getClob(connection, exceptions);
    }

    public NClob getNClob(int i) throws SQLException {
        BaseData d = out(i);
        // Relies on the Clob from getClob also being an NClob; any other object fails the cast
        // with ClassCastException.
        return lastValueNull ? null : (NClob) d.getClob(connection, exceptions);
    }

    public Reader getCharacterStream(int i) throws SQLException {
        BaseData d = out(i);
        return lastValueNull ? null : d.getCharacterStream(maxLength(), connection, exceptions);
    }

    public Reader getNCharacterStream(int i) throws SQLException {
        BaseData d = out(i);
        // Takes the same reader path as getCharacterStream.
        return lastValueNull ? null : d.getCharacterStream(maxLength(), connection, exceptions);
    }

    public Array getArray(int i) throws SQLException {
        BaseData d = out(i);
        // The array comes from the value's object form, cast to Array.
        return lastValueNull ? null : (Array) d.getObject();
    }

    public SQLXML getSQLXML(int i) throws SQLException {
        BaseData d = out(i);
        // SQLXML values are likewise the object form, cast.
        return lastValueNull ? null : (SQLXML) d.getObject();
    }

    public BigDecimal getBigDecimal(int i, int scale) throws SQLException {
        BaseData d = out(i);
        // The scale is passed to BaseData's own scaled conversion.
        return lastValueNull ? null : d.getBigDecimal(scale, exceptions);
    }

    public Object getObject(int i, Map<String, Class<?>> map) throws SQLException {
        // The type map is not consulted, so the result equals getObject(i).
        return getObject(i);
    }

    public <T> T getObject(int i, Class<T> type) throws SQLException {
        Object o = getObject(i);
        // A NULL value passes through as null, since type.cast(null) returns null. No conversion
        // is attempted: an Integer requested as Long.class gives error 6003.
        if (o == null || type.isInstance(o)) {
            return type.cast(o);
        }
        throw exceptions.createByCode(6003);
    }

    public URL getURL(int i) throws SQLException {
        // Reading through getString sets wasNull and applies the length limit before the URL is
        // built.
        String s = getString(i);
        if (s == null) {
            return null;
        }
        try {
            return new URL(s);
        } catch (MalformedURLException e) {
            // A malformed URL text is turned into an SQLException by the exception factory.
            throw exceptions.translate(e);
        }
    }

    public RowId getRowId(int i) throws SQLException {
        // Only the open check runs before error 6003; lastValueNull is left unchanged.
        checkOpen();
        throw exceptions.createByCode(6003);
    }

    public Ref getRef(int i) throws SQLException {
        // Same as getRowId: open check, then error 6003 without touching the NULL flag.
        checkOpen();
        throw exceptions.createByCode(6003);
    }


    public String getString(String name) throws SQLException {
        // Each name getter resolves the name on every call, so errors 6005 and 6012 can come from
        // either step.
        return getString(findParameter(name));
    }

    public String getNString(String name) throws SQLException {
        return getNString(findParameter(name));
    }

    public boolean getBoolean(String name) throws SQLException {
        return getBoolean(findParameter(name));
    }

    public byte getByte(String name) throws SQLException {
        return getByte(findParameter(name));
    }

    public short getShort(String name) throws SQLException {
        return getShort(findParameter(name));
    }

    public int getInt(String name) throws SQLException {
        return getInt(findParameter(name));
    }

    public long getLong(String name) throws SQLException {
        return getLong(findParameter(name));
    }

    public float getFloat(String name) throws SQLException {
        return getFloat(findParameter(name));
    }

    public double getDouble(String name) throws SQLException {
        return getDouble(findParameter(name));
    }

    public BigDecimal getBigDecimal(String name) throws SQLException {
        return getBigDecimal(findParameter(name));
    }

    public byte[] getBytes(String name) throws SQLException {
        return getBytes(findParameter(name));
    }

    public Date getDate(String name) throws SQLException {
        return getDate(findParameter(name));
    }

    public Time getTime(String name) throws SQLException {
        return getTime(findParameter(name));
    }

    public Timestamp getTimestamp(String name) throws SQLException {
        return getTimestamp(findParameter(name));
    }

    public Date getDate(String name, Calendar cal) throws SQLException {
        return getDate(findParameter(name), cal);
    }

    public Time getTime(String name, Calendar cal) throws SQLException {
        return getTime(findParameter(name), cal);
    }

    public Timestamp getTimestamp(String name, Calendar cal) throws SQLException {
        return getTimestamp(findParameter(name), cal);
    }

    public Object getObject(String name) throws SQLException {
        return getObject(findParameter(name));
    }

    public Object getObject(String name, Map<String, Class<?>> map) throws SQLException {
        return getObject(findParameter(name), map);
    }

    public Blob getBlob(String name) throws SQLException {
        return getBlob(findParameter(name));
    }

    public Clob getClob(String name) throws SQLException {
        return getClob(findParameter(name));
    }

    public NClob getNClob(String name) throws SQLException {
        return getNClob(findParameter(name));
    }

    public Reader getCharacterStream(String name) throws SQLException {
        return getCharacterStream(findParameter(name));
    }

    public Reader getNCharacterStream(String name) throws SQLException {
        return getNCharacterStream(findParameter(name));
    }

    public Array getArray(String name) throws SQLException {
        return getArray(findParameter(name));
    }

    public SQLXML getSQLXML(String name) throws SQLException {
        return getSQLXML(findParameter(name));
    }

    public URL getURL(String name) throws SQLException {
        return getURL(findParameter(name));
    }

    /**
     * The name is still resolved, so an unknown name gives 6005 rather than 6003.
     */
    public RowId getRowId(String name) throws SQLException {
        return getRowId(findParameter(name));
    }

    public Ref getRef(String name) throws SQLException {
        return getRef(findParameter(name));
    }

    public <T> T getObject(String name, Class<T> type) throws SQLException {
        return getObject(findParameter(name), type);
    }


    /**
     * Name setters resolve the number and call the inherited index setters; no OUT registration is
     * needed for these.
     */
    public void setNull(String name, int sqlType) throws SQLException {
        setNull(findParameter(name), sqlType);
    }

    public void setNull(String name, int sqlType, String typeName) throws SQLException {
        setNull(findParameter(name), sqlType, typeName);
    }

    public void setBoolean(String name, boolean x) throws SQLException {
        setBoolean(findParameter(name), x);
    }

    public void setByte(String name, byte x) throws SQLException {
        setByte(findParameter(name), x);
    }

    public void setShort(String name, short x) throws SQLException {
        setShort(findParameter(name), x);
    }

    public void setInt(String name, int x) throws SQLException {
        setInt(findParameter(name), x);
    }

    public void setLong(String name, long x) throws SQLException {
        setLong(findParameter(name), x);
    }

    public void setFloat(String name, float x) throws SQLException {
        setFloat(findParameter(name), x);
    }

    public void setDouble(String name, double x) throws SQLException {
        setDouble(findParameter(name), x);
    }

    public void setBigDecimal(String name, BigDecimal x) throws SQLException {
        setBigDecimal(findParameter(name), x);
    }

    public void setString(String name, String x) throws SQLException {
        setString(findParameter(name), x);
    }

    public void setNString(String name, String x) throws SQLException {
        setNString(findParameter(name), x);
    }

    public void setBytes(String name, byte[] x) throws SQLException {
        setBytes(findParameter(name), x);
    }

    public void setDate(String name, Date x) throws SQLException {
        setDate(findParameter(name), x);
    }

    public void setTime(String name, Time x) throws SQLException {
        setTime(findParameter(name), x);
    }

    public void setTimestamp(String name, Timestamp x) throws SQLException {
        setTimestamp(findParameter(name), x);
    }

    /**
     * The calendar overloads pass the calendar on unchanged with the resolved number.
     */
    public void setDate(String name, Date x, Calendar cal) throws SQLException {
        setDate(findParameter(name), x, cal);
    }

    public void setTime(String name, Time x, Calendar cal) throws SQLException {
        setTime(findParameter(name), x, cal);
    }

    public void setTimestamp(String name, Timestamp x, Calendar cal) throws SQLException {
        setTimestamp(findParameter(name), x, cal);
    }

    public void setAsciiStream(String name, InputStream x) throws SQLException {
        setAsciiStream(findParameter(name), x);
    }

    public void setAsciiStream(String name, InputStream x, int length) throws SQLException {
        setAsciiStream(findParameter(name), x, length);
    }

    /**
     * The int and long length variants map to the matching index overloads.
     */
    public void setAsciiStream(String name, InputStream x, long length) throws SQLException {
        setAsciiStream(findParameter(name), x, length);
    }

    public void setBinaryStream(String name, InputStream x) throws SQLException {
        setBinaryStream(findParameter(name), x);
    }

    public void setBinaryStream(String name, InputStream x, int length) throws SQLException {
        setBinaryStream(findParameter(name), x, length);
    }

    public void setBinaryStream(String name, InputStream x, long length) throws SQLException {
        setBinaryStream(findParameter(name), x, length);
    }

    public void setCharacterStream(String name, Reader x) throws SQLException {
        setCharacterStream(findParameter(name), x);
    }

    public void setCharacterStream(String name, Reader x, int length) throws SQLException {
        setCharacterStream(findParameter(name), x, length);
    }

    public void setCharacterStream(String name, Reader x, long length) throws SQLException {
        setCharacterStream(findParameter(name), x, length);
    }

    public void setNCharacterStream(String name, Reader x) throws SQLException {
        setNCharacterStream(findParameter(name), x);
    }

    public void setNCharacterStream(String name, Reader x, long length) throws SQLException {
        setNCharacterStream(findParameter(name), x, length);
    }

    /**
     * The object setters keep the target type and scale arguments exactly as given.
     */
    public void setObject(String name, Object x) throws SQLException {
        setObject(findParameter(name), x);
    }

    public void setObject(String name, Object x, int targetSqlType) throws SQLException {
        setObject(findParameter(name), x, targetSqlType);
    }

    public void setObject(String name, Object x, int targetSqlType, int scale) throws SQLException {
        setObject(findParameter(name), x, targetSqlType, scale);
    }

    public void setBlob(String name, Blob x) throws SQLException {
        setBlob(findParameter(name), x);
    }

    public void setBlob(String name, InputStream x) throws SQLException {
        setBlob(findParameter(name), x);
    }

    /**
     * Stream forms of setBlob pass the stream and any length straight through.
     */
    public void setBlob(String name, InputStream x, long length) throws SQLException {
        setBlob(findParameter(name), x, length);
    }

    public void setClob(String name, Clob x) throws SQLException {
        setClob(findParameter(name), x);
    }

    public void setClob(String name, Reader x) throws SQLException {
        setClob(findParameter(name), x);
    }

    public void setClob(String name, Reader x, long length) throws SQLException {
        setClob(findParameter(name), x, length);
    }

    public void setNClob(String name, NClob x) throws SQLException {
        setNClob(findParameter(name), x);
    }

    public void setNClob(String name, Reader x) throws SQLException {
        setNClob(findParameter(name), x);
    }

    public void setNClob(String name, Reader x, long length) throws SQLException {
        setNClob(findParameter(name), x, length);
    }

    public void setURL(String name, URL x) throws SQLException {
        setURL(findParameter(name), x);
    }

    public void setRowId(String name, RowId x) throws SQLException {
        setRowId(findParameter(name), x);
    }

    /**
     * Like every name setter, this fails with 6005 before any value is bound when the name matches
     * no parameter.
     */
    public void setSQLXML(String name, SQLXML x) throws SQLException {
        setSQLXML(findParameter(name), x);
    }

}
