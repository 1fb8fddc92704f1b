package macromedia.jdbc.oracle.base;

/**
 * The literal of a {d 'yyyy-mm-dd'}, {t 'hh:mm:ss'} or {ts 'yyyy-mm-dd hh:mm:ss[.f...]'}
 * escape.
 */
public class DateLiteral {

	private static String footprint = "$Revision$";

	private final int literalType;
	private final String literal;

	/**
	 * @param literalType the escape's node type (SqlNode.NODE_DATE_ESCAPE etc.)
	 * @param text the escape's text after the keyword, e.g. " '2020-01-02'"
	 */
	public DateLiteral(int literalType, String text) {
		this.literalType = literalType;
		String s = text.trim();
		if (s.length() >= 2 && s.charAt(0) == '\'' && s.charAt(s.length() - 1) == '\'') {
			s = s.substring(1, s.length() - 1);
		}
		this.literal = s.trim();
	}

	/** SqlNode.NODE_TIME_ESCAPE, NODE_DATE_ESCAPE or NODE_TIMESTAMP_ESCAPE. */
	public int getLiteralType() {
		return literalType;
	}

	public String getDateString() {
		return literal;
	}

	public String getTime() {
		return literal;
	}

	public String getTimestampString() {
		return literal;
	}

	/** The digits after the seconds' decimal point of a timestamp, or "" when there are none. */
	public String getFractionString() {
		int dot = literal.lastIndexOf('.');
		if (dot == -1 || literal.lastIndexOf(':') > dot) {
			return "";
		}
		return literal.substring(dot + 1);
	}
}
