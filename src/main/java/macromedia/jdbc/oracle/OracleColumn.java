/*
 * Turns the type code, sizes, charset and names the server reports for one result column into the
 * descriptor fields the rest of the driver reads: type name, the value passed to setType,
 * precision, scale, display length and the byte size of one value. The constructor ends by
 * creating the column's value holder, sized from that byte size and reachable both as data and as
 * oracleData. setAccessor must then be called so the holder knows how to read the trailer after
 * each value. getEncoding maps the charset id to a Java encoding name. parseName can replace the
 * column name with the identifier that an alias in the select list stands for.
 */
package macromedia.jdbc.oracle;

import java.sql.SQLException;

import macromedia.jdbc.oracle.base.ColumnDescriptor;
import macromedia.jdbc.oracle.base.BaseData;
import macromedia.jdbc.oracle.base.CharClass;
import macromedia.jdbc.oracle.util.ConversionContext;
import macromedia.jdbc.oracle.util.ObjectVector;

public class OracleColumn extends ColumnDescriptor {
    private static String footprint = "$Revision$";
    /**
     * Server type code of the column; the constructor's switch, setAccessor and the LOB test all
     * branch on it.
     */
    public int dataType;
    /**
     * Size in bytes of one value, used to size the value holder; the constructor never leaves it
     * at 0, since it raises 0 to 1.
     */
    public int byteSize;
    /**
     * Kept apart from the reported scale: 0 for numbers and timestamps, a copy of scale for most
     * other cases, and left at the field default for intervals, unconstrained numbers and unknown
     * types.
     */
    public int fieldScale;
    /**
     * A 0 from the server is replaced in the constructor by one of the connection's charset ids,
     * chosen by charsetForm.
     */
    public int charsetId;
    /**
     * A value of 2 selects the national type names (nvarchar2, nchar, nclob); 1 selects
     * connection.charsetId2 when no charset id was reported.
     */
    public int charsetForm;
    public String schemaName;
    public String typeName;
    /**
     * Created once in the constructor; the same object as oracleData.
     */
    public BaseData data;
    /** The value of the column on the current row of the result cursor (OracleImplResultset). */
    public BaseData value;
    public OracleData oracleData;
    /**
     * Set only for type codes 112 and 113, so bfile (114) and code 109 are not flagged.
     */
    public boolean isLob;
    /**
     * States of the parseName scanner; parseName writes them as the literal values 0 to 6.
     */
    private final static int STATE_START = 0;
    private final static int STATE_NAME = 1;
    private final static int STATE_DOT = 2;
    private final static int STATE_AS = 3;
    private final static int STATE_AFTER_NAME = 4;
    private final static int STATE_ALIAS = 5;
    private final static int STATE_AFTER_AS = 6;
    
