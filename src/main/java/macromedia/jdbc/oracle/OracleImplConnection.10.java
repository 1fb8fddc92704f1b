/*
 * Holds the per-connection state of an Oracle Net8 session and the logic built on it. Several
 * cipher initializers read the session key bytes together with netSession.IV and
 * netSession.encryptMode, then install ciphers and keys on the shared netSession; which one
 * applies depends on encryptAlgorithm, checksumMode and encrypted2. TLV length helpers report the
 * decoded length through the len field, so getTlvTotalLength depends on calling getTlvSize, and
 * through it parseLengthField, immediately before reading len. The rest sends the session
 * time-zone command and keeps reference counts that free a cached LOB locator once its count
 * reaches zero.
 */
package macromedia.jdbc.oracle;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import macromedia.jdbc.oracle.base.OracleConnectionBase;
import macromedia.jdbc.oracle.net8.ErrorResponse;
import macromedia.jdbc.oracle.net8.ExecuteMessage;
import macromedia.jdbc.oracle.net8.Net8Connection;
import macromedia.jdbc.oracle.net8.Net8Protocol;
import macromedia.jdbc.oracle.net8.Net8Reader;
import macromedia.jdbc.oracle.util.CipherFactory;
import macromedia.jdbc.oracle.util.LobKey;
import macromedia.jdbc.oracle.util.OracleException;

public class OracleImplConnection extends OracleConnectionBase {

    /**
     * Starts as the JVM default zone ID, is replaced by setD2CClientTimeZone, and may be rewritten
     * to "GMT" by getOracleTimeZoneName.
     */
    String timeZoneId = TimeZone.getDefault().getID();
    // server version number
    public long serverVersion2 = 0l;
    // length of the value read by parseLengthField
    int len;
    /**
     * Becomes true only after the ALTER SESSION command returns a zero error code.
     */
    boolean timeZoneSet = false;
    /**
     * Read by normalizeTimeZone, which trims it and inspects its first character, so it must be
     * non-null and non-empty there.
     */
    String dbTimezoneOffset = null;

    // holds reference counts of cached LOB entries
    private ConcurrentHashMap<LobKey, Integer> refCounts;

    public Net8Connection netSession;
    public Net8Protocol NSPTDAPacket;
    public ErrorResponse gTTIoer;
    /**
     * When true, the AES and RC4 setups take key bytes from the start of sKey and IV or salt bytes
     * from offset 32, so sKey needs at least 48 bytes.
     */
    public boolean encrypted2;
    public byte checksumMode;
    byte encryptAlgorithm; // encryption algorithm
    private short protocolVersion;

    /**
     * Builds one RC4 cipher with one of two key layouts. Salted: a 48-byte key of sKey[0..15] with
     * byte 15 forced to 0xff, followed by sKey[32..63]. Otherwise: the last 5 bytes of sKey, a
     * 0xff marker, then encryptMode bytes of netSession.IV. With encryptMode 16 that key is 5+1+16
     * = 22 bytes.
     */
    private void initRc4Cipher(byte[] sKey)
            throws NoSuchAlgorithmException, NoSuchPaddingException,
                   SQLException, InvalidKeyException, ShortBufferException {
        String algorithm = "RC4";
        String skeyAlgorithm = "RC4";

        // Only sizes the buffer in the unsalted branch. The key actually used is always 6 +
        // encryptMode bytes, which exactly fills the buffer when checksumMode is 1.
        int skeyLength = (checksumMode == 1) ? 6 : 16;
        byte[] mySkey = null;
        boolean useSalt = (encrypted2 && checksumMode == 3);

        Cipher encobj = CipherFactory.getCipher(algorithm);

        int index;
        if (useSalt) {
            // Create an array that will hold our skey and payload salt.
            mySkey = new byte[16 + 32];

            // Copy in the raw skey
            System.arraycopy(sKey, 0, mySkey, 0, 16);

            // Set the keysize to 128 bits.
            mySkey[15] = (byte)0xff;

            // Copy in the payload salt immediately after the raw skey.
            System.arraycopy(sKey, 32, mySkey, 16, 32);

            // Create a new SKey, allowing all bytes through.
            SecretKeySpec skeyObj = new SecretKeySpec(mySkey, skeyAlgorithm);

            encobj.init(Cipher.ENCRYPT_MODE, skeyObj);

        } else {
            mySkey = new byte[skeyLength + netSession.encryptMode];

            // Copy encryption key
            index = 5;

            // Copies from the end of sKey, so sKey must hold at least 5 bytes.
            System.arraycopy(sKey, sKey.length - index, mySkey, 0, index);

            mySkey[index] = (byte)0xff;

            // Let's append IV to the MK key.
            System.arraycopy(netSession.IV, 0, mySkey, index + 1, netSession.encryptMode);

            // Create a new SKey, allowing all bytes through.
            SecretKeySpec skeyObj = new SecretKeySpec(mySkey, 0, index + 1 + netSession.encryptMode, skeyAlgorithm);

            encobj.init(Cipher.ENCRYPT_MODE, skeyObj);

        }

        // The cipher is stored as aesCipher, and the same raw key buffer is handed to initRc4.
        netSession.aesCipher = encobj;

        netSession.initRc4(mySkey);
    }

