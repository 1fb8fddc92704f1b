/*
 * Implements the Oracle side of a JDBC connection. It connects to a server using connection
 * properties or a list of descriptors, builds the encrypted credential blocks for the login
 * exchange, maps client charset names and server charset ids to converter names, and derives time
 * zone offsets. Login material comes from fillAuthData, which picks one of three cipher paths by
 * encryptionType and writes its output into fixed slots of an array the caller supplies, encoding
 * text through netSession.config. Time zone values are computed lazily. Whenever timeZoneSet is
 * true, the offset getters reload the session offset, reparse both offsets and then clear the
 * flag, so dbTimezoneOffset must already hold a value before the first getter call.
 */
package macromedia.jdbc.oracle;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.ArrayList;
import macromedia.jdbc.oracle.base.OracleConnectionBase;
import macromedia.jdbc.oracle.net8.AuthRequest;
import macromedia.jdbc.oracle.net8.ColumnDescribeMessage;
import macromedia.jdbc.oracle.net8.ErrorResponse;
import macromedia.jdbc.oracle.net8.ServerInfoResponse;
import macromedia.jdbc.oracle.net8.Net8Connection;
import macromedia.jdbc.oracle.net8.Net8Protocol;
import macromedia.jdbc.oracle.net8.Net8Message;
import macromedia.jdbc.oracle.sec.LegacyPasswordCipher;
import macromedia.jdbc.oracle.sec.SessionKeyCipher;
import macromedia.jdbc.oracle.sec.VerifierAuthenticator;
import macromedia.jdbc.oracle.tns.ConnectDescriptor;
import macromedia.jdbc.oracle.util.StringUtil;
import macromedia.jdbc.oracle.util.OracleException;
import macromedia.jdbc.oracle.util.DigitFormatter;

public class OracleImplConnection extends OracleConnectionBase
{
    /**
     * Its arr[4] entry is passed to the verifier authenticator in fillAuthData.
     */
    ServerInfoResponse auxData = new ServerInfoResponse();
    /**
     * Filled by resolveAddresses and drained one random entry at a time by pickRandomAddress, so
     * each resolved address is handed out at most once per resolution.
     */
    private ArrayList<String> pendingAddresses;
    /**
     * When true, resolveAddresses puts the address from getByName at the front of
     * pendingAddresses; when false, only the other resolved addresses are listed.
     */
    private boolean hostRetryEnabled;
    /**
     * Raises the largest accepted SDU size in connectWithProps from 32767 to 2097152.
     */
    private boolean encrypted = false;
    /**
     * Raw user name from which normalizeNameChars derives the name used by the session-key and
     * verifier login paths; it must be non-empty.
     */
    char[] authCredentials;
    /**
     * Chooses the branch in fillAuthData: 0 uses LegacyPasswordCipher, 1-2 use SessionKeyCipher
     * and 3-8 use VerifierAuthenticator; any other value leaves every result slot null.
     */
    public byte encryptionType;
    public Net8Connection netSession;
    public short charsetId;
    public short charsetId2;
    public ErrorResponse gTTIoer;
    public Net8Protocol NSPTDAPacket;
    byte[] scrambleKey;
    /**
     * Values above 1 switch the credential ciphers to their wide-character mode.
     */
    public int charsetWidth;
    /**
     * When true, the next call to any of the four offset getters reloads the session offset and
     * recomputes all offsets, then clears the flag.
     */
    boolean timeZoneSet = false;
    String dbTimezoneOffset = null;
    String sessionTimezoneOffset = null;
    /**
     * tzOffsetHours and tzOffsetMinutes hold the session offset minus the database offset, split
     * into hours and minutes that carry the same sign.
     */
    int tzOffsetHours = 0;
    int tzOffsetMinutes = 0;
    int sessionTzHours = 0;
    int sessionTzMinutes = 0;
    /**
     * Set by getCSId when the requested charset name contains NOCONVERT; nothing here clears it.
     */
    boolean noConvert;
    public Net8Message currentRequest;
    public int serverFlags;
    boolean sslEnabled;
    /**
     * Passed to VerifierAuthenticator; fillAuthData forces it to false for good when the server
     * sent no cskSalt.
     */
    public boolean encryptedMode;

