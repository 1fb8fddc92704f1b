package macromedia.jdbc.oracle;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.sql.SQLException;
import macromedia.jdbc.oracle.base.OracleConnectionBase;
import macromedia.jdbc.oracle.net8.Net8Connection;
import macromedia.jdbc.oracle.net8.Net8PacketWriter;
import macromedia.jdbc.oracle.net8.Net8Protocol;
import macromedia.jdbc.oracle.net8.Net8Reader;
import macromedia.jdbc.oracle.util.OracleException;
import macromedia.jdbc.oracle.util.SecurityContextBase;
import macromedia.jdbc.oracle.util.SecurityContextFactory;

public class OracleImplConnection extends OracleConnectionBase {

    SecurityContextBase  cryptoLibrary;

    public Net8Connection netSession;

    public static final int    maxBufferSize = 2097152;

    private boolean allowWeakCrypto = false;

    private int authMode;

    private String clientWarning = null;

    private String moduleWarning = null;

    public int dataFlags;

    byte encryptAlgorithm;

    public byte[] encryptionAlgorithms;

    public int serverKeyLength;

    public byte[] encryptedData;

    public int dataIntegrityAlgorithmCount;
    public byte checksumMode;

    public byte[] dataIntegrityAlgorithms;

    static final byte[] magicPrefix = {
         -34 ,  -83 ,  -66 ,  -17  // NOTWARN
    };

    static final byte[] negotiationHeader = {
         23 ,  32 ,  0 ,  0  // NOTWARN
    };

    static final byte[] connectHeader = {
         0 ,  4 ,  0 ,  3 ,  0 ,  0 ,  0 ,  0 , 
         0 ,  4 ,  0 ,  5 ,  23 ,  32 ,  0 ,  0 , 
         0 ,  8 ,  0 ,  1 ,  0 ,  0  // NOTWARN
    };

    static final byte[] connectRequestTemplate = {
         0 ,  18 ,  0 ,  1 ,  magicPrefix[0] ,  magicPrefix[1] ,  magicPrefix[2] ,  magicPrefix[3] ,  0 , 
         3 ,  0 ,  0 ,  0 ,  4 ,  0 ,  4 ,  0 , 
         1 ,  0 ,  2 ,  0 ,  3  // NOTWARN
    };

    static final byte[] authTemplateA = {
         0 ,  1 ,  0 ,  3 ,  0 ,  0 ,  0 ,  0 , 
         0 ,  4 ,  0 ,  5 ,  23 ,  32 ,  0 ,  0 , 
         0 ,  2 ,  0 ,  3 ,  -32 , (byte) -31 ,  0 ,  2 , 
         0 ,  6 , (byte) -4 , (byte) -1  // NOTWARN
    };

    static final byte[] authTemplateD = {
         0 ,  1 ,  0 ,  5 ,  0 ,  0 ,  0 ,  0 , 
         0 ,  4 ,  0 ,  5 ,  23 ,  32 ,  0 ,  0 , 
         0 ,  2 ,  0 ,  3 ,  -32 , (byte) -31 ,  0 ,  2 , 
         0 ,  6 , (byte) -4 , (byte) -1 ,  0 ,  1 , 
         0 ,  2 ,  1 ,  0 ,  3 ,  0 ,  0 ,  78 , 
         84 ,  83  // NOTWARN
    };

    static final byte[] authTemplateE = {
         0 ,  1 ,  0 ,  5 ,  0 ,  0 ,  0 ,  0 , 
         0 ,  4 ,  0 ,  5 ,  23 ,  32 ,  0 ,  0 , 
         0 ,  2 ,  0 ,  3 ,  -32 , (byte) -31 ,  0 ,  2 , 
         0 ,  6 , (byte) -4 , (byte) -1 ,  0 ,  1 , 
         0 ,  2 ,  2 ,  0 ,  4 ,  0 ,  0 ,  116 , 
         99 ,  112 ,  115  // NOTWARN
    };

    static final byte[] serviceTemplateA = {
         0 ,  2 ,  0 ,  2 ,  0 ,  0 ,  0 ,  0 , 
         0 ,  4 ,  0 ,  5 ,  21 ,  64 ,  16  // NOTWARN
         , 1 // NOTWARN
    };

