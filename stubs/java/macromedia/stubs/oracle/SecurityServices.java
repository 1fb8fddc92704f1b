/*
 * Part of the Oracle database server stand-in (see OracleServerStub): its side of the security
 * negotiation that the driver runs right after the ACCEPT (OracleImplConnection.authenticate, with
 * the offer that negotiateSecurity builds), and the encryption and checksums of the data packets
 * that follow, as the driver's Net8PacketWriter.encryptPacket writes them and its
 * Net8Reader.readEncryptedPacket reads them. Written from those and from the driver's cipher
 * initialisers (initAesKeyCiphers, initDesCipher, initRc4Ciphers, initRc4Cipher, initAesCipher,
 * Net8Connection.initRc4 and initAes).
 *
 * A negotiation packet (in a data packet) is the magic DEADBEEF, the length, the version, the
 * service count and a flags byte; then per service its id, sub-packet count and error, and its
 * sub-packets (length, type, value). The stand-in answers the services 1 (authentication),
 * 2 (encryption) and 3 (data integrity) of the first packet, choosing by its own level for each
 * service and the algorithms it takes; for a chosen algorithm it adds the Diffie-Hellman values
 * (base, prime, its public value) and the IV to the data integrity service and reads the client's
 * public value from the second packet, which gets no answer. It announces its release (11.2) as
 * the services' version, with which the driver derives its keys without salts and does not re-key
 * after logon; from field version 3 on, where the driver logs on with a password verifier
 * (PasswordVerifier), it announces release 23.2 instead (the driver's own, negotiationHeader), with
 * which the driver (encrypted2) salts its keys from the second half of the shared secret and, after
 * that logon, re-keys with its combined key and trailer byte 1, as the stand-in does with it.
 * When its authentication service takes a mechanism that the client offers, the
 * later packets without keys are that mechanism's, answered by ExternalLogons.
 */