    /**
     * The precision and scale arguments feed only the number, timestamp and interval cases.
     * Character cases take precision and length from displaySize, and the other cases use fixed
     * values or byteSize.
     */
    public OracleColumn(int dataType, String name, int byteSize, int precision, int displaySize, int scale, int nullable, int charsetId, int charsetForm, int connectionCharsetId, String schemaName, String typeName, OracleImplConnection connection, ConversionContext converter) throws SQLException {
        this.isLob = false;
        // Defaults are set first so that the assignments below and the switch override them, and
        // not the reverse.
        super.initDefaults();
        this.dataType = dataType;
        // Any positive nullable becomes 1, and zero or a negative value becomes 0.
        super.nullable = ((nullable > 0) ? 1 : 0);
        super.charsetSpecified = (connectionCharsetId > 0);
        this.name = name;
        this.label = name;
        this.schemaName = schemaName;
        this.typeName = typeName;
        // A charset id of 0 means none was reported: form 1 falls back to connection.charsetId2,
        // and any other form to connection.nlsCharsetId.
        if (charsetId == 0) {
            if (charsetForm == 1) {
                charsetId = connection.charsetId2;
            }
            else {
                charsetId = connection.nlsCharsetId;
            }
        }
        this.charsetId = charsetId;
        this.charsetForm = charsetForm;
        this.converter = converter;
        // An empty column of any type except long (8) and long raw (24) gets a null holder here,
        // so the creation step after the switch is skipped because data is already set.
        if (byteSize == 0 && this.dataType != 8 && this.dataType != 24) {
            this.data = new OracleDataNull(connection);
        }
        // Each case sets the type name, the setType value, precision, length, scale and byteSize.
        // Any field a case leaves alone keeps its value from initDefaults or its field default.
        switch (this.dataType) {
            case 1: {
                if (this.charsetForm == 2) {
                    super.typeName = "nvarchar2";
                    // With useStandardNationalTypes the national column gets the same setType
                    // value as varchar2; otherwise it gets a value of its own.
                    super.setType(connection.connection.useStandardNationalTypes() ? 12 : -9);
                }
                else {
                    super.typeName = "varchar2";
                    super.setType(12);
                }
                this.byteSize = byteSize;
                this.length = displaySize;
                this.precision = displaySize;
                this.scale = 0;
                super.caseSensitive = true;
                super.signed = false;
                this.fieldScale = this.scale;
                // When the connection's two charset ids differ, byteSize is rebuilt from the
                // character count, whatever the server sent: displaySize 10 with a maxBytesPerChar
                // of 3 gives 30 bytes.
                if (connection.charsetId != connection.charsetId2) {
                    this.byteSize = displaySize * connection.charsetConverter.maxBytesPerChar();
                    break;
                }
                // Otherwise the column's own converter sizes the value when its charset differs
                // from the default for its form; if neither test holds, the server's byteSize
                // stands.
                if ((this.charsetForm == 1 && this.charsetId != connection.charsetId2) || (this.charsetForm == 2 && this.charsetId != connection.nlsCharsetId)) {
                    this.byteSize = displaySize * this.converter.maxBytesPerChar();
                    break;
                }
                break;
            }
            case 112: {
                if (this.charsetForm == 2) {
                    super.typeName = "nclob";
                    super.setType(connection.connection.useStandardNationalTypes() ? 2005 : 2011);
                }
                else {
                    super.typeName = "clob";
                    super.setType(2005);
                }
                this.precision = Integer.MAX_VALUE;
                this.length = Integer.MAX_VALUE;
                this.scale = 0;
                super.caseSensitive = true;
                super.signed = false;
                super.displayWidth = 1;
                // The holder for a LOB column is sized by the connection's maxBlobLen, the same
                // capacity the LOB holders give their locator buffer.
                this.byteSize = connection.maxBlobLen;
                this.fieldScale = this.scale;
                break;
            }
            case 104:
            case 11: {
                super.setType(12);
                super.typeName = "rowid";
                // Only a column named exactly ROWID, compared case-sensitively, is forced to
                // non-nullable.
                if (this.name.compareTo("ROWID") == 0) {
                    super.nullable = 0;
                }
                this.precision = 18;
                this.length = 18;
                this.scale = 0;
                super.signed = false;
                super.readOnly = false;
                super.caseSensitive = true;
                this.byteSize = 18;
                this.fieldScale = this.scale;
                break;
            }
            case 208: {
                super.setType(12);
                super.typeName = "urowid";
                this.byteSize = byteSize;
                this.length = byteSize;
                this.precision = byteSize;
                this.scale = 0;
                super.signed = false;
                super.readOnly = true;
                super.caseSensitive = true;
                this.fieldScale = this.scale;
                break;
            }
            case 113: {
                super.setType(2004);
                super.typeName = "blob";
                this.precision = Integer.MAX_VALUE;
                this.length = Integer.MAX_VALUE;
                this.scale = 0;
                super.signed = false;
                super.displayWidth = 1;
                this.byteSize = connection.maxBlobLen;
                this.fieldScale = this.scale;
                break;
            }
            case 114: {
                super.setType(2004);
                super.typeName = "bfile";
                this.precision = Integer.MAX_VALUE;
                this.length = Integer.MAX_VALUE;
                this.scale = 0;
                super.signed = false;
                super.displayWidth = 1;
                super.readOnly = true;
                this.byteSize = connection.maxBlobLen;
                this.fieldScale = this.scale;
                break;
            }
            case 100: {
                super.setType(7);
                super.typeName = "binary_float";
                this.byteSize = 4;
                this.fieldScale = this.scale;
                break;
            }
            case 101: {
                super.setType(8);
                super.typeName = "binary_double";
                this.byteSize = 8;
                this.fieldScale = this.scale;
                break;
            }
            case 109: {
                // For this type code no setType call is made, so the JDBC type stays whatever
                // initDefaults() left.
                this.precision = Integer.MAX_VALUE;
                this.length = Integer.MAX_VALUE;
                this.scale = 0;
                super.caseSensitive = true;
                super.signed = false;
                super.displayWidth = 1;
                this.byteSize = connection.maxBlobLen;
                this.fieldScale = this.scale;
                // A null typeName leaves the type name null, and XMLTYPE in any letter case is
                // stored in upper case and sets isXml.
                if (typeName == null) {
                    super.typeName = null;
                    break;
                }
                if (typeName.equalsIgnoreCase("XMLTYPE")) {
                    super.typeName = "XMLTYPE";
                    this.isXml = true;
                    break;
                }
                // Any other named type becomes a quoted schema and type pair: schema HR and type
                // ADDR_T give "HR"."ADDR_T".
                super.typeName = '\"' + schemaName + "\".\"" + typeName + '\"';
                break;
            }
            case 24: {
                super.setType(-4);
                super.typeName = "long raw";
                this.precision = Integer.MAX_VALUE;
                this.length = Integer.MAX_VALUE;
                this.scale = 0;
                super.signed = false;
                super.displayWidth = 1;
                this.byteSize = Integer.MAX_VALUE;
                this.fieldScale = this.scale;
                break;
            }
            case 23: {
                super.setType(-3);
                super.typeName = "raw";
                this.precision = byteSize;
                // Length is twice the byte count, so a raw(16) column reports length 32.
                this.length = this.precision << 1;
                this.scale = 0;
                super.signed = false;
                this.byteSize = byteSize;
                this.fieldScale = this.scale;
                break;
            }
            case 12: {
                // dateAsTimestamp decides whether a date is reported through the timestamp setType
                // value with 19 characters, or as a date with 10.
                if (connection.dateAsTimestamp) {
                    super.setType(93);
                    this.precision = 19;
                    this.length = 19;
                }
                else {
                    super.setType(91);
                    this.precision = 10;
                    this.length = 10;
                }
                super.typeName = "date";
                this.scale = 0;
                this.byteSize = 7;
                this.fieldScale = 0;
                super.signed = false;
                break;
            }
            case 8: {
                super.setType(-1);
                super.typeName = "long";
                this.precision = Integer.MAX_VALUE;
                this.length = Integer.MAX_VALUE;
                this.scale = 0;
                super.caseSensitive = true;
                super.signed = false;
                super.displayWidth = 1;
                this.byteSize = Integer.MAX_VALUE;
                this.fieldScale = this.scale;
                break;
            }
            case 2: {
                // All three number branches share the 22-byte value size.
                this.byteSize = 22;        	
                boolean isNumber = connection.isAllowMaxFloat();
                // A non-zero precision with scale -127 marks a float. With isAllowMaxFloat, a
                // binary precision of 126 becomes (int)(126 * 0.30103) = 37 with scale -127.
                // Without it the column reports 15 digits and scale 0, and the isNumber test below
                // takes its else branch.
                if (precision != 0 && scale == -127) {
                    super.typeName = "float";
                    if (isNumber) {
                        // binary precision to decimal digits (log10 of 2)
                        this.precision = (int)(precision * 0.30103);
                        this.scale = -127;
                    }
                    else {
                        this.precision = 15;
                        this.scale = 0;
                    }
                }
                else if (precision == 0 && (scale == -127 || scale == 0)) {
                    super.typeName = "number";
                    super.setType(3);
                    this.length = 40;
                    if (connection.getNumberPrecisionScale() == 1) {
                        this.precision = 38;
                        this.scale = 127;
                    }
                    else {
                        this.precision = 0;
                        this.scale = 0;
                    }
                    break;
                }
                else {
                    super.typeName = "number";
                    this.precision = precision;
                    this.scale = scale;
                    // A declared number always takes the decimal path, whatever isAllowMaxFloat
                    // returned.
                    isNumber = true;
                }
                // Length is precision plus one (22 when precision is 0), plus one more for a
                // positive scale, plus the size of a negative scale. Examples: number(10,2) gives
                // 11 + 1 = 12, number(5,-3) gives 6 + 3 = 9, and a 37-digit float with scale -127
                // gives 38 + 127 = 165.
                if (isNumber) {
                    super.setType(3);
                    if (this.precision == 0) {
                        this.length = 22;
                    }
                    else {
                        this.length = this.precision + 1;
                    }
                    if (this.scale > 0) {
                        ++this.length;
                    }
                    if (this.scale < 0) {
                        this.length -= this.scale;
                    }
                }
                else {
                    super.setType(8);
                    this.length = 25;
                }
                // Every number that reaches this line gets fieldScale 0, even one with a positive
                // scale.
                this.fieldScale = 0;
                break;
            }
            case 181: {
                // fetchTsWtzAsTimestamp chooses between a timestamp view that keeps the scale and
                // a text view seven characters longer with scale 0. For scale 6 the lengths are 19
                // + 1 + 6 = 26 and 33.
                if (connection.fetchTsWtzAsTimestamp) {
                    super.setType(93);
                    this.precision = 19 + ((scale > 0) ? 1 : 0) + scale;
                    this.scale = scale;
                    this.length = this.precision;
                    super.signed = false;
                }
                else {
                    super.setType(12);
                    this.precision = 19 + ((scale > 0) ? 1 : 0) + scale + 7;
                    this.length = this.precision;
                    this.scale = 0;
                    super.caseSensitive = true;
                    super.signed = false;
                }
                super.typeName = "timestamp with time zone";
                this.byteSize = 13;
                this.fieldScale = 0;
                break;
            }
            case 180: {
                super.setType(93);
                super.typeName = "timestamp";
                // The fraction adds a separator and scale digits: scale 6 gives 26, and scale 0
                // gives 19.
                this.precision = 19 + ((scale > 0) ? 1 : 0) + scale;
                this.scale = scale;
                this.length = this.precision;
                super.signed = false;
                this.byteSize = 11;
                this.fieldScale = 0;
                break;
            }
            case 231: {
                super.setType(93);
                super.typeName = "timestamp with local time zone";
                this.precision = 19 + ((scale > 0) ? 1 : 0) + scale;
                this.scale = scale;
                this.length = this.precision;
                super.signed = false;
                this.byteSize = 11;
                this.fieldScale = 0;
                break;
            }
            case 182: {
                super.setType(1);
                super.typeName = "interval year to month";
                this.byteSize = 5;
                this.precision = precision;
                // The holder takes the leading precision from the display size.
                this.length = precision;
                this.scale = scale;
                break;
            }
            case 183: {
                super.setType(1);
                super.typeName = "interval day to second";
                this.byteSize = 11;
                this.precision = precision;
                this.length = precision;
                this.scale = scale;
                break;
            }
            case 96: {
                if (this.charsetForm == 2) {
                    super.typeName = "nchar";
                    super.setType(connection.connection.useStandardNationalTypes() ? 1 : -15);
                }
                else {
                    super.typeName = "char";
                    super.setType(1);
                }
                this.byteSize = byteSize;
                this.length = displaySize;
                this.precision = displaySize;
                this.scale = 0;
                super.caseSensitive = true;
                super.signed = false;
                this.fieldScale = this.scale;
                // Same byteSize rules as the varchar2 case.
                if (connection.charsetId != connection.charsetId2) {
                    this.byteSize = displaySize * connection.charsetConverter.maxBytesPerChar();
                    break;
                }
                if ((this.charsetForm == 1 && this.charsetId != connection.charsetId2) || (this.charsetForm == 2 && this.charsetId != connection.nlsCharsetId)) {
                    this.byteSize = displaySize * this.converter.maxBytesPerChar();
                    break;
                }
                break;
            }
            default: {
                // An unknown code keeps the setType value from initDefaults and leaves byteSize at
                // 0, which the check below raises to 1.
                super.typeName = "unknown";
                break;
            }
        }
        // A zero byteSize, whether from the server or from a case that never sets it, becomes 1,
        // so the holder is never requested with size 0.
        if (this.byteSize == 0) {
            this.byteSize = 1;
        }
        if (this.data == null) {
            // The holder is created after the switch so it gets the final byteSize, for example
            // maxBlobLen for a LOB or the recomputed 30 for a varchar2.
            this.data = connection.createDataObjectWithSize(this.dataType, this, this.byteSize);
        }
        // The cast requires every holder, including the null one, to implement OracleData.
        this.oracleData = (OracleData)this.data;
        if (this.dataType == 112 || this.dataType == 113) {
            this.isLob = true;
        }
    }
    
