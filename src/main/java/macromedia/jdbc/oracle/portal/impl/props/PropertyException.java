package macromedia.jdbc.oracle.portal.impl.props;

/**
 * Indicates a property configuration problem
 */
public class PropertyException extends Exception {

    private static final long serialVersionUID = -1244119836601630689L;

    private final int errorCode;
    private final Object[] arguments;

    /**
     * Exception constructor
     *
     * @param errorCode Message error code
     * @param cause Root exception
     * @param arguments exception arguments
     */
    PropertyException(int errorCode, Exception cause, Object... arguments) {
        super(cause);
        this.errorCode = errorCode;
        this.arguments = arguments;
    }

    /**
     * Returns the error code of the message.
     *
     * @return Error code
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Returns the exception arguments
     * @return exception arguments
     */
    public Object[] getArguments() {
        // Returns the internal array itself, not a copy.
        return arguments;
    }
}