    static String nationalCharsetQuery = "SELECT TO_CHAR(NLS_CHARSET_ID('NCHAR_CS')) from dual";
    static String userQuery = "select USER from DUAL";
    /**
     * Read through queryString: dbTzQuery by fetchDbTzOffset and sessionTzQuery by
     * loadSessionTzOffset.
     */
    static String dbTzQuery = "select TZ_OFFSET(DBTIMEZONE) from dual";
    static String sessionTzQuery = "select TZ_OFFSET(sessiontimezone) from dual";
    static String defaultEditionQuery = "SELECT PROPERTY_VALUE FROM DATABASE_PROPERTIES WHERE PROPERTY_NAME = 'DEFAULT_EDITION'";
    public boolean editionFlag;

    /**
     * Rewrites the zone bytes (11 and 12) of an encoded timestamp with the values of the
     * transition in force at that moment. The zone id is the low 7 bits of byte 11 shifted left by
     * 6, plus the top 6 bits of byte 12, so bytes 1 and 8 give (1<<6)+(8>>2) = 66. The year is two
     * base-100 digits each stored plus 100, so bytes 101 and 1 give 10100+1-10100 = 1; hour and
     * minute are stored plus one.
     */
    public void applyTzTransition(byte[] bytes) {
        int tzId = ((bytes[11] & Byte.MAX_VALUE) << 6) + ((bytes[12] & 255) >> 2);
        TZTransition[] tzTransitions = getTzTransitions(tzId);
        // With no transition table for the id, both bytes get fixed fallback values and the time
        // fields are never read.
        if (tzTransitions == null) {
            bytes[11] = 20;
            bytes[12] = 60;
            return;
        }
        int year = (bytes[0] & 255) * 100 + (bytes[1] & 255) - 10100;
        int month = bytes[2] & 255;
        int day = bytes[3] & 255;
        int hour = (bytes[4] & 255) - 1;
        int minute = (bytes[5] & 255) - 1;
        TZTransition tZTransition = null;
        int index;
        // find the first transition after the given time; the one before it applies
        for (index = 0; index < tzTransitions.length; index++) {
            tZTransition = tzTransitions[index];
            // The comparison runs through year, month, day, hour and minute in that order, and
            // seconds are ignored. A time in the same minute as a transition therefore does not
            // break the loop, and that transition applies.
            if (year < tZTransition.year || (year == tZTransition.year && month < tZTransition.month) || ((year == tZTransition.year && month == tZTransition.month && day < tZTransition.day) || ((year == tZTransition.year && month == tZTransition.month && day == tZTransition.day && hour < tZTransition.hour) || (year == tZTransition.year && month == tZTransition.month && day == tZTransition.day && hour == tZTransition.hour && minute < tZTransition.minute)))) {
                break;
            }
        }
        // If the loop never breaks, index equals the length and the last transition applies. If it
        // breaks at 0, the time comes before every transition and the first entry is used as it
        // is.
        if (index > 0) {
            tZTransition = tzTransitions[index - 1];
        }
        // dayOfWeek and offsetLow are narrowed to byte, so only their low 8 bits are stored.
        bytes[11] = (byte) tZTransition.dayOfWeek;
        bytes[12] = (byte) tZTransition.offsetLow;
    }

    /**
     * Gets column metadata without fetching rows, because the generated "where 0=1" condition
     * matches nothing. The table and column text are inserted unchanged, so both must already be
     * valid SQL fragments.
     */
    public OracleColumn[] describeColumns(String table, String columns) throws SQLException {
        String sql = new StringBuffer().append("select ").append(columns).append(" from ").append(table).append(" where 0=1").toString();
        ColumnDescribeMessage describeMessage = new ColumnDescribeMessage(sql, this);
        this.NSPTDAPacket.sendRequest(describeMessage);
        // currentRequest is recorded after the send and before the acknowledgement and the
        // response are read.
        this.currentRequest = describeMessage;
        this.NSPTDAPacket.finishRequestWithAck();
        this.NSPTDAPacket.readResponse();
        // Zeroes the error code before processRequest, so processing starts from zero rather than
        // from a code left by an earlier exchange.
        this.gTTIoer.errorCode = 0;
        processRequest(describeMessage);
        return describeMessage.getColumns();
    }

    private char[] fetchUserName() {
        return queryString(userQuery).toCharArray();
    }

    private String fetchDbTzOffset() {
        return queryString(dbTzQuery);
    }

    private void loadSessionTzOffset() {
        this.sessionTimezoneOffset = queryString(sessionTzQuery);
    }

