package macromedia.slutil;

/**
 * Failure in the utility layer: a string that the transliterator can not map, or a security
 * context that can not be set up.
 */
public class UtilException extends Exception {

    public UtilException(String message) {
        super(message);
    }
}