    static final byte[] serviceTemplateB = {
         0 ,  3 ,  0 ,  2 ,  0 ,  0 ,  0 ,  0 , 
         0 ,  4 ,  0 ,  5 ,  21 ,  64 ,  16  // NOTWARN
         , 1 // NOTWARN
    };

    static final byte[] authTail = {
         23 ,  32 ,  0 ,  0 ,  0 , 
         1 ,  0 ,  0 ,  3 ,  0 ,  1 ,  0 , 
         0 ,  0 ,  0  // NOTWARN
    };

    static final byte[] authTailAlt = {
         23 ,  32 ,  0 ,  0 ,  0 ,  2 ,  0 ,  0 , 
         3 ,  0 ,  1 ,  0 ,  0 ,  0 ,  0  // NOTWARN
    };

    static final byte[] closeTemplateA = {
         0 ,  0 ,  0 ,  0 ,  0 , 
         1 ,  0 ,  0 ,  1 ,  0 ,  2 ,  0 , 
         0 ,  0 ,  0 ,  0 ,  4 ,  0 ,  1  // NOTWARN
    };

    static final byte[] closeTemplateB = {
         0 ,  33 ,  0 ,  0 ,  0 ,  0 ,  0 ,  1 , 
         0 ,  0 ,  1 ,  0 ,  2 ,  0 ,  0 ,  0 , 
         0 ,  0 ,  4 ,  0 ,  1 ,  0 ,  0 ,  0 , 
         0 ,  0 ,  0 ,  0 ,  1  // NOTWARN
    };

    static final byte[] pingTemplateB = {
         0 ,  1 ,  0 ,  4 ,  0 ,  0 ,  0 ,  0 , 
         0 ,  4 ,  0 ,  5 ,  23 ,  32 ,  0 ,  0 , 
         0 ,  4 ,  0 ,  4 ,  0 ,  0 ,  0 ,  2 , 
         0 ,  4 ,  0 ,  4 ,  0 ,  0 ,  0 ,  2 , 
         0 ,  1 ,  0 ,  2 ,  0  // NOTWARN
    };

    public String authMethod = null;

    private static final int AUTH_MODE_DEFAULT          = 0;
    private static final int AUTH_MODE_KERBEROS5_S      = 3;
    private static final int AUTH_MODE_KERBEROS5_C      = 4;
    private static final int AUTH_MODE_TCPS_S           = 5;
    private static final int AUTH_MODE_TCPS_C           = 6;

    int             len;

