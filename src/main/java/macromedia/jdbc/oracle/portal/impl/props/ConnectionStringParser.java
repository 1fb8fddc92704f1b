package macromedia.jdbc.oracle.portal.impl.props;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parses a connection string of options "key=value" separated by ';'. A value may be quoted with
 * ' or " and then holds ';' and '=' freely; a quote inside is doubled. Whitespace around keys and
 * unquoted values is dropped. With decoding, values also have the escapes written by
 * PortalProperties restored.
 */
public class ConnectionStringParser {

    private final String source;
    private final boolean decode;
    private final int start;
    private final int length;
    private String key;
    private String value;

    /**
     * @param source the connection string
     * @param decode whether values have PortalProperties escapes to restore
     */
    public ConnectionStringParser(String source, boolean decode) {
        this.source = source;
        this.decode = decode;
        int s = 0;
        int e = source.length();
        while (s < e && isFiller(source.charAt(s)))
            s++;
        while (e > s && isFiller(source.charAt(e - 1)))
            e--;
        this.start = s;
        this.length = e;
    }

    /**
     * The options of the string by their keys as written, in order; a later option replaces an
     * earlier one of the same key.
     */
    public static Map<String, String> parse(String source) throws ParseFailure {
        Map<String, String> options = new LinkedHashMap<>();
        if (source == null)
            return options;
        ConnectionStringParser parser = new ConnectionStringParser(source, false);
        for (int offset = parser.getStart(), len = parser.getLength(); offset < len; ) {
            offset += parser.parseAt(offset);
            options.put(parser.getKey(), parser.getValue());
        }
        return options;
    }

    /** The offset of the first option. */
    public int getStart() {
        return start;
    }

    /** The offset after the last option: trailing whitespace and ';' are not counted. */
    public int getLength() {
        return length;
    }

    /** The key of the option parsed last. */
    public String getKey() {
        return key;
    }

    /** The value of the option parsed last, unquoted. */
    public String getValue() {
        return value;
    }

    /**
     * Parses the option at the offset, skipping whitespace and ';' before it.
     *
     * @return the number of characters read, the ';' after the option included
     * @throws ParseFailure for an option without '=', an empty key or an unterminated quote
     */
    public int parseAt(int offset) throws ParseFailure {
        int i = offset;
        while (i < length && isFiller(source.charAt(i)))
            i++;
        int eq = source.indexOf('=', i);
        int semi = source.indexOf(';', i);
        if (eq < 0 || eq >= length || (semi >= 0 && semi < eq))
            throw new ParseFailure(i, "Missing '=' after option \"" + source.substring(i, semi < 0 || semi > length ? length : semi).trim() + '"');
        String k = source.substring(i, eq).trim();
        if (k.isEmpty())
            throw new ParseFailure(i, "Missing option name");
        i = eq + 1;
        while (i < length && Character.isWhitespace(source.charAt(i)))
            i++;
        String v;
        if (i < length && (source.charAt(i) == '\'' || source.charAt(i) == '"')) {
            char quote = source.charAt(i);
            StringBuilder sb = new StringBuilder();
            int q = i + 1;
            for (;;) {
                if (q >= length)
                    throw new ParseFailure(i, "Unterminated quoted value of option \"" + k + '"');
                char c = source.charAt(q++);
                if (c != quote)
                    sb.append(c);
                else if (q < length && source.charAt(q) == quote) {
                    sb.append(quote);
                    q++;
                } else
                    break;
            }
            v = sb.toString();
            i = q;
            while (i < length && source.charAt(i) != ';')
                i++;
        } else {
            int end = source.indexOf(';', i);
            if (end < 0 || end > length)
                end = length;
            v = source.substring(i, end).trim();
            i = end;
        }
        if (i < length)
            i++;
        key = k;
        value = decode ? PortalProperties.decodeEscapes(v) : v;
        return i - offset;
    }

    private static boolean isFiller(char c) {
        return c == ';' || Character.isWhitespace(c);
    }
}