    /**
     * Parses both offsets in the form [sign]HH:MM, dropping one trailing non-digit from the
     * minutes, and stores the session-minus-database difference. Example: database "-05:00" and
     * session "+01:30" give -300 and 90 minutes, a difference of 390, so tzOffsetHours is 6 and
     * tzOffsetMinutes is 30. A difference of -390 gives -6 and -30, since Java division truncates
     * toward zero.
     */
    private void parseTzOffsets() {
        try {
            // 58 is the ':' character. An offset without one makes indexOf return -1 and substring
            // throw, which lands in the catch below.
            int dbColon = this.dbTimezoneOffset.indexOf(58);
            String dbHoursText = this.dbTimezoneOffset.substring(0, dbColon);
            boolean dbNegative = false;
            if (dbHoursText.charAt(0) == '-') {
                dbNegative = true;
                dbHoursText = dbHoursText.substring(1);
            } else if (dbHoursText.charAt(0) == '+') {
                dbHoursText = dbHoursText.substring(1);
            }
            int dbHours = Integer.parseInt(dbHoursText);
            String dbMinutesText = this.dbTimezoneOffset.substring(dbColon + 1);
            char dbLast = dbMinutesText.charAt(dbMinutesText.length() - 1);
            // Only one trailing non-digit is removed. The sign is handled separately, so the
            // parsed minutes are non-negative.
            if (dbLast < '0' || dbLast > '9') {
                dbMinutesText = dbMinutesText.substring(0, dbMinutesText.length() - 1);
            }
            int dbMinutes = Integer.parseInt(dbMinutesText);
            int sessionColon = this.sessionTimezoneOffset.indexOf(58);
            String sessionHoursText = this.sessionTimezoneOffset.substring(0, sessionColon);
            boolean sessionNegative = false;
            if (sessionHoursText.charAt(0) == '-') {
                sessionNegative = true;
                sessionHoursText = sessionHoursText.substring(1);
            } else if (sessionHoursText.charAt(0) == '+') {
                sessionHoursText = sessionHoursText.substring(1);
            }
            // Session hours and minutes are stored as unsigned magnitudes; the sign survives only
            // in the combined difference.
            this.sessionTzHours = Integer.parseInt(sessionHoursText);
            String sessionMinutesText = this.sessionTimezoneOffset.substring(sessionColon + 1);
            char sessionLast = sessionMinutesText.charAt(sessionMinutesText.length() - 1);
            if (sessionLast < '0' || sessionLast > '9') {
                sessionMinutesText = sessionMinutesText.substring(0, sessionMinutesText.length() - 1);
            }
            this.sessionTzMinutes = Integer.parseInt(sessionMinutesText);
            int dbTotalMinutes;
            if (dbNegative) {
                dbTotalMinutes = (-dbHours) * 60 - dbMinutes;
            } else {
                dbTotalMinutes = dbHours * 60 + dbMinutes;
            }
            int sessionTotalMinutes;
            if (sessionNegative) {
                sessionTotalMinutes = (-this.sessionTzHours) * 60 - this.sessionTzMinutes;
            } else {
                sessionTotalMinutes = this.sessionTzHours * 60 + this.sessionTzMinutes;
            }
            int difference = sessionTotalMinutes - dbTotalMinutes;
            this.tzOffsetHours = difference / 60;
            this.tzOffsetMinutes = difference % 60;
        } catch (Exception e) {
            this.errorHandler.reportError(10442);
        }
    }

    /**
     * All four getters share the same lazy refresh: only the session offset is queried again, and
     * the stored database offset is reused.
     */
    public int getTzOffsetHours() {
        if (this.timeZoneSet) {
            loadSessionTzOffset();
            parseTzOffsets();
            this.timeZoneSet = false;
        }
        return this.tzOffsetHours;
    }

    public int getTzOffsetMinutes() {
        if (this.timeZoneSet) {
            loadSessionTzOffset();
            parseTzOffsets();
            this.timeZoneSet = false;
        }
        return this.tzOffsetMinutes;
    }

    public int getSessionTzHours() {
        if (this.timeZoneSet) {
            loadSessionTzOffset();
            parseTzOffsets();
            this.timeZoneSet = false;
        }
        return this.sessionTzHours;
    }

    public int getSessionTzMinutes() {
        if (this.timeZoneSet) {
            loadSessionTzOffset();
            parseTzOffsets();
            this.timeZoneSet = false;
        }
        return this.sessionTzMinutes;
    }

