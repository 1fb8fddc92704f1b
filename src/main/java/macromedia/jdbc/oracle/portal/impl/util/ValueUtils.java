package macromedia.jdbc.oracle.portal.impl.util;

import java.util.Arrays;

/**
 * A collection of utilities for quoting and unquoting values.
 *
 */
public class ValueUtils {

    private ValueUtils() { // Prevent instantiation.
    }

    public static final char QUOTE = '\'';

    /**
     * Quotes a string with the {@link #QUOTE} character if required, and escape any quote with two
     * consecutive {@link #QUOTE} characters.
     *
     * @param str The string.
     * @return The quoted string.
     * @see #needsQuoting(java.lang.String)
     * @see #quoteSingle(java.lang.String)
     * @see #quoteWith(java.lang.String, char)
     */
    public static String quoteSingleIfNeeded(String str) {return quoteIfNeeded(str, QUOTE);}

    /**
     * Quotes a string with the provided quote character, if required, with internal occurrences of the quoting
     * character doubled.
     *
     * @param str   The string.
     * @param quote The quoting character.
     * @return The quoted string.
     * @see #needsQuoting(java.lang.String)
     * @see #quoteWith(java.lang.String, char)
     */
    public static String quoteIfNeeded(String str, char quote) {
        // Only ' and " are accepted here, while quoteWith itself takes any character.
        if (quote != '\'' && quote != '"')
            throw new IllegalArgumentException("Invalid quoting character");
        return needsQuoting(str) ? quoteWith(str, quote) : str;
    }

    /**
     * Quotes a string with {@link #QUOTE} character, escaping any quote with two consecutive {@link #QUOTE} characters.
     *
     * @param str The string.
     * @return The quoted string.
     */
    public static String quoteSingle(String str) {return quoteWith(str, QUOTE);}

    /**
     * Quotes a string with the <i>quote</i> character, escaping any quote with two consecutive <i>quote</i> characters.
     *
     * @param str   The string.
     * @param quote The quoting character.
     * @return The quoted string.
     */
    public static String quoteWith(String str, char quote) {
        StringBuilder buf = new StringBuilder();
        buf.append(quote);
        // Each quote inside is doubled, so it's becomes 'it''s'.
        for (int i = 0, len = str.length(); i < len; i++) {
            char ch = str.charAt(i);
            if (ch == quote)
                buf.append(quote).append(quote);
            else
                buf.append(ch);
        }
        buf.append(quote);
        return buf.toString();
    }

    /**
     * Tests whether a string requires quoting. The string requires quoting if it is not already quoted and if it
     * contains one of the following characters:
     * <ul>
     * <li>{@code '}</li>
     * <li>{@code "}</li>
     * <li>{@code ;}</li>
     * <li>{@code =}</li>
     * </ul>
     *
     * @param str The string.
     * @return {@code true} if the string requires quoting.
     */
    public static boolean needsQuoting(String str) {
        // A string already wrapped in matching quotes is left alone even if its inside holds
        // quotes or separators. An empty string never needs quoting.
        if (isQuoted(str))
            return false;
        for (int i = 0, len = str.length(); i < len; i++)
            switch (str.charAt(i)) {
            case '\'':
            case '\"':
            case ';':
            case '=':
                return true;
            }
        return false;
    }

    /**
     * Tests if a string is quoted: it must be at least two characters long, start and end with the same quote
     * character.
     *
     * @param str The string.
     * @return {@code true} if the string is quoted.
     */
    public static boolean isQuoted(String str) {
        // Only the first and last characters are checked. "''" counts as quoted, a lone "'" does
        // not, and 'a'b' counts too.
        if (str.length() < 2)
            return false;
        char c1 = str.charAt(0);
        if (c1 != '\'' && c1 != '"')
            return false;
        return c1 == str.charAt(str.length() - 1);
    }


    /**
     * Unquotes a string that is quoted. Does nothing if the string is not quoted. Internal quoted characters must be
     * either doubled, or escaped with a backslash.
     *
     * @param str The string.
     * @return The unquoted value, or the original value if it is not quoted.
     * @see #isQuoted(java.lang.String)
     */
    public static String unquote(String str) {
        if (!isQuoted(str))
            return str;
        // The content can't be longer than the text between the quotes, so this size is an upper
        // bound.
        char[] obj = new char[str.length() - 2];
        int count = 0;
        int pos = 1;
        char quote = str.charAt(0);
        for (int last = str.length() - 1; pos < last; ) {
            char chr = str.charAt(pos++);
            // A backslash or the quote character makes the next character literal, so 'it''s' and
            // 'it\'s' both give it's.
            if (chr == '\\' || chr == quote)
                chr = str.charAt(pos++);
            obj[count++] = chr;
        }
        // count never exceeds obj.length, so this always trims to what was written. For 'it''s', 5
        // slots hold 4 characters.
        if (count <= obj.length)
            obj = Arrays.copyOf(obj, count);
        return String.valueOf(obj);
    }

}
