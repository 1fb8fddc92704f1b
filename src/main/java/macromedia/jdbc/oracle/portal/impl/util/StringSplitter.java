package macromedia.jdbc.oracle.portal.impl.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain string helpers: emptiness tests, splitting at one character, stripping leading characters.
 */
public class StringSplitter {

    private StringSplitter() {
    }

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNullOrEmptyChars(char[] chars) {
        return chars == null || chars.length == 0;
    }

    /**
     * The character count times; a count of zero or less gives the empty string.
     */
    public static String repeat(int count, char c) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++)
            sb.append(c);
        return sb.toString();
    }

    /**
     * Splits at every separator and keeps empty parts, so "a,,b," gives "a", "", "b", "" and
     * the empty string gives one empty part.
     */
    public static String[] split(String str, char separator) {
        List<String> parts = new ArrayList<>();
        int start = 0;
        for (int i = str.indexOf(separator); i >= 0; i = str.indexOf(separator, start)) {
            parts.add(str.substring(start, i));
            start = i + 1;
        }
        parts.add(str.substring(start));
        return parts.toArray(new String[0]);
    }

    /** The string without the leading run of the character. */
    public static String stripLeading(String str, char c) {
        int i = 0;
        while (i < str.length() && str.charAt(i) == c)
            i++;
        return str.substring(i);
    }

    /** The string without the leading run of any of the characters. */
    public static String stripLeadingAny(String str, String chars) {
        int i = 0;
        while (i < str.length() && chars.indexOf(str.charAt(i)) >= 0)
            i++;
        return str.substring(i);
    }
}