    /**
     * Returns the charset id to use for a client charset name, or -1 when the name needs no
     * special id. A name containing NOCONVERT anywhere, in any case, sets noConvert and returns
     * the server's charsetId unchanged.
     */
    private short getCSId(String str) throws SQLException {
        if (str.toUpperCase().indexOf("NOCONVERT") >= 0) {
            this.noConvert = true;
            return this.charsetId;
        }
        if (str.equalsIgnoreCase("SJIS") || str.equalsIgnoreCase("MS932") || str.equalsIgnoreCase("ENHANCED_SJIS") || str.equalsIgnoreCase("ENHANCED_SJIS_ORACLE")) {
            // The SJIS family keeps the server id when it is 834 or 838 and otherwise uses 832;
            // getCSName maps all three to MS932_BIAS converter names.
            switch (this.charsetId) {
                case 834:
                    return (short) 834;
                case 838:
                    return (short) 838;
                default:
                    return (short) 832;
            }
        }
        if (str.equalsIgnoreCase("UTF8")) {
            // UTF8 keeps charsetId2 if isUtf8CharsetId accepts it (870-873) and otherwise falls
            // back to 871.
            if (isUtf8CharsetId(this.charsetId2)) {
                return this.charsetId2;
            }
            return (short) 871;
        }
        if (str.equalsIgnoreCase("euc_jp_solaris")) {
            return (short) 830;
        }
        return (short) -1;
    }

    /**
     * Maps a client charset name to a converter name. A NOCONVERT marker and everything after it
     * are cut off and the rest is trimmed, so "UTF8 NOCONVERT" yields "UTF8". The three SJIS
     * aliases get dedicated names, and every other name, including MS932, UTF8 and euc_jp_solaris,
     * comes back as given.
     */
    private String getCSName2(String str) throws SQLException {
        int noConvertIndex = str.toUpperCase().indexOf("NOCONVERT");
        if (noConvertIndex >= 0) {
            str = str.substring(0, noConvertIndex).trim();
        }
        if (str.equalsIgnoreCase("SJIS")) {
            return "ORACLE_SJIS";
        }
        if (str.equalsIgnoreCase("ENHANCED_SJIS")) {
            return "CUSTOM_ICU_SJIS";
        }
        if (str.equalsIgnoreCase("ENHANCED_SJIS_ORACLE")) {
            return "CUSTOM_ICU_SJIS_MS932_BIAS";
        }
        if (str.equalsIgnoreCase("MS932")) {
            return str;
        }
        if (str.equalsIgnoreCase("UTF8")) {
            return str;
        }
        if (str.equalsIgnoreCase("euc_jp_solaris")) {
            return str;
        }
        if (noConvertIndex >= 0) {
            return str;
        }
        return str;
    }

    /**
     * Maps a server charset id to its converter name, or to null for ids not listed. Several ids
     * share a name: 1 and 31 both give ISO8859-1, and 870 to 873 all give UTF8.
     */
    private String getCSName(short s) {
        String str;
        switch (s) {
            case 1:
                str = "ISO8859-1";
                break;
            case 2:
                str = "ORACLE_ICU_WE8DEC";
                break;
            case 5:
                str = "37";
                break;
            case 6:
                str = "500";
                break;
            case 8:
                str = "285";
                break;
            case 10:
                str = "850";
                break;
            case 31:
                str = "ISO8859-1";
                break;
            case 32:
                str = "ISO8859-2";
                break;
            case 33:
                str = "ISO8859-3";
                break;
            case 34:
                str = "ISO8859-4";
                break;
            case 35:
                str = "ISO8859-5";
                break;
            case 36:
                str = "ISO8859-6";
                break;
            case 37:
                str = "ISO8859-7";
                break;
            case 38:
                str = "ISO8859-8";
                break;
            case 39:
                str = "ISO8859-9";
                break;
            case 46:
                str = "ISO8859-15";
                break;
            case 167:
                str = "ORA167";
                break;
            case 174:
                str = "1253";
                break;
            case 178:
                str = "1252";
                break;
            case 179:
                str = "1257";
                break;
            case 180:
                str = "273";
                break;
            case 181:
                str = "280";
                break;
            case 183:
                str = "278";
                break;
            case 186:
                str = "297";
                break;
            case 261:
            case 351:
            case 352:
                str = "ROMAN8";
                break;
            case 830:
                str = "EUCJP";
                break;
            case 832:
                str = "CUSTOM_ICU_SJIS_MS932_BIAS";
                break;
            case 834:
                str = "CUSTOM_ICU_SJISYEN_MS932_BIAS";
                break;
            case 838:
                str = "CUSTOM_ICU_SJISTILDE_MS932_BIAS";
                break;
            case 840:
                str = "EUC_KR";
                break;
            case 846:
                str = "MS949";
                break;
            case 852:
                str = "GBK";
                break;
            case 865:
                str = "BIG5";
                break;
            case 870:
            case 871:
            case 872:
            case 873:
                str = "UTF8";
                break;
            case 2000:
                str = "UCS2";
                break;
            default:
                str = null;
                break;
        }
        return str;
    }

