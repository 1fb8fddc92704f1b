package macromedia.jdbc.oracle.portal.impl.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The message digest used for hashes of the configuration, SHA-256.
 */
class DigestProvider {

    private DigestProvider() {
    }

    static MessageDigest newDigest() throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("SHA-256");
    }
}