    /**
     * Always uses a 16-byte AES key in CBC mode without padding, so data later run through this
     * cipher must come in 16-byte multiples.
     */
    private void initAesCipher(byte[] sKey)
            throws NoSuchAlgorithmException, NoSuchPaddingException,
                   SQLException, InvalidKeyException, ShortBufferException,
                   InvalidAlgorithmParameterException,
                   IllegalBlockSizeException, BadPaddingException {

        String algorithm = "AES/CBC/NoPadding";
        String skeyAlgorithm = "AES";

        byte[] tsKey = new byte[16];
        byte[] iv = new byte[16];
        if (encrypted2) {
            // Copy raw skey to the front of the key buffer
            System.arraycopy(sKey, 0, tsKey, 0, 16);

            // Copy skey to be used as the IV to the IV buffer
            System.arraycopy(sKey, 32, iv,  0, 16);

            // Set the keysize to 128 bits.
            tsKey[15] = (byte)0xff;

        } else {
            // Only 5 key bytes plus the 0xff marker are set; bytes 6 to 15 keep their default
            // value of zero. netSession.IV must supply at least 16 bytes.
            System.arraycopy(sKey, 0, tsKey, 0, 5);

            tsKey[5] = (byte)0xff;

            // Some IV to it
            System.arraycopy(netSession.IV, 0, iv,  0, 16);
        }
        SecretKeySpec skey = new SecretKeySpec(tsKey, 0, 16, skeyAlgorithm);

        Cipher encobj = CipherFactory.getCipher(algorithm);
        encobj.init(Cipher.ENCRYPT_MODE, skey, new IvParameterSpec(iv));

        netSession.aesCipher = encobj;

        // Runs only after aesCipher has been replaced.
        netSession.initAes();
    }

    /**
     * A value of 2 for encryptAlgorithm selects single DES with an 8-byte key; any other value
     * selects triple DES with a 24-byte key. Both ciphers share one key and an all-zero 8-byte IV.
     */
    private void initDesCipher(byte[] sKey)
            throws NoSuchAlgorithmException, NoSuchPaddingException,
                   SQLException, InvalidKeyException, ShortBufferException,
                   InvalidAlgorithmParameterException,
                   IllegalBlockSizeException, BadPaddingException {
        String algorithm = "DES/CBC/NoPadding";
        String skeyAlgorithm = "DES";
        int skeySize = 8;
        if (encryptAlgorithm != 2)//trip DES
        {
            algorithm = "TripleDES/CBC/NoPadding";
            skeySize = 24;
            skeyAlgorithm = "TripleDES";

            if (encryptAlgorithm == 11) {
                // Writes sKey[0..7] into sKey[16..23], changing the caller's array so the key
                // reads first block, second block, first block.
                System.arraycopy(sKey, 0, sKey, 16, 8);
            }
        }

        Cipher encObj = CipherFactory.getCipher(algorithm);
        netSession.aesKey = new SecretKeySpec(sKey, 0, skeySize, skeyAlgorithm);
        byte[] sessionKey = new byte[8];
        IvParameterSpec skeySpec = new IvParameterSpec(sessionKey);

        // Both the cipher stored as rc4Decrypt and the one stored as rc4Encrypt are initialized in
        // ENCRYPT_MODE.
        encObj.init(Cipher.ENCRYPT_MODE, netSession.aesKey, skeySpec);
        netSession.rc4Decrypt = encObj;

        encObj = CipherFactory.getCipher(algorithm);
        encObj.init(Cipher.ENCRYPT_MODE, netSession.aesKey, skeySpec);
        netSession.rc4Encrypt = encObj;

        // copy the IV seed into the send IV
        for (int ii = 0; ii < Net8Connection.IV_SEED.length; ii++) {
            // netSession.sendIv must be at least as long as IV_SEED.
            netSession.sendIv[ii] = Net8Connection.IV_SEED[ii];
        }
    }