    /**
     * Accepts only ids 870 through 873, the same set that getCSName maps to UTF8.
     */
    boolean isUtf8CharsetId(int i) {
        switch (i) {
            case 870:
            case 871:
            case 872:
            case 873:
                return true;
            default:
                return false;
        }
    }

    /**
     * Produces the session key for encryptionType 0, and the user array must be non-empty.
     * Surrounding double quotes are removed from the user name whenever the first and last
     * characters are quotes. They are removed from the password only when it is longer than two
     * characters, so a password of exactly two quotes is hashed as it is.
     */
    protected byte[] encryptCredentials(char[] user, char[] password, byte[] sessionToken) throws SQLException {
        if (user[0] == '\"' && user[user.length - 1] == '\"') {
            char[] unquotedUser = new char[user.length - 2];
            for (int i = 0; i < unquotedUser.length; i++) {
                unquotedUser[i] = user[i + 1];
            }
            user = unquotedUser;
        }
        if (password != null && password.length > 2 && password[0] == '\"' && password[password.length - 1] == '\"') {
            char[] unquotedPassword = new char[password.length - 2];
            for (int i2 = 0; i2 < unquotedPassword.length; i2++) {
                unquotedPassword[i2] = password[i2 + 1];
            }
            password = unquotedPassword;
        }
        LegacyPasswordCipher cipher = new LegacyPasswordCipher();
        return cipher.computeSessionKey(cipher.hashCredentials(user, password, this.charsetWidth > 1), sessionToken);
    }

    /**
     * Encrypts the password with the session key and returns it as hex with a padding digit
     * appended. Example: a password that encodes to 10 bytes is padded with 6 zero bytes to 16,
     * giving 32 hex characters plus a final '6', 33 bytes in all. A 16-byte encoding gets no
     * padding and ends in '0'.
     */
    protected byte[] encryptHexPassword(char[] password, byte[] key) throws SQLException {
        if (password != null && password.length > 2 && password[0] == '\"' && password[password.length - 1] == '\"') {
            char[] unquoted = new char[password.length - 2];
            for (int i = 0; i < unquoted.length; i++) {
                unquoted[i] = password[i + 1];
            }
            password = unquoted;
        }
        LegacyPasswordCipher cipher = new LegacyPasswordCipher();
        byte[] encoded = null;
        try {
            encoded = this.netSession.config.encode(password, 0, password.length);
        } catch (OracleException e) {
            // Encoding failures surface as code 10402 with SQL state 08001, the same mapping used
            // by toBytes and encryptSecureHex.
            throw this.exceptions.createException(10402, "08001");
        }
        // pad to a multiple of 8 bytes for the block cipher
        byte[] padded = new byte[encoded.length + (encoded.length % 8 > 0 ? 8 - (encoded.length % 8) : 0)];
        System.arraycopy(encoded, 0, padded, 0, encoded.length);
        byte[] cipherText = cipher.encrypt(key, padded);
        byte[] hex = new byte[2 * padded.length + 1];
        // The output buffer is sized from the padded input, and this check rejects cipher output
        // longer than that before the loop below writes into the buffer.
        if (hex.length < 2 * cipherText.length) {
            throw this.exceptions.createException(10402, "08001");
        }
        for (int i2 = 0; i2 < cipherText.length; i2++) {
            // Each cipher byte becomes two uppercase hex digits, high nibble first.
            hex[i2 * 2] = toHexChar((byte) ((cipherText[i2] & 240) >> 4));
            hex[(i2 * 2) + 1] = toHexChar((byte) (cipherText[i2] & 15));
        }
        // last character holds the padding length
        hex[hex.length - 1] = toHexChar((byte) (padded.length - encoded.length));
        return hex;
    }