    /**
     * Chooses how the holder reads the trailer after each value. FLOAT is used whenever isFloat is
     * set. SERVER_92 is used for a server value of 902000000 or above, except for long (8) and
     * long raw (24), which get LEGACY even there. LEGACY is used otherwise.
     */
    public void setAccessor(boolean isFloat, long serverVersion) {
        if (this.oracleData != null) {
            OracleAccessor accessor;
            if (isFloat) {
                accessor = OracleAccessor.FLOAT;
            }
            else if (serverVersion >= 902000000L && this.dataType != 8 && this.dataType != 24) {
                accessor = OracleAccessor.SERVER_92;
            }
            else {
                accessor = OracleAccessor.LEGACY;
            }
            this.oracleData.setAccessor(accessor);
        }
    }
    
    @Override
    public String getEncoding() {
        // Several ids share one encoding name, and any id not listed here yields UTF-8.
        switch (this.charsetId) {
            case 1: {
                return "us-ascii";
            }
            case 170: {
                return "windows-1250";
            }
            case 171: {
                return "windows-1251";
            }
            case 178: {
                return "windows-1252";
            }
            case 174: {
                return "windows-1253";
            }
            case 177: {
                return "windows-1254";
            }
            case 175: {
                return "windows-1255";
            }
            case 560: {
                return "windows-1256";
            }
            case 179: {
                return "windows-1257";
            }
            case 45: {
                return "windows-1258";
            }
            case 2:
            case 31: {
                return "iso-8859-1";
            }
            case 32: {
                return "iso-8859-2";
            }
            case 33: {
                return "iso-8859-3";
            }
            case 34: {
                return "iso-8859-4";
            }
            case 35: {
                return "iso-8859-5";
            }
            case 37: {
                return "iso-8859-7";
            }
            case 38: {
                return "iso-8859-8";
            }
            case 39: {
                return "iso-8859-9";
            }
            case 46: {
                return "iso-8859-15";
            }
            case 47: {
                return "iso-8859-13";
            }
            case 4: {
                return "IBM437";
            }
            case 10: {
                return "IBM850";
            }
            case 150: {
                return "IBM852";
            }
            case 155: {
                return "IBM855";
            }
            case 152: {
                return "IBM866";
            }
            case 184: {
                return "IBM870";
            }
            case 301: {
                return "IBM870";
            }
            case 316: {
                return "IBM870";
            }
            case 5: {
                return "IBM037";
            }
            case 90: {
                return "IBM037";
            }
            case 94: {
                return "IBM871";
            }
            case 180: {
                return "IBM273";
            }
            case 181: {
                return "IBM280";
            }
            case 183: {
                return "IBM278";
            }
            case 6: {
                return "IBM500";
            }
            case 91: {
                return "IBM500";
            }
            case 7: {
                return "IBM01140";
            }
            case 97: {
                return "IBM01140";
            }
            case 8: {
                return "IBM285";
            }
            case 186: {
                return "IBM297";
            }
            case 189: {
                return "IBM01141";
            }
            case 9: {
                return "IBM01146";
            }
            case 198: {
                return "IBM01142";
            }
            case 98: {
                return "IBM01145";
            }
            case 199: {
                return "IBM01143";
            }
            case 27: {
                return "IBM01148";
            }
            case 99: {
                return "IBM01148";
            }
            case 208: {
                return "IBM01147";
            }
            case 200: {
                return "IBM01144";
            }
            case 93: {
                return "IBM1026";
            }
            case 312: {
                return "IBM1026";
            }
            case 182: {
                return "IBM277";
            }
            case 70: {
                return "IBM420";
            }
            case 320: {
                return "IBM420";
            }
            case 92: {
                return "IBM424";
            }
            case 315: {
                return "IBM424";
            }
            case 95: {
                return "IBM284";
            }
            case 197: {
                return "IBM775";
            }
            case 160: {
                return "IBM860";
            }
            case 161: {
                return "IBM861";
            }
            case 154: {
                return "IBM862";
            }
            case 390: {
                return "IBM863";
            }
            case 190: {
                return "IBM865";
            }
            case 385: {
                return "IBM869";
            }
            case 156: {
                return "IBM857";
            }
            case 351:
            case 352: {
                return "MACINTOSH";
            }
            case 831: {
                return "euc-jp";
            }
            case 837: {
                return "euc-jp";
            }
            case 829: {
                return "euc-jp";
            }
            case 830: {
                return "euc-jp";
            }
            case 838: {
                return "ibm-943_P14A-2000";
            }
            case 832: {
                return "ibm-943_P14A-2000";
            }
            case 834: {
                return "ibm-943_P14A-2000";
            }
            case 865: {
                return "Big5";
            }
            case 840: {
                return "euc-kr";
            }
            case 850: {
                return "GBK";
            }
            case 852: {
                return "GBK";
            }
            case 9996: {
                return "hz-gb-2312";
            }
            case 9999: {
                return "iso-2022-jp";
            }
            case 9997: {
                return "iso-2022-kr";
            }
            default: {
                return "UTF-8";
            }
        }
    }
    
