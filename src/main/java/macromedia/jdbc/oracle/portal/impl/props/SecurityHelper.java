package macromedia.jdbc.oracle.portal.impl.props;

import com.ddtek.portal.api.FactoryAPI;

import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.random.RandomGenerator;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps secret property values encrypted while they are held: AES in counter mode with a key made
 * for this helper and a new IV for each value, both from the configured random generator. The
 * result is held as chars, two bytes each: the IV, then the encrypted UTF-16 of the secret.
 */
class SecurityHelper {

    private static final String DEFAULT_GENERATOR = "SecureRandom";
    private static final int IV_BYTES = 16;

    private final FactoryAPI factory;
    private final ResourceResolver resourceResolver = new ResourceResolver();
    private String randomGenerator;
    private String secureRandomAlgorithm;
    private SecretKeySpec key;

    SecurityHelper(FactoryAPI factory) {
        this.factory = factory;
    }

    /** The name of the random generator, or null for SecureRandom. */
    String getRandomGenerator() {
        return randomGenerator;
    }

    /** A name of java.util.random.RandomGenerator.of, "SecureRandom" included. */
    void setRandomGenerator(String randomGenerator) {
        this.randomGenerator = randomGenerator;
    }

    /** The algorithm of SecureRandom, or null for the platform's default. */
    String getSecureRandomAlgorithm() {
        return secureRandomAlgorithm;
    }

    void setSecureRandomAlgorithm(String secureRandomAlgorithm) {
        this.secureRandomAlgorithm = secureRandomAlgorithm;
    }

    ResourceResolver getResourceResolver() {
        return resourceResolver;
    }

    /** The secret in its encrypted form; an empty secret stays empty. */
    char[] wrapSecret(char[] secret) {
        if (secret.length == 0)
            return secret;
        RandomGenerator random = newRandom();
        synchronized (this) {
            if (key == null) {
                byte[] keyBytes = new byte[16];
                random.nextBytes(keyBytes);
                key = new SecretKeySpec(keyBytes, "AES");
            }
        }
        byte[] iv = new byte[IV_BYTES];
        random.nextBytes(iv);
        byte[] data = crypt(Cipher.ENCRYPT_MODE, iv, toBytes(secret));
        char[] result = new char[(IV_BYTES + data.length) / 2];
        System.arraycopy(toChars(iv), 0, result, 0, IV_BYTES / 2);
        System.arraycopy(toChars(data), 0, result, IV_BYTES / 2, data.length / 2);
        return result;
    }

    /** The secret from its encrypted form. */
    char[] decrypt(char[] wrapped) {
        if (wrapped.length == 0)
            return wrapped;
        byte[] bytes = toBytes(wrapped);
        byte[] iv = java.util.Arrays.copyOf(bytes, IV_BYTES);
        byte[] data = java.util.Arrays.copyOfRange(bytes, IV_BYTES, bytes.length);
        return toChars(crypt(Cipher.DECRYPT_MODE, iv, data));
    }

    private byte[] crypt(int mode, byte[] iv, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(mode, key, new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw factory.newException(e, 9922, null);
        }
    }

    private RandomGenerator newRandom() {
        String name = randomGenerator == null ? DEFAULT_GENERATOR : randomGenerator;
        try {
            if (DEFAULT_GENERATOR.equals(name))
                return secureRandomAlgorithm == null ? new SecureRandom() : SecureRandom.getInstance(secureRandomAlgorithm);
            return RandomGenerator.of(name);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw factory.newException(e, 9922, null);
        }
    }

    private static byte[] toBytes(char[] chars) {
        byte[] bytes = new byte[chars.length * 2];
        for (int i = 0; i < chars.length; i++) {
            bytes[2 * i] = (byte) (chars[i] >> 8);
            bytes[2 * i + 1] = (byte) chars[i];
        }
        return bytes;
    }

    private static char[] toChars(byte[] bytes) {
        char[] chars = new char[bytes.length / 2];
        for (int i = 0; i < chars.length; i++)
            chars[i] = (char) (((bytes[2 * i] & 0xFF) << 8) | (bytes[2 * i + 1] & 0xFF));
        return chars;
    }

    /**
     * Finds class path resources named by "res:" URIs.
     */
    static class ResourceResolver {

        /** The URL of the resource from the loader, or the context or this class's loader if null. */
        URL getResourceURL(ClassLoader loader, String name) {
            if (loader == null)
                loader = Thread.currentThread().getContextClassLoader();
            if (loader == null)
                loader = SecurityHelper.class.getClassLoader();
            return loader.getResource(name);
        }
    }
}
