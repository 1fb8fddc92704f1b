package macromedia.jdbc.oracle.portal.impl.props;

/**
 * Reads a CHARACTER property value: one character as itself, or the decimal code of a character,
 * the form PortalProperties writes characters in.
 */
class CharParser {

    /** Marks text that is neither. */
    static final char INVALID = '\uffff';

    private CharParser() {
    }

    /** The character, null for null text, or INVALID. */
    static Character toCharacter(String text) {
        if (text == null)
            return null;
        if (text.length() == 1)
            return text.charAt(0);
        if (text.isEmpty() || text.length() > 5)
            return INVALID;
        int code = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < '0' || c > '9')
                return INVALID;
            code = code * 10 + c - '0';
        }
        return code < INVALID ? (char) code : INVALID;
    }
}