    /**
     * Session-key step for encryptionType 1 and 2. fillAuthData passes the normalized name from
     * authCredentials here rather than its own user argument.
     */
    byte[] encryptSecure(char[] user, char[] password, byte[] sessionToken) {
        return new SessionKeyCipher(this.charsetWidth > 1).computeSessionKey(user, password, sessionToken);
    }

    /**
     * Uses the same padding and hex layout as encryptHexPassword, with the padding count in the
     * last character. Unlike encryptHexPassword, it keeps any quotes in the password, and
     * StringUtil.toHex writes the nibbles.
     */
    byte[] encryptSecureHex(char[] password, byte[] key) throws SQLException {
        SessionKeyCipher cipher = new SessionKeyCipher(this.charsetWidth > 1);
        byte[] encoded = null;
        try {
            encoded = this.netSession.config.encode(password, 0, password.length);
        } catch (OracleException e) {
            throw this.exceptions.createException(10402, "08001");
        }
        byte padding;
        if (encoded.length % 8 > 0) {
            padding = (byte) (8 - (encoded.length % 8));
        } else {
            padding = 0;
        }
        byte[] padded = new byte[encoded.length + padding];
        System.arraycopy(encoded, 0, padded, 0, encoded.length);
        byte[] cipherText = cipher.encrypt(key, padded);
        byte[] hex = new byte[2 * padded.length + 1];
        if (hex.length < 2 * cipherText.length) {
            // Unlike the other size checks, this one throws a bare SQLException with no code or
            // state.
            throw new SQLException();
        }
        StringUtil.toHex(cipherText, hex);
        hex[hex.length - 1] = toHexChar(padding);
        return hex;
    }

    /**
     * Encodes with the session's character configuration and maps failures to code 10402 with
     * state 08001.
     */
    byte[] toBytes(char[] chars) throws SQLException {
        try {
            return this.netSession.config.encode(chars, 0, chars.length);
        } catch (OracleException e) {
            throw this.exceptions.createException(10402, "08001");
        }
    }

    /**
     * Fills results with the login payloads: slot 0 holds the transformed session token, slot 1
     * the encrypted password, slot 2 the encrypted new password when one is given, and slot 3
     * extra verifier output. All slots are nulled first, so any slot the chosen path does not
     * write stays null. The array needs at least 3 entries for types 0-2 and 4 for types 3-8.
     */
    void fillAuthData(AuthRequest authRequest, char[] user, char[] password, char[] newPassword, byte[][] results) throws SQLException {
        for (int i = 0; i < results.length; i++) {
            results[i] = null;
        }
        switch (this.encryptionType) {
            case 0:
                // On the legacy path, one session key encrypts both the current and the new
                // password.
                byte[] sessionKey = encryptCredentials(user, password, authRequest.getSessionToken());
                results[1] = encryptHexPassword(password, sessionKey);
                if (newPassword != null) {
                    results[2] = encryptHexPassword(newPassword, sessionKey);
                    break;
                }
                break;
            case 1:
            case 2:
                byte[] secureKey = encryptSecure(normalizeNameChars(), password, authRequest.getSessionToken());
                results[1] = encryptSecureHex(password, secureKey);
                if (newPassword != null) {
                    results[2] = encryptSecureHex(newPassword, secureKey);
                    break;
                }
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                // The authenticator writes into fixed 256-byte buffers and reports the used length
                // of each through one-element int arrays that act as out parameters.
                byte[] passwordOut = new byte[256];
                int[] passwordLength = new int[1];
                byte[] newPasswordBytes = null;
                byte[] newPasswordOut = null;
                int[] newPasswordLength = new int[1];
                if (newPassword != null) {
                    newPasswordBytes = toBytes(newPassword);
                    newPasswordOut = new byte[256];
                }
                byte[] extraOut = new byte[256];
                int[] extraLength = new int[1];
                char[] normalizedUser = normalizeNameChars();
                byte[] passwordBytes = toBytes(password);
                // Without a cskSalt the verifier runs with encryptedMode off, and the field stays
                // false for later logins on this connection.
                if (authRequest.cskSalt == null) {
                    this.encryptedMode = false;
                }
                VerifierAuthenticator authenticator = new VerifierAuthenticator(this.encryptedMode);
                byte[] sessionToken = authRequest.getSessionToken();
                byte[] tokenOut = new byte[sessionToken.length];
                try {
                    authenticator.authenticate(authRequest.vfrFlags, authRequest.vfrData, normalizedUser, password, newPassword, passwordBytes, newPasswordBytes, sessionToken, tokenOut, passwordOut, newPasswordOut, passwordLength, newPasswordLength, this.charsetWidth > 1, this.auxData.arr[4], authRequest.cskSalt, authRequest.vgenCount, authRequest.sderCount, extraOut, extraLength, getSecureRandom());
                    // The combined key is kept in scrambleKey after a successful authenticate
                    // call.
                    this.scrambleKey = authenticator.getCombinedKey();
                } catch (Exception e) {
                    // Any authenticator failure, checked or unchecked, is wrapped with SQL state
                    // 08001.
                    throw this.exceptions.wrapException(e, "08001");
                }
                results[0] = tokenOut;
                // Only the used part of each buffer is copied out; a zero length leaves the slot
                // null.
                if (passwordLength[0] > 0) {
                    results[1] = new byte[passwordLength[0]];
                    System.arraycopy(passwordOut, 0, results[1], 0, passwordLength[0]);
                }
                if (newPasswordLength[0] > 0) {
                    results[2] = new byte[newPasswordLength[0]];
                    System.arraycopy(newPasswordOut, 0, results[2], 0, newPasswordLength[0]);
                }
                if (extraLength[0] > 0) {
                    results[3] = new byte[extraLength[0]];
                    System.arraycopy(extraOut, 0, results[3], 0, extraLength[0]);
                    break;
                }
                break;
        }
    }