    // Replaces the column name with the select-list expression whose alias matches the label.
    void parseName(final ObjectVector objectVector) throws SQLException {
        // Tokens are scanned once as a state machine: a name (state 1), possibly qualified by dots
        // (2), then whitespace (4), an optional AS (3, then 6) and an alias (5). Any token that
        // breaks this shape returns with the name unchanged. Each token must be non-empty, because
        // its first character decides its class.
        final int size = objectVector.size();
        String label = null;
        String name = null;
        int state = 0;
        for (int i = 0; i < size; ++i) {
            final String token = (String)objectVector.get(i);
            final char first = token.charAt(0);
            switch (state) {
                // After a name, whitespace may lead to an alias; a dot means the name was only a
                // qualifier, and the next part replaces it.
                case 1: {
                    if (CharClass.isWhitespace(first)) {
                        state = 4;
                        continue;
                    }
                    if (first == '.') {
                        state = 2;
                        continue;
                    }
                    return;
                }
                // An alias may be followed only by whitespace; break ends just the switch, so the
                // state stays 5 and the loop goes on.
                case 5: {
                    if (!CharClass.isWhitespace(first)) {
                        return;
                    }
                    break;
                }
                case 0:
                case 2: {
                    if (CharClass.isWhitespace(first)) {
                        continue;
                    }
                    if (!CharClass.isIdentifierStart(first) && first != '\"') {
                        return;
                    }
                    // Only the last dotted part is kept: for e.ename the label ends as ename.
                    label = token;
                    state = 1;
                    continue;
                }
                case 4: {
                    if (first == '.') {
                        state = 2;
                        continue;
                    }
                    if (CharClass.isIdentifierStart(first)) {
                        // An unquoted alias is compared in upper case, while a quoted one keeps
                        // its case with the quotes removed.
                        name = token.toUpperCase();
                        // AS is a keyword and not an alias, so the scan then expects whitespace
                        // followed by the alias.
                        if (name.equals("AS")) {
                            name = null;
                            state = 3;
                            continue;
                        }
                        state = 5;
                        continue;
                    }
                    else {
                        if (first == '\"') {
                            name = token.substring(1, token.length() - 1);
                            state = 5;
                            continue;
                        }
                        return;
                    }
                }
                case 3: {
                    if (CharClass.isWhitespace(first)) {
                        state = 6;
                        continue;
                    }
                    return;
                }
                case 6: {
                    if (CharClass.isIdentifierStart(first)) {
                        name = token.toUpperCase();
                        state = 5;
                        continue;
                    }
                    if (first == '\"') {
                        name = token.substring(1, token.length() - 1);
                        state = 5;
                        continue;
                    }
                    return;
                }
            }
        }
        // Only a complete alias equal to this.label changes the name. The tokens e . ename,
        // whitespace, as, whitespace, emp_name with label EMP_NAME end in state 5 and set the name
        // to ENAME; a quoted "Ename" would give Ename.
        if (state == 5 && name.equals(this.label)) {
            if (label.charAt(0) == '\"') {
                label = label.substring(1, label.length() - 1);
            }
            else {
                label = label.toUpperCase();
            }
            this.name = label;
        }
    }
    
    @Override
    public int getByteSize() {
        // Reports the holder size set in the constructor, which is never 0.
        return this.byteSize;
    }
}