    /**
     * Derives two RC4 direction keys from a keying cipher. A buffer filled with 0xcc receives the
     * last size bytes of sKey, a 0x7b marker and encryptMode IV bytes. For example,
     * encryptAlgorithm 1 with encryptMode 16 keys the first cipher with 5+16+1 = 22 bytes, and the
     * derived keys are 5 bytes long.
     */
    private void initRc4Ciphers(byte[] sKey)
            throws NoSuchAlgorithmException, NoSuchPaddingException,
                   SQLException, InvalidKeyException, ShortBufferException,
                   InvalidAlgorithmParameterException,
                   IllegalBlockSizeException, BadPaddingException {
        // 33 + IV.length covers size + 1 + encryptMode whenever size is at most 32 and encryptMode
        // is at most IV.length.
        byte[] mySkey = new byte[33 + netSession.IV.length];
        int nK = -1;
        int size = 0;

        switch (encryptAlgorithm) {
        case 1:
            size = 5;
            break;
        case 8:
            size = 7;
            break;
        case 10:
            size = 16;
            break;
        default:
            size = 32;
            break;
        }
        Cipher encobj = CipherFactory.getCipher("RC4");

        for (nK = 0; nK < mySkey.length; nK++) {
            mySkey[nK] = (byte)0xcc;
        }
        System.arraycopy(sKey, (sKey.length - size), mySkey, 0, size);

        mySkey[size] = 0x7b;

        // Let's append IV to the MK key.
        System.arraycopy(netSession.IV, 0, mySkey, (size + 1), netSession.encryptMode);

        encobj.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(mySkey, 0, size + netSession.encryptMode + 1, "RC4"));
        // Encrypting size bytes of PAD_BLOCK writes the output over mySkey[0..size-1], replacing
        // the copied session bytes with the derived key. It also advances this cipher's stream,
        // which is then kept as keyCipher.
        encobj.update(Net8Connection.PAD_BLOCK, 0, size, mySkey, 0);