    // quoted names lose their quotes, unquoted names are upper-cased
    private char[] normalizeNameChars() {
        char[] normalized;
        // Both ends must be quotes for the quoted branch. A name quoted at one end only is
        // upper-cased with that quote kept, while a fully quoted name keeps its case.
        if (this.authCredentials[0] == '\"' && this.authCredentials[this.authCredentials.length - 1] == '\"') {
            normalized = new char[this.authCredentials.length - 2];
            for (int i = 0; i < normalized.length; i++) {
                normalized[i] = this.authCredentials[i + 1];
            }
        } else {
            normalized = new char[this.authCredentials.length];
            for (int i2 = 0; i2 < this.authCredentials.length; i2++) {
                // Upper-casing goes character by character with Character.toUpperCase, independent
                // of locale.
                normalized[i2] = Character.toUpperCase(this.authCredentials[i2]);
            }
        }
        return normalized;
    }

    /**
     * Turns the low 4 bits into an ASCII hex digit: 0-9 become 48+n ('0'-'9') and 10-15 become
     * 65+n-10 ('A'-'F'), so 11 gives 66, 'B'. Higher bits are ignored.
     */
    private byte toHexChar(byte b) {
        byte b2 = (byte) (b & 15);
        return b2 >= 10 ? (byte) ((b2 - 10) + 65) : (byte) (b2 + 48);
    }

