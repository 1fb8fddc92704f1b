/*
 * Part of the Oracle database server stand-in (see OracleServerStub): runs the statements of one
 * client session on an embedded H2 database in its Oracle mode, answers itself what H2 lacks and
 * the driver sends at connect (ALTER SESSION settings, the DUAL queries for the user, time zone
 * offsets and national character set id, the DBMS_SESSION / DBMS_APPLICATION_INFO blocks), and
 * converts values between Oracle's wire forms (NUMBER, DATE, TIMESTAMP, BINARY_FLOAT/DOUBLE) and
 * Java values. A session runs in the schema of its user's name, made at the user's first logon.
 * The ALL_* dictionary views are views over H2's INFORMATION_SCHEMA; a PL/SQL block
 * that calls one routine runs the routine's H2 alias, whose result fills the OUT bind.
 */
package macromedia.stubs.oracle;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SqlEngine
{
    /** An error to send to the client as an Oracle error record. */
    static final class OraError extends Exception
    {
        final int code;

        OraError(int code, String text)
        {
            super(String.format("ORA-%05d: %s", code, text));
            this.code = code;
        }
    }

    /** One column of a result: Oracle type code and the describe fields. */
    static final class Column
    {
        String name;
        int type;          // 1 VARCHAR2, 2 NUMBER, 12 DATE, 23 RAW, 96 CHAR, 112 CLOB, 113 BLOB, 180 TIMESTAMP
        int precision;
        int scale;
        int maxBytes;
        int charLength;
        boolean nullable;
        int jdbcType;
        /** For a CLOB or BLOB column of a table: the table and the column, quoted; else null. */
        String table;
        String tableColumn;
    }

    /** An open cursor: its SQL on H2 and, for a query, the rows not sent yet. */
    static final class Cursor
    {
        int id;
        String sql;
        PreparedStatement statement;
        ResultSet rows;
        Column[] columns;
        boolean exhausted;
        /** Whether the rows carry their _ROWID_ first (keyed); the _ROWID_ of the rows fetched last. */
        boolean keyed;
        long[] rowIds;
    }

    /** Outcome of one execute. */
    static final class Result
    {
        Cursor cursor;
        long rowCount;
        boolean query;
        /** For a routine call, the values of its OUT binds in bind order, in their wire form; else null. */
        byte[][] outValues;
    }

    /** A PL/SQL block that calls one routine: BEGIN [:r :=] name(binds); END; */
    private static final Pattern CALL = Pattern.compile(
        "(?is)\\s*BEGIN\\s+(?:(\\?|:\\w+)\\s*:=\\s*)?([A-Z_][\\w$#]*)\\s*(?:\\(([^()]*)\\))?\\s*;\\s*END\\s*;\\s*");

    private final Connection h2;
    private final String user;
    private final Map<String, String> sessionSettings = new HashMap<String, String>();
    private final Map<Integer, Cursor> cursors = new HashMap<Integer, Cursor>();
    private int nextCursor = 1;
    Charset charset;

    /** Oracle's type name of an H2 column or parameter c, as the dictionary views give it. */
    private static final String ORACLE_TYPE = "CASE c.DATA_TYPE WHEN 'CHARACTER VARYING' THEN 'VARCHAR2' "
        + "WHEN 'CHARACTER' THEN 'CHAR' WHEN 'CHARACTER LARGE OBJECT' THEN 'CLOB' WHEN 'BINARY LARGE OBJECT' THEN 'BLOB' "
        + "WHEN 'BINARY VARYING' THEN 'RAW' WHEN 'REAL' THEN 'BINARY_FLOAT' WHEN 'DOUBLE PRECISION' THEN 'BINARY_DOUBLE' "
        + "WHEN 'TIMESTAMP' THEN CASE WHEN c.DATETIME_PRECISION = 0 THEN 'DATE' ELSE 'TIMESTAMP(' || c.DATETIME_PRECISION || ')' END "
        + "WHEN 'NUMERIC' THEN 'NUMBER' WHEN 'DECFLOAT' THEN 'NUMBER' WHEN 'INTEGER' THEN 'NUMBER' WHEN 'BIGINT' THEN 'NUMBER' "
        + "WHEN 'SMALLINT' THEN 'NUMBER' WHEN 'TINYINT' THEN 'NUMBER' ELSE c.DATA_TYPE END";

    /** Oracle's data length of c: 22 for a number, 7 for a date, 11 for a timestamp, 4000 for a LOB locator. */
    private static final String ORACLE_LENGTH = "CASE WHEN c.DATA_TYPE LIKE '%LARGE OBJECT' THEN 4000 "
        + "WHEN c.CHARACTER_OCTET_LENGTH IS NOT NULL THEN c.CHARACTER_OCTET_LENGTH "
        + "WHEN c.DATA_TYPE = 'TIMESTAMP' THEN CASE WHEN c.DATETIME_PRECISION = 0 THEN 7 ELSE 11 END "
        + "WHEN c.DATA_TYPE IN ('REAL', 'DOUBLE PRECISION') THEN c.NUMERIC_PRECISION / 8 ELSE 22 END";

    /**
     * The dictionary views the driver's metadata reads, in schema SYS over H2's own catalog, so
     * that every row tells what the session created; owners are H2's schemas.
     */
    private static final String[] DICTIONARY = {
        "CREATE SCHEMA IF NOT EXISTS SYS",
        "CREATE VIEW IF NOT EXISTS SYS.ALL_USERS AS SELECT SCHEMA_NAME AS USERNAME FROM INFORMATION_SCHEMA.SCHEMATA",
        "CREATE VIEW IF NOT EXISTS SYS.ALL_OBJECTS AS SELECT TABLE_SCHEMA AS OWNER, TABLE_NAME AS OBJECT_NAME, "
            + "CASE TABLE_TYPE WHEN 'BASE TABLE' THEN 'TABLE' ELSE TABLE_TYPE END AS OBJECT_TYPE FROM INFORMATION_SCHEMA.TABLES "
            + "WHERE TABLE_SCHEMA NOT IN ('INFORMATION_SCHEMA', 'SYS') UNION ALL SELECT ROUTINE_SCHEMA, ROUTINE_NAME, ROUTINE_TYPE "
            + "FROM INFORMATION_SCHEMA.ROUTINES UNION ALL SELECT INDEX_SCHEMA, INDEX_NAME, 'INDEX' FROM INFORMATION_SCHEMA.INDEXES",
        "CREATE VIEW IF NOT EXISTS SYS.ALL_TABLES AS SELECT TABLE_SCHEMA AS OWNER, TABLE_NAME FROM INFORMATION_SCHEMA.TABLES "
            + "WHERE TABLE_TYPE = 'BASE TABLE' AND TABLE_SCHEMA <> 'INFORMATION_SCHEMA'",
        "CREATE VIEW IF NOT EXISTS SYS.ALL_TAB_COMMENTS AS SELECT TABLE_SCHEMA AS OWNER, TABLE_NAME, REMARKS AS COMMENTS "
            + "FROM INFORMATION_SCHEMA.TABLES",
        "CREATE VIEW IF NOT EXISTS SYS.ALL_TAB_COLUMNS AS SELECT c.TABLE_SCHEMA AS OWNER, c.TABLE_NAME, c.COLUMN_NAME, "
            + ORACLE_TYPE + " AS DATA_TYPE, " + ORACLE_LENGTH + " AS DATA_LENGTH, "
            + "CASE c.DATA_TYPE WHEN 'NUMERIC' THEN c.NUMERIC_PRECISION END AS DATA_PRECISION, "
            + "CASE WHEN c.DATA_TYPE IN ('NUMERIC', 'INTEGER', 'BIGINT', 'SMALLINT', 'TINYINT') THEN c.NUMERIC_SCALE END AS DATA_SCALE, "
            + "CASE c.IS_NULLABLE WHEN 'NO' THEN 'N' ELSE 'Y' END AS NULLABLE, c.ORDINAL_POSITION AS COLUMN_ID, "
            + "c.COLUMN_DEFAULT AS DATA_DEFAULT, CASE WHEN c.DATA_TYPE LIKE 'CHARACTER%' AND c.DATA_TYPE NOT LIKE '%LARGE OBJECT' "
            + "THEN c.CHARACTER_MAXIMUM_LENGTH ELSE 0 END AS CHAR_LENGTH, c.IS_IDENTITY AS IDENTITY_COLUMN "
            + "FROM INFORMATION_SCHEMA.COLUMNS c",
        "CREATE VIEW IF NOT EXISTS SYS.ALL_COL_COMMENTS AS SELECT TABLE_SCHEMA AS OWNER, TABLE_NAME, COLUMN_NAME, REMARKS AS COMMENTS "
            + "FROM INFORMATION_SCHEMA.COLUMNS",
        "CREATE VIEW IF NOT EXISTS SYS.ALL_CONSTRAINTS AS SELECT CONSTRAINT_SCHEMA AS OWNER, CONSTRAINT_NAME, TABLE_NAME, "
            + "CASE CONSTRAINT_TYPE WHEN 'PRIMARY KEY' THEN 'P' WHEN 'UNIQUE' THEN 'U' WHEN 'FOREIGN KEY' THEN 'R' ELSE 'C' END "
            + "AS CONSTRAINT_TYPE FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS",
        "CREATE VIEW IF NOT EXISTS SYS.ALL_CONS_COLUMNS AS SELECT CONSTRAINT_SCHEMA AS OWNER, CONSTRAINT_NAME, TABLE_NAME, "
            + "COLUMN_NAME, ORDINAL_POSITION AS POSITION FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE",
        "CREATE VIEW IF NOT EXISTS SYS.ALL_INDEXES AS SELECT i.INDEX_SCHEMA AS OWNER, i.INDEX_NAME, i.TABLE_SCHEMA AS TABLE_OWNER, "
            + "i.TABLE_NAME, CASE WHEN i.INDEX_TYPE_NAME IN ('PRIMARY KEY', 'UNIQUE INDEX') THEN 'UNIQUE' ELSE 'NONUNIQUE' END "
            + "AS UNIQUENESS, CAST(NULL AS NUMBER) AS DISTINCT_KEYS, CAST(NULL AS NUMBER) AS LEAF_BLOCKS FROM INFORMATION_SCHEMA.INDEXES i",
        "CREATE VIEW IF NOT EXISTS SYS.ALL_IND_COLUMNS AS SELECT INDEX_SCHEMA AS INDEX_OWNER, INDEX_NAME, TABLE_SCHEMA AS TABLE_OWNER, "
            + "TABLE_NAME, COLUMN_NAME, ORDINAL_POSITION AS COLUMN_POSITION, ORDERING_SPECIFICATION AS DESCEND "
            + "FROM INFORMATION_SCHEMA.INDEX_COLUMNS",
    };

    SqlEngine(String h2Url, String user, Charset charset) throws SQLException
    {
        this.h2 = DriverManager.getConnection(h2Url, "sa", "");
        try (java.sql.Statement s = h2.createStatement())
        {
            for (String view : DICTIONARY)
                s.execute(view);
            String schema = "\"" + user.replace("\"", "\"\"") + "\"";
            s.execute("CREATE SCHEMA IF NOT EXISTS " + schema);
            s.execute("SET SCHEMA " + schema);
            s.execute("SET SCHEMA_SEARCH_PATH " + schema + ", SYS");
        }
        this.h2.setAutoCommit(false);
        this.user = user;
        this.charset = charset;
    }

    Cursor cursor(int id) throws OraError
    {
        Cursor c = cursors.get(id);
        if (c == null)
            throw new OraError(1001, "invalid cursor");
        return c;
    }

    Cursor newCursor()
    {
        Cursor c = new Cursor();
        c.id = nextCursor++;
        cursors.put(c.id, c);
        return c;
    }

    void closeCursor(int id)
    {
        Cursor c = cursors.remove(id);
        if (c != null)
            closeQuietly(c);
    }

    private static void closeQuietly(Cursor c)
    {
        try
        {
            if (c.statement != null)
                c.statement.close();
        }
        catch (SQLException ignored)
        {
        }
    }

    void commit() throws OraError
    {
        try
        {
            h2.commit();
        }
        catch (SQLException e)
        {
            throw map(e);
        }
    }

    void rollback() throws OraError
    {
        try
        {
            h2.rollback();
        }
        catch (SQLException e)
        {
            throw map(e);
        }
    }

    void close()
    {
        for (Cursor c : cursors.values())
            closeQuietly(c);
        cursors.clear();
        try
        {
            h2.rollback();
            h2.close();
        }
        catch (SQLException ignored)
        {
        }
    }

    /**
     * Runs sql (or the cursor's SQL when sql is null) once per bind row (once when there are
     * none), committing afterwards when autoCommit is set.
     */
    Result execute(Cursor c, String sql, List<Object[]> bindRows, List<Integer> bindTypes, boolean autoCommit) throws OraError
    {
        try
        {
            if (sql != null && !sql.equals(c.sql))
            {
                closeQuietly(c);
                c.statement = null;
                c.sql = sql;
            }
            if (c.sql == null)
                throw new OraError(1001, "invalid cursor");
            c.rows = null;
            c.columns = null;
            c.exhausted = false;
            Result r = new Result();
            r.cursor = c;
            Matcher call = CALL.matcher(c.sql);
            String answered = call.matches() ? null : answerItself(c.sql);
            if (call.matches())
            {
                r.outValues = call(call, bindRows.isEmpty() ? new Object[0] : bindRows.get(0), bindTypes);
            }
            else if (answered == ANSWERED_NO_ROWS)
            {
                r.rowCount = 0;
            }
            else if (answered != null)
            {
                // a single-row, single-column query computed here, run through H2 for its shape
                closeQuietly(c);
                c.statement = h2.prepareStatement("SELECT CAST(? AS VARCHAR2(4000)) AS \"" + answerColumn(c.sql) + "\" FROM DUAL");
                c.statement.setString(1, answered);
                c.keyed = false;
                openRows(c, c.statement.executeQuery());
                r.query = true;
            }
            else
            {
                if (c.statement == null)
                    c.statement = keyed(c, prepare(c.sql, bindTypes));
                int rowsToRun = Math.max(1, bindRows.size());
                for (int i = 0; i < rowsToRun; i++)
                {
                    if (!bindRows.isEmpty())
                    {
                        Object[] row = bindRows.get(i);
                        for (int p = 0; p < row.length; p++)
                            c.statement.setObject(p + 1, row[p]);
                    }
                    if (c.statement.execute())
                    {
                        openRows(c, c.statement.getResultSet());
                        r.query = true;
                        break;
                    }
                    r.rowCount += Math.max(0, c.statement.getUpdateCount());
                }
            }
            if (autoCommit && !r.query)
                h2.commit();
            return r;
        }
        catch (SQLException e)
        {
            throw map(e);
        }
    }

    /**
     * Runs the routine of a PL/SQL call block on H2, where the routine is an alias whose result
     * stands for its OUT parameter: a function's result goes to the bind before :=, a
     * procedure's to the bind after the alias's own parameters. Returns the OUT binds' values.
     */
    private byte[][] call(Matcher call, Object[] binds, List<Integer> bindTypes) throws SQLException, OraError
    {
        String name = call.group(2).toUpperCase(Locale.ROOT);
        int args = call.group(3) == null || call.group(3).isBlank() ? 0 : call.group(3).split(",").length;
        int first = call.group(1) != null ? 1 : 0;
        int inCount = args;
        try (PreparedStatement ps = h2.prepareStatement("SELECT COUNT(p.ORDINAL_POSITION) FROM INFORMATION_SCHEMA.ROUTINES r "
            + "LEFT JOIN INFORMATION_SCHEMA.PARAMETERS p ON p.SPECIFIC_SCHEMA = r.SPECIFIC_SCHEMA AND p.SPECIFIC_NAME = r.SPECIFIC_NAME "
            + "WHERE r.ROUTINE_NAME = ? GROUP BY r.SPECIFIC_NAME"))
        {
            ps.setString(1, name);
            ResultSet rs = ps.executeQuery();
            if (!rs.next())
                throw new OraError(6550, "identifier '" + name + "' must be declared");
            if (first == 0)
                inCount = Math.min(args, rs.getInt(1));
        }
        StringBuilder sql = new StringBuilder("SELECT \"").append(name).append("\"(");
        for (int i = 0; i < inCount; i++)
            sql.append(i == 0 ? "?" : ", ?");
        try (PreparedStatement ps = h2.prepareStatement(sql.append(") FROM DUAL").toString()))
        {
            for (int i = 0; i < inCount; i++)
                ps.setObject(i + 1, binds[first + i]);
            ResultSet rs = ps.executeQuery();
            rs.next();
            int target = first == 1 ? 0 : inCount;
            if (target >= first + args)
                return new byte[0][];
            return new byte[][] { encodeBind(rs.getObject(1), bindTypes.get(target)) };
        }
    }

    /** A value in the wire form of a bind's Oracle type (the reverse of decodeBind). */
    private byte[] encodeBind(Object v, int type)
    {
        if (v == null)
            return null;
        switch (type)
        {
        case 2:
        case 6:
            return encodeNumber(new BigDecimal(v.toString()));
        case 12:
        case 180:
            return encodeDate(v instanceof java.sql.Timestamp ? ((java.sql.Timestamp) v).toLocalDateTime()
                : LocalDateTime.parse(v.toString().replace(' ', 'T')), type == 180);
        case 23:
            return (byte[]) v;
        default:
            return v.toString().getBytes(charset);
        }
    }

    /** Columns of the SQL without running it (describe). */
    Column[] describe(String sql) throws OraError
    {
        try
        {
            String answered = answerItself(sql);
            if (answered == ANSWERED_NO_ROWS)
                return new Column[0];
            PreparedStatement ps = h2.prepareStatement(answered != null
                ? "SELECT CAST('' AS VARCHAR2(4000)) AS \"" + answerColumn(sql) + "\" FROM DUAL" : toH2(sql));
            try
            {
                ResultSetMetaData md = ps.getMetaData();
                return md == null ? new Column[0] : columns(md);
            }
            finally
            {
                ps.close();
            }
        }
        catch (SQLException e)
        {
            throw map(e);
        }
    }

    private void openRows(Cursor c, ResultSet rs) throws SQLException
    {
        c.rows = rs;
        c.columns = columns(rs.getMetaData());
        if (c.keyed)
            c.columns = java.util.Arrays.copyOfRange(c.columns, 1, c.columns.length);
    }

    /**
     * A query with a CLOB or BLOB column of a table is run with its rows' _ROWID_ first, which
     * the stand-in keeps with each LOB locator it sends, so that a write through the locator
     * changes that row. Other statements, and queries H2 does not take so (a join, a union),
     * stay as they are.
     */
    private PreparedStatement keyed(Cursor c, PreparedStatement ps) throws SQLException
    {
        c.keyed = false;
        String sql = toH2(c.sql);
        if (!sql.regionMatches(true, 0, "SELECT ", 0, 7) || ps.getMetaData() == null)
            return ps;
        boolean lobs = false;
        for (Column column : columns(ps.getMetaData()))
            lobs |= column.table != null;
        if (!lobs)
            return ps;
        try
        {
            PreparedStatement keyed = h2.prepareStatement("SELECT _ROWID_, " + sql.substring(7));
            ps.close();
            c.keyed = true;
            return keyed;
        }
        catch (SQLException e)
        {
            return ps;
        }
    }

    /** Stores value in the column of the row rowId of table (as Column names them): a LOB written through its locator. */
    void updateLob(String table, String column, long rowId, Object value) throws OraError
    {
        try (PreparedStatement ps = h2.prepareStatement("UPDATE " + table + " SET " + column + " = ? WHERE _ROWID_ = ?"))
        {
            ps.setObject(1, value);
            ps.setLong(2, rowId);
            ps.executeUpdate();
        }
        catch (SQLException e)
        {
            throw map(e);
        }
    }

    /** Encodes up to max rows of the cursor, each as one array of column values (null = NULL). */
    byte[][][] fetch(Cursor c, int max) throws OraError
    {
        try
        {
            java.util.ArrayList<byte[][]> rows = new java.util.ArrayList<byte[][]>();
            java.util.ArrayList<Long> rowIds = new java.util.ArrayList<Long>();
            int first = c.keyed ? 2 : 1;
            while (!c.exhausted && rows.size() < max)
            {
                if (c.rows == null || !c.rows.next())
                {
                    c.exhausted = true;
                    break;
                }
                if (c.keyed)
                    rowIds.add(c.rows.getLong(1));
                byte[][] row = new byte[c.columns.length][];
                for (int i = 0; i < row.length; i++)
                    row[i] = encodeValue(c.rows, i + first, c.columns[i]);
                rows.add(row);
            }
            c.rowIds = rowIds.stream().mapToLong(Long::longValue).toArray();
            return rows.toArray(new byte[0][][]);
        }
        catch (SQLException e)
        {
            throw map(e);
        }
    }

    // ------------------------------------------------------------------ session statements

    private static final String ANSWERED_NO_ROWS = new String("");

    /**
     * What the stand-in answers itself: ANSWERED_NO_ROWS for a statement that only changes the
     * session, the text of the single value for the connect-time queries, null for everything H2
     * runs.
     */
    private String answerItself(String sql) throws OraError
    {
        String s = sql.trim().replaceAll("\\s+", " ");
        String u = s.toUpperCase(Locale.ROOT);
        if (u.endsWith(";") && !u.endsWith("END;"))
            u = u.substring(0, u.length() - 1).trim();
        if (u.startsWith("ALTER SESSION SET "))
        {
            String setting = s.substring("ALTER SESSION SET ".length()).trim();
            int eq = setting.indexOf('=');
            if (eq < 0)
                throw new OraError(922, "missing or invalid option");
            String name = setting.substring(0, eq).trim().toUpperCase(Locale.ROOT);
            String value = setting.substring(eq + 1).trim();
            if (value.startsWith("'") && value.endsWith("'") && value.length() > 1)
                value = value.substring(1, value.length() - 1);
            if (name.equals("TIME_ZONE"))
                zone(value);
            else if (name.equals("ISOLATION_LEVEL"))
                setIsolation(value);
            sessionSettings.put(name, value);
            return ANSWERED_NO_ROWS;
        }
        if (u.startsWith("BEGIN ") || u.startsWith("DECLARE "))
        {
            if (u.contains("DBMS_SESSION.") || u.contains("DBMS_APPLICATION_INFO."))
                return ANSWERED_NO_ROWS;
            throw new OraError(6550, "PL/SQL is not supported by this server: " + s);
        }
        if (u.equals("SELECT USER FROM DUAL"))
            return user;
        if (u.equals("SELECT TZ_OFFSET(DBTIMEZONE) FROM DUAL"))
            return "+00:00";
        if (u.equals("SELECT TZ_OFFSET(SESSIONTIMEZONE) FROM DUAL"))
        {
            String tz = sessionSettings.get("TIME_ZONE");
            ZoneOffset off = (tz == null ? ZoneId.systemDefault() : zone(tz)).getRules().getOffset(java.time.Instant.now());
            return off.getTotalSeconds() == 0 ? "+00:00" : off.getId();
        }
        if (u.equals("SELECT TO_CHAR(NLS_CHARSET_ID('NCHAR_CS')) FROM DUAL"))
            return "2000";
        if (u.startsWith("SELECT PROPERTY_VALUE FROM DATABASE_PROPERTIES WHERE PROPERTY_NAME = 'DEFAULT_EDITION'"))
            return "ORA$BASE";
        return null;
    }

    private static String answerColumn(String sql)
    {
        String u = sql.trim().toUpperCase(Locale.ROOT);
        int from = u.lastIndexOf(" FROM ");
        String item = from > 7 ? u.substring(7, from).trim() : "VALUE";
        return item.replace("\"", "");
    }

    private static ZoneId zone(String value) throws OraError
    {
        try
        {
            String v = value.trim();
            Matcher m = Pattern.compile("([+-]?)(\\d{1,2}):(\\d{1,2})").matcher(v);
            if (m.matches())
            {
                int sign = m.group(1).equals("-") ? -1 : 1;
                return ZoneOffset.ofHoursMinutes(sign * Integer.parseInt(m.group(2)), sign * Integer.parseInt(m.group(3)));
            }
            return ZoneId.of(v);
        }
        catch (RuntimeException e)
        {
            throw new OraError(1882, "timezone region not found");
        }
    }

    private void setIsolation(String value) throws OraError
    {
        try
        {
            h2.setTransactionIsolation(value.toUpperCase(Locale.ROOT).contains("SERIALIZABLE")
                ? Connection.TRANSACTION_SERIALIZABLE : Connection.TRANSACTION_READ_COMMITTED);
        }
        catch (SQLException e)
        {
            throw map(e);
        }
    }

    /**
     * Prepares sql on H2; where H2 cannot tell the type of a placeholder (one in a select list),
     * each placeholder takes its bind's Oracle type as a CAST.
     */
    private PreparedStatement prepare(String sql, List<Integer> bindTypes) throws SQLException
    {
        try
        {
            return h2.prepareStatement(toH2(sql));
        }
        catch (SQLException e)
        {
            if (e.getErrorCode() != 50004 || bindTypes.isEmpty())
                throw e;
            return h2.prepareStatement(toH2(sql, bindTypes));
        }
    }

    /** H2's type for a bind of an Oracle type, for the CAST around its placeholder. */
    private static String castType(int type)
    {
        switch (type)
        {
        case 2:
        case 3:
        case 6:
            return "NUMBER";
        case 12:
            return "DATE";
        case 180:
            return "TIMESTAMP(9)";
        case 23:
            return "RAW(2000)";
        case 100:
            return "BINARY_FLOAT";
        case 101:
            return "BINARY_DOUBLE";
        default:
            return "VARCHAR2(4000)";
        }
    }

    static String toH2(String sql)
    {
        return toH2(sql, null);
    }

    private static String placeholder(List<Integer> bindTypes, int bind)
    {
        return bindTypes == null || bind >= bindTypes.size() ? "?" : "CAST(? AS " + castType(bindTypes.get(bind)) + ")";
    }

    /** Oracle placeholders (:1, :name) outside quotes become JDBC ones for H2, cast to bindTypes' types when given. */
    static String toH2(String sql, List<Integer> bindTypes)
    {
        int bind = 0;
        StringBuilder out = new StringBuilder(sql.length());
        char quote = 0;
        for (int i = 0; i < sql.length(); i++)
        {
            char ch = sql.charAt(i);
            if (quote != 0)
            {
                if (ch == quote)
                    quote = 0;
                out.append(ch);
            }
            else if (ch == '\'' || ch == '"')
            {
                quote = ch;
                out.append(ch);
            }
            else if (ch == ':' && i + 1 < sql.length() && Character.isLetterOrDigit(sql.charAt(i + 1)))
            {
                out.append(placeholder(bindTypes, bind++));
                i++;
                while (i + 1 < sql.length() && (Character.isLetterOrDigit(sql.charAt(i + 1)) || sql.charAt(i + 1) == '_'))
                    i++;
            }
            else if (ch == '?')
                out.append(placeholder(bindTypes, bind++));
            else
                out.append(ch);
        }
        String s = out.toString().trim();
        if (s.endsWith(";") && !s.toUpperCase(Locale.ROOT).endsWith("END;"))
            s = s.substring(0, s.length() - 1);
        if (LONG_TABLE.matcher(s).lookingAt())
            s = longColumns(s);
        return s;
    }

    private static final Pattern LONG_TABLE = Pattern.compile("(?i)\\s*(CREATE|ALTER)\\s+TABLE\\b");
    private static final Pattern LONG_TYPE = Pattern.compile("(?i)\\bLONG(\\s+RAW)?\\b");

    /**
     * Oracle's LONG and LONG RAW column types (H2 takes LONG for BIGINT) as H2 VARCHAR and
     * VARBINARY of a length H2 gives no other column, which the describe gives as LONG and LONG
     * RAW again.
     */
    private static String longColumns(String sql)
    {
        StringBuilder out = new StringBuilder();
        char quote = 0;
        int from = 0;
        Matcher m = LONG_TYPE.matcher(sql);
        while (m.find())
        {
            for (int i = from; i < m.start(); i++)
                if (quote == 0 && (sql.charAt(i) == '\'' || sql.charAt(i) == '"'))
                    quote = sql.charAt(i);
                else if (sql.charAt(i) == quote)
                    quote = 0;
            out.append(sql, from, m.start());
            out.append(quote != 0 ? m.group() : m.group(1) == null ? "VARCHAR(" + LONG_LENGTH + ")" : "VARBINARY(" + LONG_LENGTH + ")");
            from = m.end();
        }
        return out.append(sql.substring(from)).toString();
    }

    /** The length of the H2 columns that stand for LONG and LONG RAW (H2's longest, less one). */
    static final int LONG_LENGTH = 999999999;

    /** Number of bind placeholders in the SQL (when the client does not announce it). */
    static int countBinds(String sql)
    {
        String h2Sql = toH2(sql);
        int n = 0;
        char quote = 0;
        for (int i = 0; i < h2Sql.length(); i++)
        {
            char ch = h2Sql.charAt(i);
            if (quote != 0)
            {
                if (ch == quote)
                    quote = 0;
            }
            else if (ch == '\'' || ch == '"')
                quote = ch;
            else if (ch == '?')
                n++;
        }
        return n;
    }

    // ------------------------------------------------------------------ describe and values

    private static Column[] columns(ResultSetMetaData md) throws SQLException
    {
        Column[] cols = new Column[md.getColumnCount()];
        for (int i = 1; i <= cols.length; i++)
        {
            Column c = new Column();
            c.name = md.getColumnLabel(i);
            c.nullable = md.isNullable(i) != ResultSetMetaData.columnNoNulls;
            c.jdbcType = md.getColumnType(i);
            int precision = md.getPrecision(i);
            int scale = md.getScale(i);
            switch (c.jdbcType)
            {
            case Types.CHAR:
            case Types.NCHAR:
                c.type = 96;
                c.charLength = Math.min(2000, Math.max(1, precision));
                c.maxBytes = c.charLength;
                break;
            case Types.NUMERIC:
            case Types.DECIMAL:
                c.type = 2;
                c.maxBytes = 22;
                if (precision > 38)
                {
                    c.precision = 0;
                    c.scale = -127;
                }
                else
                {
                    c.precision = precision;
                    c.scale = scale;
                }
                break;
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.BOOLEAN:
            case Types.BIT:
                c.type = 2;
                c.maxBytes = 22;
                c.precision = 38;
                c.scale = 0;
                break;
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
                c.type = 2;
                c.maxBytes = 22;
                c.precision = 126;
                c.scale = -127;
                break;
            case Types.DATE:
                c.type = 12;
                c.maxBytes = 7;
                break;
            case Types.TIMESTAMP:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                if (scale == 0)
                {
                    c.type = 12;
                    c.maxBytes = 7;
                }
                else
                {
                    c.type = 180;
                    c.maxBytes = 11;
                    c.scale = scale;
                }
                break;
            case Types.CLOB:
            case Types.NCLOB:
                // a LOB travels as its locator (of at most 4000 bytes) with its length and data
                c.type = 112;
                c.maxBytes = 4000;
                lobSource(c, md, i);
                break;
            case Types.BLOB:
                c.type = 113;
                c.maxBytes = 4000;
                lobSource(c, md, i);
                break;
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
                if (precision == LONG_LENGTH)
                {
                    c.type = 24;
                    break;
                }
                c.type = 23;
                c.maxBytes = Math.min(2000, Math.max(1, precision));
                break;
            default:
                if (precision == LONG_LENGTH)
                {
                    c.type = 8;
                    break;
                }
                c.type = 1;
                c.charLength = Math.min(4000, Math.max(1, precision));
                c.maxBytes = c.charLength;
                break;
            }
            cols[i - 1] = c;
        }
        return cols;
    }

    private static void lobSource(Column c, ResultSetMetaData md, int i) throws SQLException
    {
        if (md.getTableName(i).isEmpty())
            return;
        c.table = quote(md.getSchemaName(i)) + "." + quote(md.getTableName(i));
        c.tableColumn = quote(md.getColumnName(i));
    }

    private static String quote(String name)
    {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    private byte[] encodeValue(ResultSet rs, int i, Column c) throws SQLException
    {
        switch (c.type)
        {
        case 2:
            if (c.jdbcType == Types.BOOLEAN || c.jdbcType == Types.BIT)
            {
                boolean b = rs.getBoolean(i);
                return rs.wasNull() ? null : encodeNumber(b ? BigDecimal.ONE : BigDecimal.ZERO);
            }
            BigDecimal d = rs.getBigDecimal(i);
            return d == null ? null : encodeNumber(d);
        case 12:
        case 180:
            LocalDateTime t = rs.getObject(i, LocalDateTime.class);
            return t == null ? null : encodeDate(t, c.type == 180);
        case 23:
        case 24:
        case 113:
            return rs.getBytes(i);
        default:
            String s = rs.getString(i);
            return s == null || s.isEmpty() ? null : s.getBytes(charset);
        }
    }

    /** Oracle NUMBER: exponent byte and base-100 digits (see the driver's OracleDataAbstractVNU). */
    static byte[] encodeNumber(BigDecimal value)
    {
        if (value.signum() == 0)
            return new byte[] { (byte) 0x80 };
        boolean positive = value.signum() > 0;
        BigDecimal abs = value.abs();
        if (abs.precision() > 38)
            abs = abs.round(new java.math.MathContext(38, RoundingMode.HALF_UP));
        abs = abs.stripTrailingZeros();
        String digits = abs.unscaledValue().toString();
        int scale = abs.scale();
        // make the digits cover whole base-100 places: the decimal exponent of the last digit even
        if (Math.floorMod(-scale, 2) != 0)
        {
            digits = digits + "0";
            scale++;
        }
        int intDigits = digits.length() - scale;
        if (Math.floorMod(intDigits, 2) != 0)
        {
            digits = "0" + digits;
            intDigits++;
        }
        int pairs = digits.length() / 2;
        int[] d = new int[pairs];
        for (int k = 0; k < pairs; k++)
            d[k] = Integer.parseInt(digits.substring(2 * k, 2 * k + 2));
        int first = 0;
        while (d[first] == 0)
            first++;
        int last = pairs - 1;
        while (d[last] == 0)
            last--;
        int e = intDigits / 2 - 1 - first;
        int count = last - first + 1;
        byte[] out = new byte[1 + count + (!positive && count < 20 ? 1 : 0)];
        out[0] = (byte) (positive ? 0xC1 + e : 0x3E - e);
        for (int k = 0; k < count; k++)
            out[1 + k] = (byte) (positive ? d[first + k] + 1 : 101 - d[first + k]);
        if (!positive && count < 20)
            out[out.length - 1] = 102;
        return out;
    }

    static BigDecimal decodeNumber(byte[] data)
    {
        int exp = data[0] & 0xFF;
        if (exp == 0x80 && data.length == 1)
            return BigDecimal.ZERO;
        boolean positive = (exp & 0x80) != 0;
        if (!positive)
            exp = ~exp & 0xFF;
        int e = exp - 0xC1;
        int end = data.length;
        if (!positive && end < 22 && data[end - 1] == 102)
            end--;
        BigInteger unscaled = BigInteger.ZERO;
        int count = 0;
        for (int i = 1; i < end; i++)
        {
            int d = positive ? (data[i] & 0xFF) - 1 : 101 - (data[i] & 0xFF);
            unscaled = unscaled.multiply(BigInteger.valueOf(100)).add(BigInteger.valueOf(d));
            count++;
        }
        BigDecimal v = new BigDecimal(unscaled, -2 * (e - count + 1));
        return positive ? v : v.negate();
    }

    /** DATE (7 bytes) or TIMESTAMP (11 bytes, nanoseconds big-endian at the end). */
    static byte[] encodeDate(LocalDateTime t, boolean withNanos)
    {
        byte[] b = new byte[withNanos ? 11 : 7];
        b[0] = (byte) (t.getYear() / 100 + 100);
        b[1] = (byte) (t.getYear() % 100 + 100);
        b[2] = (byte) t.getMonthValue();
        b[3] = (byte) t.getDayOfMonth();
        b[4] = (byte) (t.getHour() + 1);
        b[5] = (byte) (t.getMinute() + 1);
        b[6] = (byte) (t.getSecond() + 1);
        if (withNanos)
        {
            int n = t.getNano();
            b[7] = (byte) (n >> 24);
            b[8] = (byte) (n >> 16);
            b[9] = (byte) (n >> 8);
            b[10] = (byte) n;
        }
        return b;
    }

    static LocalDateTime decodeDate(byte[] b)
    {
        int year = ((b[0] & 0xFF) - 100) * 100 + ((b[1] & 0xFF) - 100);
        int nanos = 0;
        if (b.length >= 11)
            nanos = ((b[7] & 0xFF) << 24) | ((b[8] & 0xFF) << 16) | ((b[9] & 0xFF) << 8) | (b[10] & 0xFF);
        return LocalDateTime.of(year, b[2], b[3], b[4] - 1, b[5] - 1, b[6] - 1, nanos);
    }

    /** A bind value in its wire form turned into what H2 takes, by the bind's Oracle type. */
    Object decodeBind(int type, byte[] v)
    {
        if (v == null)
            return null;
        switch (type)
        {
        case 2:
        case 6:
            return decodeNumber(v);
        case 3:
            long l = 0;
            for (byte x : v)
                l = (l << 8) | (x & 0xFF);
            return v.length == 4 ? Long.valueOf((int) l) : Long.valueOf(l);
        case 12:
        case 180:
        case 181:
        case 231:
            return java.sql.Timestamp.valueOf(decodeDate(v));
        case 100:
        case 101:
        {
            byte[] b = v.clone();
            if ((b[0] & 0x80) != 0)
                b[0] &= 0x7F;
            else
                for (int i = 0; i < b.length; i++)
                    b[i] = (byte) ~b[i];
            long bits = 0;
            for (byte x : b)
                bits = (bits << 8) | (x & 0xFF);
            return b.length == 4 ? (Object) Float.intBitsToFloat((int) bits) : (Object) Double.longBitsToDouble(bits);
        }
        case 23:
        case 24:
        case 113:
            return v;
        default:
            return new String(v, charset);
        }
    }

    /** H2's errors under the Oracle error numbers the driver maps to SQL states. */
    static OraError map(SQLException e)
    {
        String text = e.getMessage();
        int cut = text == null ? -1 : text.indexOf("; SQL statement:");
        if (cut > 0)
            text = text.substring(0, cut);
        switch (e.getErrorCode())
        {
        case 42101:
            return new OraError(955, "name is already used by an existing object (" + text + ")");
        case 42102:
        case 42103:
        case 42104:
            return new OraError(942, "table or view does not exist (" + text + ")");
        case 42122:
            return new OraError(904, "invalid identifier (" + text + ")");
        case 23505:
            return new OraError(1, "unique constraint violated (" + text + ")");
        case 23502:
            return new OraError(1400, "cannot insert NULL (" + text + ")");
        case 23503:
        case 23506:
            return new OraError(2291, "integrity constraint violated (" + text + ")");
        case 22001:
            return new OraError(12899, "value too large for column (" + text + ")");
        case 22018:
            return new OraError(1722, "invalid number (" + text + ")");
        case 42000:
        case 42001:
            return new OraError(900, "invalid SQL statement (" + text + ")");
        case 90011:
        case 90012:
            return new OraError(1008, "not all variables bound (" + text + ")");
        default:
            return new OraError(600, "internal error code, arguments: [" + e.getErrorCode() + "], [" + text + "]");
        }
    }
}