package macromedia.stubs.oracle;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class SecurityServices
{
    /** The levels, in the order of the driver's LEVEL_REJECTED to LEVEL_REQUIRED. */
    private static final List<String> LEVELS = List.of("REJECTED", "ACCEPTED", "REQUESTED", "REQUIRED");
    private static final int REJECTED = 0;
    private static final int ACCEPTED = 1;
    private static final int REQUESTED = 2;
    private static final int REQUIRED = 3;

    /**
     * The driver's algorithm names and their ids (encryptionAlgorithmNames with SEQ_C,
     * integrityAlgorithmNames with SEQ_A).
     */
    private static final String[] ENCRYPTION_NAMES = {"AES256", "RC4_256", "AES192", "3DES168", "AES128", "RC4_128", "3DES112",
        "RC4_56", "DES", "RC4_40"};
    private static final byte[] ENCRYPTION_IDS = {17, 6, 16, 12, 15, 10, 11, 8, 2, 1};
    private static final String[] INTEGRITY_NAMES = {"SHA1", "SHA256", "SHA384", "SHA512", "MD5"};
    private static final byte[] INTEGRITY_IDS = {3, 5, 6, 4, 1};

    /** The service errors that the driver maps: no common algorithm, and settings that do not fit. */
    private static final int NO_COMMON_ALGORITHM = 12650;
    private static final int INCOMPATIBLE = 12660;

    private static final byte[] MAGIC = {(byte) 0xDE, (byte) 0xAD, (byte) 0xBE, (byte) 0xEF};
    /** Net8Connection.PAD_BLOCK and IV_SEED. */
    private static final byte[] PAD_BLOCK = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 32, 32, 32, 32, 32, 32, 32, 32, 32,
        32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32};
    private static final byte[] IV_SEED = {0x01, 0x23, 0x45, 0x67, (byte) 0x89, (byte) 0xab, (byte) 0xcd, (byte) 0xef};
    /** The version announced where the driver salts its keys and re-keys after logon (updateVersionFlag: 23 or later). */
    private static final long SALTED_VERSION_NO = (23L << 24) | (2L << 20);
    /** The Diffie-Hellman prime's size in bits: the shared secret, the driver's key material, is as long. */
    private static final int PRIME_BITS = 512;

    private final SecureRandom random = new SecureRandom();
    private int encryptionLevel = ACCEPTED;
    private byte[] encryptionIds = ENCRYPTION_IDS;
    private int integrityLevel = ACCEPTED;
    private byte[] integrityIds = INTEGRITY_IDS;

    void setEncryption(String level, String... types)
    {
        encryptionLevel = level(level);
        encryptionIds = ids(types, ENCRYPTION_NAMES, ENCRYPTION_IDS);
    }

    void setDataIntegrity(String level, String... types)
    {
        integrityLevel = level(level);
        integrityIds = ids(types, INTEGRITY_NAMES, INTEGRITY_IDS);
    }

    private static int level(String level)
    {
        int i = LEVELS.indexOf(level.toUpperCase(Locale.ROOT));
        if (i < 0)
            throw new IllegalArgumentException("level " + level);
        return i;
    }

    /** The ids of the named algorithms; none named: all. */
    private static byte[] ids(String[] types, String[] names, byte[] ids)
    {
        if (types.length == 0)
            return ids;
        byte[] taken = new byte[types.length];
        for (int t = 0; t < types.length; t++)
        {
            int i = Arrays.asList(names).indexOf(types[t].trim().toUpperCase(Locale.ROOT));
            if (i < 0)
                throw new IllegalArgumentException("algorithm " + types[t]);
            taken[t] = ids[i];
        }
        return taken;
    }

    /** Whether a request is a negotiation packet rather than a TTC message. */
    static boolean isNegotiation(byte[] request)
    {
        return request.length > MAGIC.length && Arrays.equals(request, 0, MAGIC.length, MAGIC, 0, MAGIC.length);
    }

    /** A session's negotiation; salted from field version 3 on, where the verifier logon gives the key of the re-key. */
    Negotiation negotiation(boolean salted, ExternalLogons.Exchange logon)
    {
        return new Negotiation(salted, logon);
    }

    /** A sub-packet: its type (1 raw, 2 byte, 3 UB2, 5 version, 6 status) and value. */
    private record SubPacket(int type, byte[] value)
    {
    }

    /** The services of a negotiation packet by id, each with its sub-packets. */
    private static Map<Integer, List<SubPacket>> services(byte[] packet)
    {
        ByteBuffer b = ByteBuffer.wrap(packet, MAGIC.length + 2 + 4, packet.length - MAGIC.length - 6);
        int count = b.getShort();
        b.get();
        Map<Integer, List<SubPacket>> services = new LinkedHashMap<Integer, List<SubPacket>>();
        for (int s = 0; s < count; s++)
        {
            int id = b.getShort();
            int subPackets = b.getShort();
            b.getInt();
            List<SubPacket> list = new ArrayList<SubPacket>();
            for (int i = 0; i < subPackets; i++)
            {
                byte[] value = new byte[b.getShort()];
                int type = b.getShort();
                b.get(value);
                list.add(new SubPacket(type, value));
            }
            services.put(id, list);
        }
        return services;
    }

    /** The values of a service's sub-packets of one type. */
    private static List<byte[]> values(List<SubPacket> service, int type)
    {
        List<byte[]> values = new ArrayList<byte[]>();
        if (service != null)
            for (SubPacket p : service)
                if (p.type() == type)
                    values.add(p.value());
        return values;
    }

    /** A service's raw sub-packet (the algorithm ids offered, or the client's public value); empty if none. */
    private static byte[] raw(List<SubPacket> service)
    {
        if (service != null)
            for (SubPacket p : service)
                if (p.type() == 1)
                    return p.value();
        return new byte[0];
    }

    /** A value as an unsigned big-endian number of n bytes. */
    private static byte[] fixed(BigInteger value, int n)
    {
        byte[] b = value.toByteArray();
        int len = Math.min(b.length, n);
        byte[] out = new byte[n];
        System.arraycopy(b, b.length - len, out, n - len, len);
        return out;
    }

    /** One session's negotiation: it answers the first packet and reads the second, which sets crypto. */
    final class Negotiation
    {
        /** The session's packet encryption and checksums once the keys are agreed; null before and without. */
        Crypto crypto;
        /** The version announced, and whether the driver salts its keys with it. */
        private final long versionNo;
        private final boolean salted;
        /** The shared secret (the driver's encryptedData), changed in place as the driver changes it. */
        private byte[] shared;
        /** The re-keyed encryption and checksums, in use once the logon's reply is sent. */
        private Crypto rekeyed;
        private int encryption;
        private int integrity;
        private BigInteger prime;
        private BigInteger secret;
        private byte[] iv;
        /** The logon without a password that the authentication service negotiates. */
        private final ExternalLogons.Exchange logon;

        Negotiation(boolean salted, ExternalLogons.Exchange logon)
        {
            this.salted = salted;
            versionNo = salted ? SALTED_VERSION_NO : OracleServerStub.VERSION_NO;
            this.logon = logon;
        }

        /**
         * The answer to a negotiation packet: to the first, the services; to the second, none
         * (empty), or after a mechanism taken, that mechanism's answer.
         */
        byte[] answer(byte[] request) throws IOException
        {
            Map<Integer, List<SubPacket>> offer = services(request);
            if (prime != null)
            {
                keys(raw(offer.get(3)));
                return new byte[0];
            }
            if (logon.mechanism() != null)
                return logon.next(values(offer.get(1), 1));
            Ttc.Out services = new Ttc.Out();
            authentication(services, offer.get(1));
            int[] chosen = {0, 0};
            int error = choose(raw(offer.get(2)), encryptionLevel, encryptionIds, chosen, 0);
            service(services, 2, error, error == 0 ? 2 : 0);
            if (error == 0)
                subPacket(version(services), 2, new byte[] {(byte) chosen[0]});
            error = choose(raw(offer.get(3)), integrityLevel, integrityIds, chosen, 1);
            boolean keyed = chosen[0] != 0 || chosen[1] != 0;
            service(services, 3, error, error != 0 ? 0 : keyed ? 6 : 2);
            if (error == 0)
            {
                subPacket(version(services), 2, new byte[] {(byte) chosen[1]});
                if (keyed)
                    diffieHellman(services);
            }
            encryption = chosen[0];
            integrity = chosen[1];
            byte[] body = services.toBytes();
            return new Ttc.Out().raw(MAGIC).be16(MAGIC.length + 2 + 4 + 2 + 1 + body.length)
                .be16((int) (versionNo >>> 16)).be16((int) versionNo).be16(3).b(0)
                .raw(body).toBytes();
        }

        /**
         * The authentication service's answer (the driver reads a UB2 after its id): its version,
         * and the name of the mechanism that the stand-in takes of those the client offers (by
         * their names, ExternalLogons), if any; without one the password logon follows in TTC.
         */
        private void authentication(Ttc.Out o, List<SubPacket> offered)
        {
            List<String> names = new ArrayList<String>();
            for (byte[] name : values(offered, 0))
                names.add(new String(name, StandardCharsets.US_ASCII));
            String mechanism = logon.choose(names);
            o.be16(1).be16(0).be16(mechanism == null ? 1 : 2).be16(0).be16(0);      // the id, the UB2, the sub-packets, no error
            version(o);
            if (mechanism != null)
                subPacket(o, 0, mechanism.getBytes(StandardCharsets.US_ASCII));
        }

        /**
         * The algorithm a service takes from the client's offer (its level read from where the
         * client puts the null algorithm 0: first Accepted, last Requested, none Required, alone
         * Rejected), into chosen[slot]; returns the service error, or 0.
         */
        private int choose(byte[] offered, int level, byte[] taken, int[] chosen, int slot)
        {
            int client = offered.length == 0 || (offered.length == 1 && offered[0] == 0) ? REJECTED
                : offered[0] == 0 ? ACCEPTED : offered[offered.length - 1] == 0 ? REQUESTED : REQUIRED;
            if ((client == REJECTED && level == REQUIRED) || (client == REQUIRED && level == REJECTED))
                return INCOMPATIBLE;
            if (client == REJECTED || level == REJECTED || (client == ACCEPTED && level == ACCEPTED))
                return 0;
            for (byte id : offered)
                for (byte t : taken)
                    if (id != 0 && id == t)
                    {
                        chosen[slot] = id;
                        return 0;
                    }
            return client == REQUIRED || level == REQUIRED ? NO_COMMON_ALGORITHM : 0;
        }

        /** Base, prime, the stand-in's public value (each as long as the prime) and the IV. */
        private void diffieHellman(Ttc.Out o)
        {
            prime = BigInteger.probablePrime(PRIME_BITS, random);
            secret = new BigInteger(PRIME_BITS - 1, random);
            BigInteger base = BigInteger.TWO;
            iv = new byte[16];
            random.nextBytes(iv);
            int n = PRIME_BITS / 8;
            subPacket(o, 1, fixed(base, n));
            subPacket(o, 1, fixed(prime, n));
            subPacket(o, 1, fixed(base.modPow(secret, prime), n));
            subPacket(o, 1, iv);
        }

        /** The shared secret from the client's public value, and the session's ciphers from it. */
        private void keys(byte[] clientPublic) throws IOException
        {
            shared = fixed(new BigInteger(1, clientPublic).modPow(secret, prime), clientPublic.length);
            try
            {
                crypto = new Crypto(shared, shared, iv, encryption, integrity, salted, (byte) 0);
            }
            catch (GeneralSecurityException e)
            {
                throw new IOException(e);
            }
        }

        /**
         * After a logon with a combined key, the re-key of the driver's connect (where it salts its
         * keys and an algorithm is chosen): the key XORed into bytes 0 and 32 on of a copy of the
         * shared secret (for AES and the SHA checksums) and into the secret itself (for RC4, DES
         * and MD5), the ciphers keyed from those, and trailer byte 1. In use once this reply is sent.
         */
        void rekey(byte[] combinedKey)
        {
            if (!salted || crypto == null)
                return;
            byte[] copy = shared.clone();
            int range = Math.min(32, Math.min(copy.length, combinedKey.length));
            for (int i = 0; i < range; i++)
            {
                copy[i] ^= combinedKey[i];
                copy[i + 32] ^= combinedKey[i];
            }
            boolean aes = encryption >= 15;
            if ((encryption != 0 && !aes) || integrity == 1)
                for (int i = 0; i < Math.min(shared.length, combinedKey.length); i++)
                    shared[i] ^= combinedKey[i];
            try
            {
                rekeyed = new Crypto(aes ? copy : shared, integrity == 1 ? shared : copy, iv, encryption, integrity, true,
                    (byte) 1);
            }
            catch (GeneralSecurityException e)
            {
                throw new IllegalStateException(e);
            }
        }

        /** A reply is sent: a pending re-key takes over. */
        void replied()
        {
            if (rekeyed != null)
            {
                crypto = rekeyed;
                rekeyed = null;
            }
        }

        private void service(Ttc.Out o, int id, int error, int subPackets)
        {
            o.be16(id).be16(subPackets).be16(error >>> 16).be16(error);
        }

        private Ttc.Out version(Ttc.Out o)
        {
            long v = versionNo;
            return subPacket(o, 5, new byte[] {(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v});
        }

        private Ttc.Out subPacket(Ttc.Out o, int type, byte[] value)
        {
            return o.be16(value.length).be16(type).raw(value);
        }
    }

    /**
     * The encryption and checksums of a session's data packets: the driver's ciphers with in and
     * out swapped. Seal mirrors encryptPacket: the checksum (the digest of the data and the next
     * bytes of the send key stream) after the data, then the data and checksum encrypted (a block
     * cipher's padding length + 1 after them), then the trailer byte. Open reverses it and checks
     * the checksum. Salted (the driver's encrypted2), AES takes its IV and the checksum key streams
     * their key from the key's second half.
     */
    static final class Crypto
    {
        private final Cipher out;
        private final Cipher in;
        /** AES starts each packet from its IV (the driver's doFinal); RC4 and DES go on from the last one. */
        private final boolean restart;
        private final int blockSize;
        private final MessageDigest sendDigest;
        private final MessageDigest receiveDigest;
        private final Cipher sendKeys;
        private final Cipher receiveKeys;
        private final int macLength;
        /** The trailer byte of a packet (the driver's Net8Connection.flags: 0, 1 after a re-key). */
        private final byte trailer;

        /** The ciphers from the encryption key, the checksum key streams from macKey (the same array but after a re-key). */
        Crypto(byte[] key, byte[] macKey, byte[] iv, int encryption, int integrity, boolean salted, byte trailer)
            throws GeneralSecurityException
        {
            this.trailer = trailer;
            switch (encryption)
            {
            case 0:
                out = null;
                in = null;
                break;
            case 1:
            case 6:
            case 8:
            case 10:
            {
                // initRc4Ciphers: the key's last bytes, 0x7b and the IV key a cipher whose first bytes are the data key
                int size = encryption == 1 ? 5 : encryption == 8 ? 7 : encryption == 10 ? 16 : 32;
                byte[] k = new byte[size + 1 + iv.length];
                System.arraycopy(key, key.length - size, k, 0, size);
                k[size] = 0x7b;
                System.arraycopy(iv, 0, k, size + 1, iv.length);
                byte[] derived = rc4(k).update(PAD_BLOCK, 0, size);
                out = rc4(derived);
                derived[size - 1] ^= (byte) 0xaa;
                in = rc4(derived);
                break;
            }
            case 15:
            case 16:
            case 17:
            {
                // initAesKeyCiphers: AES in CBC mode each packet afresh, zero IV or, salted, the key's bytes 32 to 47
                SecretKeySpec k = new SecretKeySpec(key, 0, encryption == 17 ? 32 : encryption == 16 ? 24 : 16, "AES");
                byte[] aesIv = salted ? Arrays.copyOfRange(key, 32, 48) : new byte[16];
                out = cipher("AES/CBC/NoPadding", Cipher.ENCRYPT_MODE, k, aesIv);
                in = cipher("AES/CBC/NoPadding", Cipher.DECRYPT_MODE, k, aesIv);
                break;
            }
            default:
            {
                // initDesCipher and encryptPacket's CBC by hand, chained across packets from IV_SEED
                if (encryption == 11)
                    System.arraycopy(key, 0, key, 16, 8);
                String algorithm = encryption == 2 ? "DES" : "DESede";
                SecretKeySpec k = new SecretKeySpec(key, 0, encryption == 2 ? 8 : 24, algorithm);
                out = cipher(algorithm + "/CBC/NoPadding", Cipher.ENCRYPT_MODE, k, IV_SEED);
                in = cipher(algorithm + "/CBC/NoPadding", Cipher.DECRYPT_MODE, k, IV_SEED);
                break;
            }
            }
            restart = encryption >= 15;
            blockSize = out == null ? 0 : out.getBlockSize();

            macLength = integrity == 1 ? 16 : integrity == 3 ? 20 : integrity == 4 ? 64 : integrity == 5 ? 32
                : integrity == 6 ? 48 : 0;
            if (macLength == 0)
            {
                sendDigest = null;
                receiveDigest = null;
                sendKeys = null;
                receiveKeys = null;
                return;
            }
            String digest = integrity == 1 ? "MD5" : integrity == 3 ? "SHA-1" : "SHA-" + 8 * macLength;
            sendDigest = MessageDigest.getInstance(digest);
            receiveDigest = MessageDigest.getInstance(digest);
            if (integrity == 1 || (integrity == 3 && !salted))
            {
                // initRc4Cipher and Net8Connection.initRc4: the key's last 5 bytes, 0xff and the IV key a
                // cipher whose first 5 bytes, with 0x5A (the driver's in) or 0xB4 (out), key the two streams
                byte[] k = new byte[6 + iv.length];
                System.arraycopy(macKey, macKey.length - 5, k, 0, 5);
                k[5] = (byte) 0xff;
                System.arraycopy(iv, 0, k, 6, iv.length);
                byte[] streamKey = Arrays.copyOf(rc4(k).update(PAD_BLOCK, 0, 5), 6);
                streamKey[5] = 0x5A;
                sendKeys = rc4(streamKey);
                streamKey[5] = (byte) 0xB4;
                receiveKeys = rc4(streamKey);
            }
            else if (integrity == 3)
            {
                // salted: the key's first 16 bytes (the last one 0xff) and bytes 32 to 63 key a cipher
                // whose first 16 bytes, the last one 0x5A or 0xB4, key the streams
                byte[] k = Arrays.copyOf(macKey, 48);
                k[15] = (byte) 0xff;
                System.arraycopy(macKey, 32, k, 16, 32);
                byte[] streamKey = rc4(k).update(PAD_BLOCK, 0, 16);
                streamKey[15] = 0x5A;
                sendKeys = rc4(streamKey);
                streamKey[15] = (byte) 0xB4;
                receiveKeys = rc4(streamKey);
            }
            else
            {
                // initAesCipher and Net8Connection.initAes: the key's first 5 bytes and 0xff, with the IV,
                // encrypt 32 zeros into a key and an IV, which with 0x5A or 0xB4 at byte 5 key the streams;
                // salted: the first 15 bytes and 0xff, the key's bytes 32 to 47 as IV, and byte 15
                int at = salted ? 15 : 5;
                byte[] k = new byte[16];
                System.arraycopy(macKey, 0, k, 0, at);
                k[at] = (byte) 0xff;
                byte[] material = cipher("AES/CBC/NoPadding", Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"),
                    salted ? Arrays.copyOfRange(macKey, 32, 48) : iv).doFinal(new byte[32]);
                byte[] streamIv = Arrays.copyOfRange(material, 16, 32);
                material[at] = 0x5A;
                sendKeys = cipher("AES/CBC/NoPadding", Cipher.ENCRYPT_MODE, new SecretKeySpec(material, 0, 16, "AES"),
                    streamIv);
                material[at] = (byte) 0xB4;
                receiveKeys = cipher("AES/CBC/NoPadding", Cipher.ENCRYPT_MODE, new SecretKeySpec(material, 0, 16, "AES"),
                    streamIv);
            }
        }

        private static Cipher rc4(byte[] key) throws GeneralSecurityException
        {
            Cipher c = Cipher.getInstance("RC4");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "RC4"));
            return c;
        }

        private static Cipher cipher(String transformation, int mode, SecretKeySpec key, byte[] iv) throws GeneralSecurityException
        {
            Cipher c = Cipher.getInstance(transformation);
            c.init(mode, key, new IvParameterSpec(iv));
            return c;
        }

        /** The bytes that sealing adds to a packet at most. */
        int overhead()
        {
            return macLength + (out == null ? (macLength > 0 ? 1 : 0) : blockSize > 0 ? blockSize + 1 : 2);
        }

        private byte[] crypt(Cipher c, byte[] data) throws IOException
        {
            try
            {
                return restart ? c.doFinal(data) : c.update(data);
            }
            catch (GeneralSecurityException e)
            {
                throw new IOException(e);
            }
        }

        /** The packet with its bytes from start on sealed. */
        byte[] seal(byte[] packet, int start) throws IOException
        {
            byte[] data = Arrays.copyOfRange(packet, start, packet.length);
            if (macLength > 0)
            {
                sendDigest.update(data);
                sendDigest.update(keys(sendKeys));
                data = Arrays.copyOf(data, data.length + macLength);
                System.arraycopy(sendDigest.digest(), 0, data, data.length - macLength, macLength);
            }
            byte[] tail;
            if (out == null)
                tail = new byte[] {trailer};
            else if (blockSize > 0)
            {
                int padding = (blockSize - data.length % blockSize) % blockSize;
                data = crypt(out, Arrays.copyOf(data, data.length + padding));
                tail = new byte[] {(byte) (padding + 1), trailer};
            }
            else
            {
                data = crypt(out, data);
                tail = new byte[] {0, trailer};
            }
            return new Ttc.Out().raw(Arrays.copyOf(packet, start)).raw(data).raw(tail).toBytes();
        }

        private byte[] keys(Cipher stream)
        {
            return stream.update(new byte[macLength]);
        }

        /** The packet with its bytes from start on opened and checked. */
        byte[] open(byte[] packet, int start) throws IOException
        {
            int end = packet.length;
            if (packet[--end] != trailer)
                throw new IOException("wrong trailer");
            if (in != null)
            {
                int padding = 0;
                if (blockSize > 0)
                {
                    padding = packet[--end] - 1;
                    if (padding < 0 || padding >= blockSize || (end - start) % blockSize != 0)
                        throw new IOException("wrong padding");
                }
                else if (packet[--end] != 0)
                    throw new IOException("wrong stream trailer");
                byte[] plain = crypt(in, Arrays.copyOfRange(packet, start, end));
                System.arraycopy(plain, 0, packet, start, plain.length);
                end -= padding;
            }
            if (macLength > 0)
            {
                end -= macLength;
                receiveDigest.update(packet, start, end - start);
                receiveDigest.update(keys(receiveKeys));
                if (!Arrays.equals(receiveDigest.digest(), 0, macLength, packet, end, end + macLength))
                    throw new IOException("wrong checksum");
            }
            return Arrays.copyOf(packet, end);
        }
    }
}