    /**
     * Opens the connection from properties. When neither TNSServerName nor LDAPDistinguishedName
     * is set (empty values count as absent), one descriptor is built from serverName, portNumber,
     * SID, serviceName and the related keys. Otherwise the connection's descriptor list is used.
     */
    protected void connectWithProps() throws SQLException {
        String tnsServerName = DigitFormatter.emptyToNull(this.connectProps.getProperty("TNSServerName"));
        String ldapName = DigitFormatter.emptyToNull(this.connectProps.getProperty("LDAPDistinguishedName"));
        if (tnsServerName == null && ldapName == null) {
            String serverName = this.connectProps.getProperty("serverName");
            String portNumber = this.connectProps.getProperty("portNumber");
            String sid = this.connectProps.getProperty("SID");
            String serviceName = this.connectProps.getProperty("serviceName");
            String serverType = this.connectProps.getProperty("serverType");
            String ur = this.connectProps.getProperty("UR");
            // databaseName stands in for the SID only when both SID and serviceName are missing or
            // empty.
            if ((sid == null || sid.length() == 0) && (serviceName == null || serviceName.length() == 0)) {
                String databaseName = this.connectProps.getProperty("databaseName");
                if (databaseName != null && databaseName.length() > 0) {
                    sid = databaseName;
                }
            }
            // serverName is the only required property here, and its absence fails with code
            // 10411.
            if (serverName == null) {
                throw this.exceptions.createException(10411, "08001");
            }
            // The SDU size defaults to 16384 and accepts a requested value from 512 up to 32767,
            // or up to 2097152 when encrypted. Example: "40000" on an unencrypted connection is
            // out of range and keeps 16384. A missing or non-numeric value makes parseInt throw
            // and also keeps the default.
            int sduSize = 16384;
            try {
                int requestedSize = Integer.parseInt(this.connectProps.getProperty("SDUSize"));
                int maxSize = this.encrypted ? 2097152 : 32767;
                if (requestedSize >= 512 && requestedSize <= maxSize) {
                    sduSize = requestedSize;
                }
            } catch (Exception e) {
                // keep the default SDU size
            }
            connect(new ConnectDescriptor(serverName, portNumber, serviceName, sid, serverType, ur, sduSize, this.sslEnabled, this.exceptions), false);
        } else {
            ArrayList descriptors = this.connection.getConnectDescriptors();
            // With a non-zero descriptor mode and exactly one descriptor, the descriptor at
            // getDescriptorIndex() minus one is used directly, so that index is one-based.
            if (this.connection.getDescriptorMode() != 0 && descriptors.size() == 1) {
                ConnectDescriptor selectedDescriptor = (ConnectDescriptor) descriptors.get(this.connection.getDescriptorIndex() - 1);
                setSqlStateType(2);
                connect(selectedDescriptor, true);
            } else {
                SQLException firstException = null;
                SQLException lastException = null;
                boolean connected = false;
                int i = 0;
                // try each descriptor in turn, chaining the failures
                while (!connected && i < descriptors.size()) {
                    ConnectDescriptor descriptor = (ConnectDescriptor) descriptors.get(i);
                    try {
                        setSqlStateType(2);
                        connect(descriptor, true);
                        connected = true;
                    } catch (SQLException e) {
                        // Each failure is chained onto the previous one with setNextException, so
                        // the thrown exception carries every attempt in order.
                        if (firstException == null) {
                            firstException = e;
                            lastException = e;
                        } else {
                            lastException.setNextException(e);
                            lastException = e;
                        }
                        i++;
                    }
                }
                if (!connected) {
                    // Reached only after every descriptor in the list has failed.
                    throw firstException;
                }
            }
        }
    }

    /**
     * Removes and returns a random pending address, so repeated calls walk the list without
     * repeats. Returns null when nothing was resolved or every address has been used, and takes
     * index 0 if the random source fails.
     */
    private String pickRandomAddress() {
        if (this.pendingAddresses == null) {
            return null;
        }
        int size = this.pendingAddresses.size();
        if (size == 0) {
            return null;
        }
        int i = 0;
        try {
            i = Math.abs(getSecureRandom().nextInt()) % size;
        } catch (Exception e) {
            // fall back to the first address
        }
        return this.pendingAddresses.remove(i);
    }

    /**
     * Rebuilds pendingAddresses for a host name. The getByName address goes first, and only when
     * hostRetryEnabled is true; every other address from getAllByName is added unless it equals
     * that one. Both lookups run before the list is touched, so an unknown host leaves the list as
     * it was and throws OracleException 1021 naming the host, wrapped with state 08001.
     */
    private void resolveAddresses(String str) throws SQLException {
        try {
            String hostAddress = InetAddress.getByName(str).getHostAddress();
            InetAddress[] allByName = InetAddress.getAllByName(str);
            if (this.pendingAddresses == null) {
                this.pendingAddresses = new ArrayList<>();
            } else {
                this.pendingAddresses.clear();
            }
            if (this.hostRetryEnabled) {
                this.pendingAddresses.add(hostAddress);
            }
            for (int i = 0; i < allByName.length; i++) {
                String otherAddress = allByName[i].getHostAddress();
                if (!otherAddress.equals(hostAddress)) {
                    this.pendingAddresses.add(otherAddress);
                }
            }
        } catch (UnknownHostException e) {
            throw this.exceptions.wrapException(new OracleException(1021, new String[]{str}), "08001");
        }
    }

    /**
     * One entry of a zone's transition table. applyTzTransition compares year through minute
     * against a timestamp and copies dayOfWeek and offsetLow into the timestamp's zone bytes.
     */
    class TZTransition {
        int year;
        int month;
        int day;
        int hour;
        int minute;
        int second;
        int dayOfWeek;
        int offsetLow;
        int dstOffset;
    }
}