  void authenticate(Net8Protocol protocol) throws OracleException, SQLException {
                boolean kerberos;
                boolean tcps;
                if (authMode != AUTH_MODE_KERBEROS5_S && authMode != AUTH_MODE_KERBEROS5_C)
                        { kerberos = false; }
                else
                        { kerberos = true; }
                if (authMode != AUTH_MODE_TCPS_S && authMode != AUTH_MODE_TCPS_C)
                        { tcps = false; }
                else
                        { tcps = true; }
                Net8PacketWriter writer = protocol.writer;
                Net8Reader reader = protocol.reader;
                // Announce the supported authentication, encryption and integrity services
                writer.setProtocolVersion(6);
                writer.writeShortBE(0);
                writer.writeBytes(magicPrefix, 0, magicPrefix.length);
                int packetLength = magicPrefix.length + 2;
                packetLength += negotiationHeader.length + 3;
                packetLength += connectHeader.length + 6;
                packetLength += connectRequestTemplate.length;
                if (kerberos)
                        { packetLength += allowWeakCrypto ? authTemplateB.length : authTemplateC.length; }
                 else if (authMode == AUTH_MODE_DEFAULT)
                        { packetLength += authTemplateD.length; }
                 else if (tcps)
                        { packetLength += authTemplateE.length; }
                 else
                        { packetLength += authTemplateA.length; }
                packetLength += serviceTemplateA.length + 4;
                if (dataFlags > 0)
                        { packetLength += dataFlags; }
                else
                        { packetLength++; }
                packetLength += serviceTemplateB.length + 4;
                if (dataIntegrityAlgorithmCount > 0)
                        { packetLength += dataIntegrityAlgorithmCount; }
                else
                        { packetLength++; }
                writer.writeShortBE(packetLength);
                writer.writeBytes(negotiationHeader, 0, negotiationHeader.length);
                writer.writeShortBE(4);
                writer.writeByte((byte) 0);
                writer.writeBytes(connectHeader, 0, connectHeader.length);
                byte[] nonce0 = new byte[6];
                getSecureRandom().nextBytes(nonce0);
                writer.writeBytes(nonce0, 0, nonce0.length);
                writer.writeBytes(connectRequestTemplate, 0, connectRequestTemplate.length);
                if (kerberos)
                        {
                                if (allowWeakCrypto)
                                        { writer.writeBytes(authTemplateB, 0, authTemplateB.length); }
                                else
                                        { writer.writeBytes(authTemplateC, 0, authTemplateC.length); }
                        }
                 else if (authMode == AUTH_MODE_DEFAULT)
                        { writer.writeBytes(authTemplateD, 0, authTemplateD.length); }
                 else if (tcps)
                        { writer.writeBytes(authTemplateE, 0, authTemplateE.length); }
                 else
                        { writer.writeBytes(authTemplateA, 0, authTemplateA.length); }
                writer.writeBytes(serviceTemplateA, 0, serviceTemplateA.length);
                if (dataFlags > 0)
                        {
                                writer.writeShortBE(dataFlags);
                                writer.writeShortBE(1);
                                writer.writeBytes(encryptionAlgorithms, 0, dataFlags);
                        }
                 else
                        {
                                writer.writeShortBE(1);
                                writer.writeShortBE(1);
                                writer.writeByte((byte) 0);
                        }
                writer.writeBytes(serviceTemplateB, 0, serviceTemplateB.length);
                if (dataIntegrityAlgorithmCount > 0)
                        {
                                writer.writeShortBE(dataIntegrityAlgorithmCount);
                                writer.writeShortBE(1);
                                writer.writeBytes(dataIntegrityAlgorithms, 0, dataIntegrityAlgorithmCount);
                        }
                 else
                        {
                                writer.writeShortBE(1);
                                writer.writeShortBE(1);
                                writer.writeByte((byte) 0);
                        }
                protocol.finishRequestWithAck();
                
                // Parse the server's choice of services
                protocol.readResponse();
                byte[] dhModulus = null;
                byte[] p = null;
                byte[] g = null;
                byte[] eiv = null;
                int k = 0;
                int t = 0;
                encryptAlgorithm = 0;
                checksumMode = 0;
                boolean encryptionNeeded;
                if (dataFlags > 0)
                        {
                                if (encryptionAlgorithms[0] != 0 && encryptionAlgorithms[dataFlags - 1] != 0)
                                        { encryptionNeeded = true; }
                                else
                                        { encryptionNeeded = false; }
                        }
                 else
                        { encryptionNeeded = false; }
                boolean checksumNeeded;
                if (dataIntegrityAlgorithmCount > 0)
                        {
                                if (dataIntegrityAlgorithms[0] != 0 && dataIntegrityAlgorithms[dataIntegrityAlgorithmCount - 1] != 0)
                                        { checksumNeeded = true; }
                                else
                                        { checksumNeeded = false; }
                        }
                 else
                        { checksumNeeded = false; }
                boolean ok = false;
                encryptAlgorithm = 0;
                checksumMode = 0;
                int bigNum = 0;
                reader.skip(4);
                reader.readShort();
                reader.readInt();
                short parameterCount = reader.readShort();
                reader.skipByte();
                for (int i = 0; i < parameterCount; i++)
                        {
                                short currentParameter = reader.readShort();
                                if (currentParameter == 1)
                                        { reader.readShort(); }
                                short countPar = reader.readShort();
                                int ecode = reader.readInt();
                                if (ecode > 0)
                                        {
                                                SQLException e;
                                                switch (ecode)
                                                {
                                                        case 12645:
                                                        e = exceptions.create(10483);
                                                        break;
                                                        case 12650:
                                                        e = exceptions.create(10480);
                                                        break;
                                                        case 12656:
                                                        e = exceptions.create(10481);
                                                        break;
                                                        case 12660:
                                                        e = exceptions.create(10482);
                                                        break;
                                                        default:
                                                        String[] args1 = new String[1];
                                                        args1[0] = "ORA-" + ecode;
                                                        e = exceptions.createWithArgs(6001, args1);
                                                }
                                                if (clientWarning != null)
                                                        {
                                                                String[] args2 = new String[1];
                                                                args2[0] = clientWarning;
                                                                e = exceptions.attach(e, 1, 10495, args2);
                                                        }
                                                if (moduleWarning != null)
                                                        {
                                                                String[] args3 = new String[1];
                                                                args3[0] = moduleWarning;
                                                                e = exceptions.attach(e, 1, 10496, args3);
                                                        }
                                                throw e;
                                        }
                                for (int j = 0; j < countPar; j++)
                                        {
                                                short length = reader.readShort();
                                                switch (currentParameter)
                                                {
                                                        case 1:
                                                        if (length == 1)
                                                                { setPacketOption(reader, length); }
                                                         else
                                                                {
                                                                        reader.skip(2);
                                                                        String authMech = reader.readString(length);
                                                                        if (authMech.equalsIgnoreCase("KERBEROS5"))
                                                                                { ok = true; }
                                                                         else if (authMech.equalsIgnoreCase("NTS"))
                                                                                { k = 1; }
                                                                         else if (authMech.equalsIgnoreCase("TCPS"))
                                                                                { t = 1; }
                                                                }
                                                        break;
                                                        case 2:
                                                        if (length == 1)
                                                                {
                                                                        reader.skip(2);
                                                                        encryptAlgorithm = reader.readByte();
                                                                }
                                                         else if (length == 4)
                                                                {
                                                                        reader.skip(2);
                                                                        setVersionFlags(reader.readInt());
                                                                }
                                                         else
                                                                { setPacketOption(reader, length); }
                                                        break;
                                                        case 3:
                                                        if (length == 1)
                                                                {
                                                                        reader.skip(2);
                                                                        checksumMode = reader.readByte();
                                                                }
                                                         else if (length == 2)
                                                                { setPacketOption(reader, length); }
                                                         else if (length == 4)
                                                                {
                                                                        reader.skip(2);
                                                                        setVersionFlags(reader.readInt());
                                                                }
                                                         else
                                                                {
                                                                                reader.skip(2);
                                                                        byte[] vdata = new byte[length];
                                                                        reader.readFully(vdata, 0, length);
                                                                        switch (++bigNum)
                                                                        {
                                                                                case 1:
                                                                                dhModulus = vdata;
                                                                                break;
                                                                                case 2:
                                                                                p = vdata;
                                                                                break;
                                                                                case 3:
                                                                                g = vdata;
                                                                                break;
                                                                                case 4:
                                                                                eiv = vdata;
                                                                                break;
                                                                        }
                                                                }
                                                        break;
                                                        case 4:
                                                        setPacketOption(reader, length);
                                                        break;
                                                        default:
                                                        throwNotSupported();
                                                }
                                        }
                        }
                if (kerberos && !ok)
                        {
                        SQLException e;
                        if (authMethod.equalsIgnoreCase("auto"))
                                { e = exceptions.create(10494); }
                        else
                                { e = exceptions.create(10449); }
                        throw e;
                        }
                 else if (tcps && t == 0)
                        { throw exceptions.create(10492); }
                 else if (authMode == AUTH_MODE_DEFAULT && k == 0)
                        { throw exceptions.create(10437); }
                if (encryptionNeeded && encryptAlgorithm == 0)
                        { throw exceptions.create(10473); }
                if (checksumNeeded && checksumMode == 0)
                        { throw exceptions.create(10474); }
                if (encryptAlgorithm == 0 && checksumMode == 0)
                        {
                                if (kerberos)
                                        {
                                                writer.setProtocolVersion(6);
                                                writer.writeShortBE(0);
                                                writer.writeBytes(magicPrefix, 0, magicPrefix.length);
                                                writer.writeBytes(kerberosNoCryptoTemplate, 0, kerberosNoCryptoTemplate.length);
                                                protocol.finishRequestWithAck();
                                        }
                        }
                 else
                        {
                                int n = dhModulus.length;
                                if (n <= 0 || n > 256)
                                        { throw exceptions.createWithArg(10475, String.valueOf(n)); }
                                n = p.length;
                                if (n <= 0 || n > 256)
                                        { throw exceptions.createWithArg(10475, String.valueOf(n)); }
                                n = g.length;
                                if (n <= 0 || n > 256)
                                        { throw exceptions.createWithArg(10475, String.valueOf(n)); }
                                n = eiv.length;
                                if (n <= 0 || n > netSession.IV.length)
                                        { throw exceptions.createWithArgs(10476, new String[]{String.valueOf(n)}); }
                                netSession.encryptMode = n;
                                System.arraycopy(eiv, 0, netSession.IV, 0, netSession.encryptMode);
                                // Diffie-Hellman key agreement
                                int lengthOut = g.length;
                                byte[] generatedKey = new byte[lengthOut];
                                BigInteger pMulti = new BigInteger(1, dhModulus);
                                BigInteger dhPublic = new BigInteger(1, p);
                                getSecureRandom().nextBytes(generatedKey);
                                BigInteger dhPrivate = new BigInteger(1, generatedKey);
                                BigInteger gen = pMulti.modPow(dhPrivate, dhPublic);
                                if (lengthOut < (gen.bitCount() + 7) / 8)
                                        { throw exceptions.create(10477); }
                                byte[] publicKey = new byte[lengthOut];
                                byte[] genByte = gen.toByteArray();
                                int sign = 0;
                                int bytesSize = genByte.length;
                                // drop the leading sign byte
                                if (bytesSize == 65 || bytesSize == 129 || bytesSize == 257)
                                        {
                                                sign = 1;
                                                bytesSize--;
                                        }
                                System.arraycopy(genByte, sign, publicKey, lengthOut - bytesSize, bytesSize);
                                gen = new BigInteger(1, g).modPow(dhPrivate, dhPublic);
                                if (lengthOut < (gen.bitCount() + 7) / 8)
                                        { throw exceptions.create(10477); }
                                genByte = gen.toByteArray();
                                sign = 0;
                                bytesSize = genByte.length;
                                if (bytesSize == 65 || bytesSize == 129 || bytesSize == 257)
                                        {
                                                sign = 1;
                                                bytesSize--;
                                        }
                                serverKeyLength = lengthOut;
                                encryptedData = new byte[serverKeyLength];
                                System.arraycopy(genByte, sign, encryptedData, serverKeyLength - bytesSize, bytesSize);
                                if (!kerberos && encryptAlgorithm == 0 && checksumMode == 0)
                                        { return; }
                                writer.setProtocolVersion(6);
                                writer.writeShortBE(0);
                                writer.writeBytes(magicPrefix, 0, magicPrefix.length);
                                packetLength = magicPrefix.length + 2;
                                packetLength += 4 + lengthOut;
                                if (kerberos)
                                        {
                                                writer.writeShortBE(packetLength + (pingTemplateB.length + authTail.length));
                                                writer.writeBytes(authTailAlt, 0, authTailAlt.length);
                                        }
                                 else if (authMode == AUTH_MODE_DEFAULT)
                                        {
                                                writer.writeShortBE(packetLength + cursorTemplateB.length);
                                                writer.writeBytes(cursorTemplateB, 0, cursorTemplateB.length);
                                        }
                                 else
                                        {
                                                writer.writeShortBE(packetLength + authTail.length);
                                                writer.writeBytes(authTail, 0, authTail.length);
                                        }
                                writer.writeShortBE(lengthOut);
                                writer.writeShortBE(1);
                                writer.writeBytes(publicKey, 0, lengthOut);
                                if (kerberos)
                                        { writer.writeBytes(pingTemplateB, 0, pingTemplateB.length); }
                                byte[] vecBytes = new byte[33 + netSession.IV.length];
                                if (encryptAlgorithm != 0)
                                        {
                                                switch (encryptAlgorithm)
                                                {
                                                        case 1:
                                                        case 6:
                                                        case 8:
                                                        case 10:
                                                        try
                                                        {
                                                                initRc4Ciphers(encryptedData);
                                                        }
                                                        catch (Exception e)
                                                        {
                                                                String[] args6 = new String[1];
                                                                args6[0] = e.getMessage();
                                                                throw exceptions.createWithArgs(10485, args6);
                                                        }
                                                        break;
                                                        case 2:
                                                        case 11:
                                                        case 12:
                                                        try
                                                        {
                                                                initDesCipher(encryptedData);
                                                        }
                                                        catch (Exception e)
                                                        {
                                                                String[] args9 = new String[1];
                                                                args9[0] = e.getMessage();
                                                                throw exceptions.createWithArgs(10485, args9);
                                                        }
                                                        break;
                                                        case 15:
                                                        case 16:
                                                        case 17:
                                                        try
                                                        {
                                                                initAesKeyCiphers(encryptedData);
                                                        }
                                                        catch (Exception e)
                                                        {
                                                                String[] args10 = new String[1];
                                                                args10[0] = e.getMessage();
                                                                throw exceptions.createWithArgs(10485, args10);
                                                        }
                                                        break;
                                                        default:
                                                        String[] args4 = new String[1];
                                                        args4[0] = String.valueOf(encryptAlgorithm);
                                                        throw exceptions.createWithArgs(10478, args4);
                                                }
                                        }
                                if (checksumMode != 0)
                                        {
                                                String digestType = null;
                                                switch (checksumMode)
                                                {
                                                        case 1:
                                                        digestType = "MD5";
                                                        netSession.sequence = 16;
                                                        break;
                                                        case 3:
                                                        digestType = "SHA1";
                                                        netSession.sequence = 20;
                                                        break;
                                                        case 4:
                                                        digestType = "SHA-512";
                                                        netSession.sequence = 64;
                                                        break;
                                                        case 5:
                                                        digestType = "SHA-256";
                                                        netSession.sequence = 32;
                                                        break;
                                                        case 6:
                                                        digestType = "SHA-384";
                                                        netSession.sequence = 48;
                                                        break;
                                                }
                                                netSession.challenge = new byte[netSession.sequence];
                                                netSession.response = new byte[netSession.sequence];
                                                netSession.useAes = netSession.sequence > 20;
                                                if (digestType == null)
                                                        {
                                                                String[] args5 = new String[1];
                                                                args5[0] = String.valueOf(checksumMode);
                                                                throw exceptions.createWithArgs(10479, args5);
                                                        }
                                                try
                                                {
                                                        netSession.md5Send = MessageDigest.getInstance(digestType);
                                                        netSession.md5Recv = MessageDigest.getInstance(digestType);
                                                }
                                                catch (Exception e)
                                                {
                                                        String[] args7 = new String[1];
                                                        args7[0] = e.getMessage();
                                                        throw exceptions.createWithArgs(10486, args7);
                                                }
                                                try
                                                {
                                                        if (checksumMode == 1 || checksumMode == 3)
                                                                { initRc4Cipher(encryptedData); }
                                                         else
                                                                { initAesCipher(encryptedData); }
                                                }
                                                catch (Exception e)
                                                {
                                                        String[] args8 = new String[1];
                                                        args8[0] = e.getMessage();
                                                        throw exceptions.createWithArgs(10485, args8);
                                                }
                                        }
                                protocol.finishRequestWithAck();
                        }
                if (authMode == AUTH_MODE_DEFAULT)
                        {
                                if ((encryptAlgorithm == 0 & checksumMode == 0))
                                        {
                                                writer.setProtocolVersion(6);
                                                writer.writeShortBE(0);
                                                writer.writeBytes(magicPrefix, 0, magicPrefix.length);
                                                packetLength = magicPrefix.length + 2;
                                                writer.writeShortBE(packetLength + cursorTemplateA.length);
                                                writer.writeBytes(cursorTemplateA, 0, cursorTemplateA.length);
                                                protocol.finishRequestWithAck();
                                        }
                                protocol.readResponse();
                                reader.skip(22);
                                int osLen = reader.readByte() & 0xFF;
                                reader.skip(2);
                                byte[] nsbuf = new byte[256];
                                reader.readFully(nsbuf, 0, osLen);
                                nsbuf[osLen++] = '/';
                                reader.skip(1);
                                int pwLen = reader.readByte() & 0xFF;
                                reader.skip(2);
                                int nameOffset = 0;
                                reader.readFully(nsbuf, nameOffset, pwLen);
                                String machine = new String(nsbuf, 0, nameOffset + pwLen);
                                if (cryptoLibrary == null)
                                        { cryptoLibrary = SecurityContextFactory.create(machine, connection.getLoadLibraryPath()); }
                                byte[] inputBlob = cryptoLibrary.nextToken(null);
                                int offset = 0;
                                int remaining = inputBlob.length;
                                len = 0;
                                int os0 = getTlvSize(inputBlob, offset, remaining);
                                if (os0 == 0)
                                        {
                                                String[] args11 = new String[2];
                                                args11[0] = "1";
                                                args11[1] = machine;
                                                throw exceptions.createWithArgs(10490, args11);
                                        }
                                offset += os0;
                                remaining -= os0;
                                int os1 = getTlvTotalLength(inputBlob, offset, remaining);
                                if (os1 == 0)
                                        {
                                                String[] args12 = new String[2];
                                                args12[0] = "2";
                                                args12[1] = machine;
                                                throw exceptions.createWithArgs(10490, args12);
                                        }
                                offset += os1;
                                remaining -= os1;
                                int os2 = getTlvSize(inputBlob, offset, remaining);
                                if (os2 == 0)
                                        {
                                                String[] args13 = new String[2];
                                                args13[0] = "3";
                                                args13[1] = machine;
                                                throw exceptions.createWithArgs(10490, args13);
                                        }
                                offset += os2;
                                remaining -= os2;
                                int os3 = getTlvSize(inputBlob, offset, remaining);
                                if (os3 == 0)
                                        {
                                                String[] args14 = new String[2];
                                                args14[0] = "4";
                                                args14[1] = machine;
                                                throw exceptions.createWithArgs(10490, args14);
                                        }
                                offset += os3;
                                remaining -= os3;
                                int os4 = getTlvTotalLength(inputBlob, offset, remaining);
                                if (os4 == 0)
                                        {
                                                String[] args15 = new String[2];
                                                args15[0] = "5";
                                                args15[1] = machine;
                                                throw exceptions.createWithArgs(10490, args15);
                                        }
                                offset += os4;
                                remaining -= os4;
                                int os5 = getTlvSize(inputBlob, offset, remaining);
                                if (os5 == 0)
                                        {
                                                String[] args16 = new String[2];
                                                args16[0] = "6";
                                                args16[1] = machine;
                                                throw exceptions.createWithArgs(10490, args16);
                                        }
                                offset += os5;
                                remaining -= os5;
                                int os6 = getTlvSize(inputBlob, offset, remaining);
                                if (os6 == 0)
                                        {
                                                String[] args17 = new String[2];
                                                args17[0] = "7";
                                                args17[1] = machine;
                                                throw exceptions.createWithArgs(10490, args17);
                                        }
                                offset += os6;
                                remaining -= os6;
                                if (len != remaining)
                                        {
                                                String[] args18 = new String[2];
                                                args18[0] = "8";
                                                args18[1] = machine;
                                                throw exceptions.createWithArgs(10490, args18);
                                        }
                                packetLength = magicPrefix.length + 2;
                                packetLength += closeTemplateA.length + 1 + 4 + 1 + 2 + remaining;
                                writer.setProtocolVersion(6);
                                writer.writeShortBE(0);
                                writer.writeBytes(magicPrefix, 0, magicPrefix.length);
                                writer.writeShortBE(packetLength);
                                writer.writeBytes(closeTemplateA, 0, closeTemplateA.length);
                                writer.writeByte((byte) remaining);
                                writer.writeByte((byte) (remaining >> 8));
                                writer.writeShortBE(0);
                                writer.writeShortBE(remaining);
                                writer.writeShortBE(1);
                                writer.writeBytes(inputBlob, offset, remaining);
                                protocol.finishRequestWithAck();
                                protocol.readResponse();
                                reader.skip(11);
                                if (reader.readByte() != 0)
                                        {
                                                reader.skip(6);
                                                short err = reader.readShort();
                                                if (err != 0)
                                                        {
                                                                String[] args19 = new String[1];
                                                                args19[0] = String.valueOf(err);
                                                                throw exceptions.createWithArgs(6001, args19);
                                                        }
                                        }
                                writer.setProtocolVersion(6);
                                writer.writeShortBE(0);
                                writer.writeBytes(magicPrefix, 0, magicPrefix.length);
                                writer.writeBytes(closeTemplateB, 0, closeTemplateB.length);
                                protocol.finishRequest();
                        }
        }

}