        netSession.keyCipher = encobj;
        encobj = CipherFactory.getCipher("RC4");
        encobj.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(mySkey, 0, size, "RC4"));
        netSession.rc4Decrypt = encobj;

        encobj = CipherFactory.getCipher("RC4");
        // Flipping the last derived byte makes the encrypt key differ from the decrypt key in
        // exactly one byte. For size 5 that is byte 4.
        mySkey[size - 1] ^= 0xaa;
        encobj.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(mySkey, 0, size, "RC4"));
        netSession.rc4Encrypt = encobj;
    }

    /**
     * The key length is 32 bytes for algorithm 17, 24 for 16 and 16 otherwise, always taken from
     * the start of sKey. The IV is sKey[32..47] when encrypted2 is set, and 16 zero-block bytes
     * otherwise.
     */
    private void initAesKeyCiphers(byte[] sKey)
            throws NoSuchAlgorithmException, NoSuchPaddingException,
                   SQLException, InvalidKeyException, ShortBufferException,
                   InvalidAlgorithmParameterException,
                   IllegalBlockSizeException, BadPaddingException {
        String algorithm = "AES/CBC/NoPadding";
        String skeyAlgorithm = "AES";
        int tsKey_len = 16;

        // Session key 16/24/32 bytes
        if (encryptAlgorithm == 17) {
            tsKey_len = 32;
        } else if (encryptAlgorithm == 16) {
            tsKey_len = 24;
        } else {
            tsKey_len = 16;
        }

        byte tsKey[] = new byte[tsKey_len];

        System.arraycopy(sKey, 0, tsKey, 0, tsKey_len);

        SecretKeySpec skey = new SecretKeySpec(tsKey, skeyAlgorithm);

        //iv avaliable then use it other wise use zero.
        IvParameterSpec ivps;
        if (encrypted2) {
            byte[] iv = new byte[16];
            System.arraycopy(sKey, 32, iv, 0, 16);

            ivps = new IvParameterSpec(iv);
        } else {
            ivps = new IvParameterSpec(Net8Connection.ZERO_BLOCK, 0, 16);
        }

        Cipher encobj = CipherFactory.getCipher(algorithm);
        // Both ciphers share the key and IV. The one stored as rc4Decrypt is in encrypt mode and
        // the one stored as rc4Encrypt is in decrypt mode.
        encobj.init(Cipher.ENCRYPT_MODE, skey, ivps);

        netSession.rc4Decrypt = encobj;

        encobj = CipherFactory.getCipher(algorithm);
        encobj.init(Cipher.DECRYPT_MODE, skey, ivps);
        netSession.rc4Encrypt = encobj;
    }

    private void setPacketOption(Net8Reader reader, int option)
            throws OracleException, SQLException {

        // Options 1, 2 and 4 become 3, 4 and 6; any other value passes through unchanged. For
        // example, 3 stays 3, the same value that option 1 produces.
        switch (option) {
        case 1:
            reader.setOption(3);
            break;
        case 2:
            reader.setOption(4);
            break;
        case 4:
            reader.setOption(6);
            break;
        default:
            reader.setOption(option);
            break;
        }
    }

    // Return 0 if invalid or incomplete

    /** Determine the length of a TLV header (tag and length field)
     */
    int getTlvSize(byte[] b, int pos, int posLimit) {
        // Returns 1 for the tag plus the length-field size. For example, bytes 30 81 90 give 1 + 2
        // = 3. Returns 0 when no bytes remain or the length field is invalid or truncated.
        if (posLimit == 0) {
            return 0;
        }
        int sizelen = parseLengthField(b, pos + 1, posLimit - 1);
        if (sizelen > 0) {
            sizelen++;
        }
        return sizelen;
    }

    /** Parse a length field, not including a tag
     */
    int parseLengthField(byte[] b, int pos, int posLimit) {
        // Returns before len is reset, so with posLimit 0 len keeps its previous value.
        if (posLimit == 0) {
            return 0;
        }
        int tlvLen = b[pos] & 0xff;
        // Clearing len here leaves it at 0 after any failed parse below.
        len = 0;
        if (tlvLen <= 0x7f) {
            len = tlvLen;
            return 1;
        } else if (tlvLen == 0x81) {
            if (posLimit < 2) {
                return 0;
            }
            len = b[pos + 1] & 0xff;
            return 2;
        } else if (tlvLen == 0x82) {
            if (posLimit < 3) {
                return 0;
            }
            // Two-byte big-endian form: 82 01 2C yields len 300 and a field size of 3. Lead bytes
            // 0x80 and 0x83 or higher are rejected.
            len = ((b[pos + 1] & 0xff) << 8) + (b[pos + 2] & 0xff);

            return 3;
        } else // invalid length
        {
            return 0;
        }
    }

    /** Determine the full length of the tag-length-value TLV that begins at pos.
     * Returns 0 if there are not enough bytes in the buffer to complete the record.
     */
    int getTlvTotalLength(byte[] b, int pos, int posLimit) {
        // posLimit counts the bytes available from pos. For bytes 04 05 with posLimit 10: sizelen
        // is 2 and len is 5, and 10 - 2 >= 5, so the result is 7. With posLimit 6, 4 < 5 and the
        // result is 0.
        int sizelen = getTlvSize(b, pos, posLimit);
        if (sizelen <= 0) {
            return 0;
        }  // invalid or incomplete length
        if ((posLimit - sizelen) < len) {
            return 0;
        }
        return sizelen + len;
    }

    // change session time zone
    @Override
    public void setD2CClientTimeZone(String tzName) throws SQLException {
        // Builds a one-off execute request at the connection's protocol version, with no binds.
        ExecuteMessage execTzCmd = new ExecuteMessage(this);
        execTzCmd.setVersion(protocolVersion);
        execTzCmd.setOptions(32801);

        // execute "SET TIME_ZONE SQL statement
        timeZoneId = tzName;
        String timeZoneStmt;
        // Servers at or above this version get the translated name from getOracleTimeZoneName,
        // which reads timeZoneId and therefore needs a non-null tzName. Older servers get tzName
        // as given, and a null becomes the text 'null'. Single quotes are doubled in both branches
        // to keep the SQL literal intact.
        if (serverVersion2 >= 900000000L) {
            timeZoneStmt = "ALTER SESSION SET TIME_ZONE = '" + getOracleTimeZoneName().replace("'", "''") + "'";
        } else {
            timeZoneStmt = "ALTER SESSION SET TIME_ZONE = '"
                    + (tzName == null ? null : tzName.replace("'", "''")) + "'";
        }

        execTzCmd.setSql(timeZoneStmt);

        execTzCmd.setBinds(null);

        // send and receive messages
        NSPTDAPacket.send(execTzCmd);

        // The request is sent, finished, and its response read before checkResponse runs and
        // gTTIoer is inspected.
        NSPTDAPacket.finishRequestWithAck();

        NSPTDAPacket.readResponse();

        // check for any errors
        checkResponse(execTzCmd);

        // check if time zone set
        if (gTTIoer.errorCode != 0) {
            // A non-zero error code is reported as error 6001 with the server's argument and SQL
            // state, and the network session is closed before the exception is thrown.
            String[] args = {gTTIoer.arg};
            SQLException sqle = netSession.exceptions.createException(6001, args, gTTIoer.getSQLState(), gTTIoer.errorCode);
            netSession.close();
            throw sqle;
        } else {
            // time zone set
            timeZoneSet = true;
        }
    }

    /**
     *
     * @param lk   the LobKey of the LOB whose reference we are incrementing
     */
    public void incrementRefCount(LobKey lk) {
        // Only keys already registered through setRefCount are incremented. Unknown keys, or a map
        // that does not exist yet, are ignored.
        if (refCounts != null) {
            Integer refCt = refCounts.get(lk);
            if (null != refCt) {
                refCt++;
                refCounts.put(lk, refCt);
            }
        }
    }

    /**
     * Set the reference count for a given key
     * @param lk   the LobKey of the LOB whose reference we are incrementing/decrementing
     * @param ref the new reference count value
     */
    public void setRefCount(LobKey lk, int ref) {
        //if first key being added, initialize the map
        if (null == refCounts) {
            // The map is created on the first call; any later call overwrites the stored count for
            // that key.
            refCounts = new ConcurrentHashMap<LobKey, Integer>();
        }
        refCounts.put(lk, ref);
    }

    /**
     *
     * @param lk   the LobKey of the LOB whose reference we are decrementing
     */
    public void decrementRefCount(LobKey lk) throws SQLException {
        // A count of 2 drops to 1 and is stored again. A count of 1 reaches 0, so the entry is
        // removed and its locator freed on this connection.
        if (refCounts != null) {
            Integer refCt = refCounts.get(lk);
            if (null != refCt) {
                refCt--;
                if (refCt == 0) {
                    //no more references: remove the pair from the map and free the lob
                    refCounts.remove(lk);
                    OracleLOBLocator.freeLocator(lk.getLocator(), this);
                } else {
                    //update ref count of how many times this lob is referenced
                    refCounts.put(lk, refCt);
                }
            }
        }
    }

    // method to normalize time zone
    private String normalizeTimeZone() {
        String tzOrffset = null;
        tzOrffset = dbTimezoneOffset;
        tzOrffset = tzOrffset.trim();
        // A leading sign marks a numeric offset, so " +05:00 " becomes "GMT+05:00", while a region
        // name is returned trimmed but otherwise unchanged.
        if (tzOrffset.charAt(0) == '+' || tzOrffset.charAt(0) == '-') {
            tzOrffset = "GMT" + tzOrffset;
        }
        return tzOrffset;
    }

    //Translate a Java time zone name into
    //a time zone name that the Oracle server understands.
    private String getOracleTimeZoneName() {
        //Names that translate to GMT.
        final String[] oraTzList =
            {"ETC/GMT", "ETC/GMT+0", "ETC/GMT-0", "ETC/GMT0", "ETC/GREENWICH", "ETC/UCT", "ETC/UTC",
             "ETC/UNIVERSAL", "ETC/ZULU", "GMT0", "GREENWICH", "UCT",
             "UTC", "UNIVERSAL", "ZULU"};
        String returnVal = timeZoneId;
        // "GMT+2" becomes "+2". "GMT0" is excluded here so it can match the list below, and plain
        // "GMT" (length 3) is returned as is.
        if (!timeZoneId.equals("GMT0") && timeZoneId.startsWith("GMT") && timeZoneId.length() > 3) { //GMT+2 => +2
            //strip off GMT
            returnVal = timeZoneId.substring(3);
        } else {
            //compare the upper-cased name against the names that map to GMT
            String oraTZ = timeZoneId.toUpperCase();
            for (int t0 = 0; t0 < oraTzList.length; t0++) {
                // The comparison is case-insensitive, so "utc" matches. A match also rewrites
                // timeZoneId to "GMT" as a side effect.
                if (oraTZ.equals(oraTzList[t0])) {
                    timeZoneId = "GMT";
                    return "GMT";
                }
            }
        }
        return returnVal;
    }

    public void throwNotSupported() throws SQLException {
        // Always throws error 10401 with SQL state 08001.
        throw exceptions.generateException(10401, "08001");
    }

    public void throwConnectionError() throws OracleException {
        // Always throws, with code 1001.
        throw new OracleException(1001);
    }
}
