package macromedia.jdbc.oracle.portal.impl.props;

/**
 * A connection string that cannot be parsed, with the offset where parsing failed.
 */
public class ParseFailure extends Exception {

    private static final long serialVersionUID = 1L;

    private final int offset;
    private final String detail;

    public ParseFailure(int offset, String detail) {
        super(detail + " at offset " + offset);
        this.offset = offset;
        this.detail = detail;
    }

    public int getOffset() {
        return offset;
    }

    /** What is wrong, without the offset. */
    public String getDetail() {
        return detail;
    }
}
