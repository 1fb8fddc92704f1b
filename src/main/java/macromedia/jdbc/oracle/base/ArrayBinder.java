package macromedia.jdbc.oracle.base;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * The parameter values of a statement: count parameters, each set of values (one per batch
 * row, numbered from 1) holds one value per parameter (numbered from 1), and each parameter has
 * its type information.
 */
public class ArrayBinder {

    private static String footprint = "$Revision$";

    /** Type information of one parameter. */
    public static final class ParameterInfo {
        public int nullable = ParameterMetaData.parameterNullableUnknown;
        public boolean signed;
        public int precision;
        public int scale;
        public int sqlType = Types.OTHER;
        public String typeName;
        public String className;
        public int mode = ParameterMetaData.parameterModeIn;
    }

    /** The connection the values belong to. */
    public BaseConnection connection;

    private final BaseExceptions exceptions;
    private final int count;
    private final ParameterInfo[] infos;
    private final List<Object[]> sets = new ArrayList<Object[]>();

    public ArrayBinder(int count, BaseExceptions exceptions, BaseConnection connection) {
        this.count = count;
        this.exceptions = exceptions;
        this.connection = connection;
        this.infos = new ParameterInfo[count];
        for (int i = 0; i < count; i++) {
            infos[i] = new ParameterInfo();
        }
    }

    /** The number of parameters. */
    public int getCount() {
        return count;
    }

    /** The number of value sets. */
    public int getSetCount() {
        return sets.size();
    }

    /** Type information of the parameter at the 0-based index. */
    public ParameterInfo getParameterInfo(int index) {
        return infos[index];
    }

    private void checkIndex(int index) throws SQLException {
        if (index < 1 || index > count) {
            throw exceptions.createWithArgs(6012, new String[] { String.valueOf(index) });
        }
    }

    /** The value of parameter index (from 1) in value set set (from 1); null when not set. */
    public Object getValue(int index, int set) throws SQLException {
        checkIndex(index);
        if (set < 1 || set > sets.size()) {
            return null;
        }
        return sets.get(set - 1)[index - 1];
    }

    /** Sets the value of parameter index (from 1) in value set set (from 1). */
    public void setValue(int index, int set, Object value) throws SQLException {
        checkIndex(index);
        while (sets.size() < set) {
            sets.add(new Object[count]);
        }
        sets.get(set - 1)[index - 1] = value;
    }

    /** Drops all values; the type information stays. */
    public void clear() {
        sets.clear();
    }
}
