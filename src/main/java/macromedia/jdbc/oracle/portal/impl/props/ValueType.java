/*
 * Converts raw property values (text, boxed numbers, char arrays, JSON objects, URLs) into the
 * typed form each constant stands for, through the abstract convert method that each constant
 * implements. PropertyRegistry supplies per-key enum names and numeric or length bounds,
 * SecurityHelper wraps secrets and resolves class loader resources, and FactoryAPI builds JSON
 * holders from text that is not an object literal. Each PropertyException thrown here carries a
 * numeric code, and the key is among its arguments. Shared static helpers strip whitespace and
 * braces, parse sized numbers, decode backslash escapes and compare enum names loosely.
 */
package macromedia.jdbc.oracle.portal.impl.props;

import com.ddtek.portal.api.FactoryAPI;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import macromedia.jdbc.oracle.portal.impl.util.StringSplitter;
import macromedia.jdbc.oracle.util.TextUtil;

public enum ValueType {

    /**
     *
     */
    BOOLEAN {
        // Accepts text that TextUtil judges true or false, an Integer of exactly 1 or 0, or a
        // Boolean. Anything else, such as Integer 2 or a null value, fails with 9562, whose
        // arguments are the value and then the key.
        Object convert(FactoryAPI factory, PropertyRegistry registry, String key, Object value,SecurityHelper securityHelper)
                throws PropertyException {
            if (value instanceof CharSequence) {
                if (TextUtil.isTrueValue((CharSequence) value))
                    return Boolean.TRUE;
                if (TextUtil.isFalseValue((CharSequence) value))
                    return Boolean.FALSE;
            }

            if (value instanceof Integer) {
                if (((Integer) value) == 1)
                    return Boolean.TRUE;
                if (((Integer) value) == 0)
                    return Boolean.FALSE;
            }
            if (value instanceof Boolean)
                return (boolean) value;
            throw new PropertyException(9562, null, value, key);
        }
    },

    /**
     *
     */
    CHARACTER {
        Object convert(FactoryAPI factory, PropertyRegistry registry, String key, Object value,SecurityHelper securityHelper)
                throws PropertyException {
            Character c = null;
            if (value instanceof String) {
                c = CharParser.toCharacter((String) value);
            } else if (value instanceof Character) {
                c = (Character) value;
            }
            if (c != null && c != '\uffff') {
                return c;
            }
            throw new PropertyException(9551, null, value, key);
        }
    },

    /**
     *
     */
    DOUBLE {
        // Integer and Float are widened, a Double is returned unchanged, and text is parsed with
        // Double.parseDouble. A parse failure becomes the cause of the 9551 exception, while
        // another type such as Long fails with no cause.
        Object convert(FactoryAPI factory, PropertyRegistry registry, String key, Object value,SecurityHelper securityHelper)
                throws PropertyException {
            NumberFormatException exc = null;

            try {
                if (value instanceof Integer) {
                    return ((Integer) value).doubleValue();
                } else if (value instanceof Float) {
                    return ((Float) value).doubleValue();
                } else if (value instanceof Double) {
                    return (Double) value;
                } else if (value instanceof CharSequence) {
                    return Double.parseDouble(value.toString());
                }
            } catch (NumberFormatException exc1) {
                exc = exc1;
            }
            throw new PropertyException(9551, exc, value, key);
        }
    },

    /**
     *
     */
    ENUM {
        // A Short is returned as an index that has already been resolved, with no range check. Any
        // other value is first matched by name and then by digits.
        Object convert(FactoryAPI factory, PropertyRegistry registry, String key, Object value,SecurityHelper securityHelper)
                throws PropertyException {
            if (value instanceof Short) {
                return ((Short) value).shortValue();
            }
            String[] possibleValues = registry.getEnumNames(key);
            // Returns the position of the first registered name that matches after normalization,
            // so when two names normalize alike, the lower index wins.
            for (short i = 0; i < possibleValues.length; i++) {
                if (equalsNormalized(possibleValues[i], value)) {
                    return i;
                }
            }

            // Digits are tried only when no name matches. With three names, "2" returns 2, while
            // "3" and "-1" fail, as does an index whose name slot is null.
            if (value instanceof String) {
                short index = parseShortDigits((String) value);
                if (index >= 0 && index < possibleValues.length && possibleValues[index] != null) {
                    return index;
                }
            }
            throw new PropertyException(9551, null, value, key);
        }
    },

    /**
     *
     */
    INTEGER {
        Object convert(FactoryAPI factory, PropertyRegistry registry, String key, Object value,SecurityHelper securityHelper)
                throws PropertyException {
            // The bounds are read before conversion because both the range check and the failure's
            // arguments use them, as min at index 0 and max at index 1.
            long[] minMaxValues = registry.getRange(key);
            NumberFormatException exc = null;
            try {
                Integer val = null;
                if (value instanceof Integer) {
                    val = (Integer) value;
                } else if (value instanceof CharSequence) {
                    // Parsed sizes beyond int range, e.g. "4G", are rejected rather than truncated.
                    long parsed = parseSize((CharSequence) value);
                    if (parsed != (int) parsed)
                        throw new NumberFormatException();
                    val = (int) parsed;
                }
                // A value of another type, such as Long, leaves val null and falls through to
                // 9560, whose arguments are the value, the key, the minimum and the maximum.
                if (val != null && val >= minMaxValues[0] && val <= minMaxValues[1])
                    return val;
            } catch (NumberFormatException exc1) {
                exc = exc1;
            }
            throw new PropertyException(9560, exc, value, key,
                    minMaxValues[0], minMaxValues[1]);
        }
    },

    /**
     *
     */
    JSON {
        // A JSONObject passes through. Text starting with '{' is parsed as an object, other
        // non-empty text goes to the factory, and empty text yields null.
        Object convert(FactoryAPI factory, PropertyRegistry registry, String key, Object value,SecurityHelper securityHelper)
                throws PropertyException {
            if (value instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) value;
                // The object is rebuilt from every non-empty key, which drops the empty key and
                // leaves the input object unchanged.
                if (jsonObject.has("")) {
                    JSONObject newObject = new JSONObject();
                    for (String attrKey : jsonObject.keySet()) {
                        if (!attrKey.isEmpty()) {
                            newObject.put(attrKey, jsonObject.get(attrKey));
                        }
                    }
                    value = newObject;
                }
                return value;
            }
            if (value instanceof CharSequence) {
                String string = value.toString();
                if (string.length() == 0) {
                    return null;
                }
                // Only a '{' at the very first position selects JSONObject parsing, so text with
                // leading whitespace is handed to the factory.
                if (string.charAt(0) == '{') {
                    try {
                        return new JSONObject(string);
                    } catch (JSONException exc) {
                        throw new PropertyException(9503, exc, key);
                    }
                }
                try {
                    return factory.newJsonHolder(string);
                } catch (IOException exc) {

                    throw new PropertyException(9503, exc, key);
                }
            }
            // Types other than JSONObject and CharSequence fail with no cause, and the key is
            // their only argument.
            throw new PropertyException(9503, null, key);
        }
    },

    /**
     *
     */
    LONG {
        // Takes a Long, a widened Integer, or text read by parseSize, so "2M" becomes 2097152. The
        // result must fall inside the registry range, or the call fails with 9563 carrying the
        // value, the key and both bounds.
        Object convert(FactoryAPI factory, PropertyRegistry registry, String key, Object value,SecurityHelper securityHelper)
                throws PropertyException {
            long[] minMaxValues = registry.getRange(key);
            NumberFormatException exc = null;
            try {
                Long val = null;
                if (value instanceof Long) {
                    val = (Long) value;
                } else if (value instanceof Integer) {
                    val = ((Integer) value).longValue();
                } else if (value instanceof CharSequence) {
                    val = parseSize((CharSequence) value);
                }
                if (val != null && val >= minMaxValues[0] && val <= minMaxValues[1])
                    return val;
            } catch (NumberFormatException exc1) {
                exc = exc1;
            }
            throw new PropertyException(9563, exc, value, key,
                    minMaxValues[0], minMaxValues[1]);
        }
    },

    /**
     *
     */
    MAP {
        // Parses "name=value" pairs separated by ';' into a HashMap. The first pair's name starts
        // as "", so "abc" yields {""="abc"}.
        Object convert(FactoryAPI factory, PropertyRegistry registry, String key, Object value,SecurityHelper securityHelper)
                throws PropertyException {
            String s = (String) value;
            Map<String, String> result = new HashMap<String, String>();
            StringBuilder buf = new StringBuilder();
            String name = "";
            int i = 0;
            int to = s.length() - 1;
            // Outer parentheses are removed only when the text is longer than three characters.
            // "(a=1)" yields {a=1}, while "()" is parsed literally.
            if (to > 2 && s.charAt(0) == '(' && s.charAt(to) == ')') {
                i = 1;
                to = to - 1;
            }
            for (; i <= to; i++) {
                char ch = s.charAt(i);
                switch (ch) {
                    // After a ';' the name is null until the next '=', so text after the last ';'
                    // that has no '=' is not stored.
                    case ';':
                        result.put(name, buf.toString());
                        buf.setLength(0);
                        name = null;
                        break;
                    case '=':
                        name = buf.toString();
                        buf.setLength(0);
                        break;
                    case '\\':
                        // appendEscape receives the text from the backslash to the end of the
                        // parsed range and returns how many characters beyond the backslash it
                        // consumed. The loop adds that count to i, so "\;" appends ';' rather than
                        // ending the pair.
                        i += appendEscape(buf, s.substring(i, to + 1), key);
                        break;
                    default:
                        buf.append(ch);
                        break;
                }
            }
            if (name != null) { // otherwise, syntax error in value
                result.put(name, buf.toString());
            }
            return result;
        }
    },

    /**
     *
     */
    SECRET {
        // Strips whitespace and one brace pair, then hands the characters to
        // securityHelper.wrapSecret. For a char[] with nothing to strip, the caller's own array is
        // what gets wrapped.
        Object convert(FactoryAPI factory, PropertyRegistry registry, String key, Object value,SecurityHelper securityHelper) {
            if (value instanceof char[]) {
                char[] v = stripWrapping((char[]) value);
                return securityHelper.wrapSecret(v);
            }
            if (value instanceof CharSequence) {
                char[] v = stripWrapping((CharSequence) value);
                return securityHelper.wrapSecret(v);
            }
            char[] v = stripWrapping(value.toString());
            return securityHelper.wrapSecret(v);
        }
    },

    /**
     *
     */
    STRING {
        Object convert(FactoryAPI factory, PropertyRegistry registry, String key, Object value,SecurityHelper securityHelper)
                throws PropertyException {
            // Here the registry range bounds the string length after stripping. " {abc} " becomes
            // "abc", which is checked as length 3.
            long[] minMaxValues = registry.getRange(key);
            String val;
            if (value instanceof char[]) {
                val = new String(stripWrapping((char[]) value));
            } else if (value instanceof CharSequence) {
                val = new String(stripWrapping((CharSequence) value));
            } else {
                val = new String(stripWrapping(value.toString()));
            }
            if (val.length() >= minMaxValues[0] && val.length() <= minMaxValues[1]) {
                return val;
            }
            // The failure's arguments are the key and both bounds, not the value.
            throw new PropertyException(9559, null, key, minMaxValues[0],
                    minMaxValues[1]);
        }
    },

    /**
     *
     */
    URI {
        // Tries, in order: a URI as is, a URL converted, a "res:" class loader resource, an
        // existing file, and finally the raw text parsed as a URI.
        Object convert(FactoryAPI factory, PropertyRegistry registry, String key, Object value,SecurityHelper securityHelper)
                throws PropertyException {
            if (value instanceof URI) {
                return value;
            }

            try {
                if (value instanceof URL) {
                    return ((URL) value).toURI();
                }

                String uriString = value.toString();
                // "res:\conf\a.json" becomes resource name "conf/a.json" and URI res:/conf/a.json
                // when the resolver finds it. Otherwise control falls to the generic URI parse of
                // the original text.
                if (uriString.startsWith("res:")) {
                    // support class loader resource path
                    String resourceName =
                            StringSplitter.stripLeading(uriString.substring(4).replace('\\', '/'), '/');
                    if (securityHelper.getResourceResolver().getResourceURL(null, resourceName) != null) {
                        return new URI("res", null, '/' + resourceName, null);
                    }
                } else {
                    // The "file:" prefix is removed only for the existence check, and the final
                    // fallback still parses the unmodified value.
                    if (uriString.startsWith("file:")) {
                        uriString = uriString.substring(5);
                    }
                    // support Windows-native, URI-aware path
                    File f = new File(uriString);
                    // A path such as "/C:/data/x" that does not exist as written is retried with
                    // all leading slashes and backslashes removed, giving "C:/data/x".
                    if (!f.exists() && uriString.matches("^[/\\\\]+[A-Za-z]:[/\\\\].*")) {
                        // This seems to be a URI drive path
                        f = new File(StringSplitter.stripLeadingAny(uriString, "/\\"));
                    }
                    if (f.exists()) {
                        return f.toURI();
                    }
                }
                // Text that is not valid URI syntax, such as "a b" with a space, fails with 9551
                // and keeps the URISyntaxException as its cause.
                return new URI(value.toString());
            } catch (URISyntaxException exc) {
                throw new PropertyException(9551, exc, value, key);
            }
        }

    };

    /**
     * The key both selects the registry's names or bounds and identifies the property in any
     * PropertyException.
     */
    abstract Object convert(FactoryAPI factory, PropertyRegistry registry, String key, Object value,SecurityHelper securityHelper)
            throws PropertyException;

    ///////////////////////////////////////////////////////////////////////////
    /// utilities
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Removes surrounding whitespace and "{" "}" (as used in a registry) from
     * string.
     */
    static char[] stripWrapping(char[] s) {
        // i and j close in on the kept range [i, j). For example, "  {x} " keeps only "x", and
        // "{{x}}" loses only its outer pair.
        int i = 0;
        int j = s.length;

        // special case - short-circuit
        if (j == 0) {
            return s;
        }
        while (i < j && Character.isWhitespace(s[i])) {
            i++;
        }
        while (i < j && Character.isWhitespace(s[j - 1])) {
            j--;
        }
        // Requiring at least two characters keeps a lone "{" intact, and only one brace pair is
        // ever removed.
        if (j - i > 1 && s[i] == '{' && s[j - 1] == '}') {
            i++;
            j--;
        }
        // When nothing was trimmed, the same array comes back, so callers may receive their own
        // array rather than a copy.
        if (i == 0 && j == s.length) {
            // short-circuit - return same instance if nothing has changed
            return s;
        }
        char[] t = new char[j - i];
        System.arraycopy(s, i, t, 0, t.length);
        return t;
    }

    /**
     * Removes surrounding whitespace and "{" "}" (as used in a registry) from
     * string.
     */
    static char[] stripWrapping(CharSequence s) {
        // Same trimming as the char[] overload, but it always builds a new array, even when
        // nothing is removed.
        int i = 0;
        int j = s.length();
        while (i < j && Character.isWhitespace(s.charAt(i))) {
            i++;
        }
        while (i < j && Character.isWhitespace(s.charAt(j - 1))) {
            j--;
        }
        if (j - i > 1 && s.charAt(i) == '{' && s.charAt(j - 1) == '}') {
            i++;
            j--;
        }
        char[] t = new char[j - i];
        for (int k = 0; k < t.length; k++) {
            t[k] = s.charAt(k + i);
        }
        return t;
    }

    /**
     * Returns the number that the string {@code str} represents. The string can have
     * suffixes to indicate scaling such as {@code k} (*1024), {@code M} (*1024*1024), or
     * {@code G}.
     */
    static long parseSize(CharSequence str) {
        // " 0x10k " is trimmed to "0x10k", read as hex "10" with a 1024 multiplier, and returns 16
        // * 1024 = 16384.
        int i = 0;
        int j = str.length();
        /* Start with left side of input string */
        while (i < j && Character.isWhitespace(str.charAt(i))) {
            i += 1;
        }
        /* Continue with right side of input string */
        while (i < j && Character.isWhitespace(str.charAt(j - 1))) {
            j -= 1;
        }

        /* Read  "0x"   at beginning of hex strings */
        int base = 10;
        // Only a lowercase 'x' marks hex, so "0X10" stays base 10 and Long.parseLong rejects it.
        if ((i + 1 < j) && str.charAt(i) == '0' && str.charAt(i + 1) == 'x') {
            base = 16;
            i += 2;
        }

        long multiplier = 1;
        if (i < j) {
            // Only the last character is checked for a suffix, so "5kk" keeps a "5k" body that
            // Long.parseLong rejects.
            switch (str.charAt(j - 1)) {
                case 'k', 'K' -> {
                    multiplier = 1024;
                    j -= 1;
                }
                case 'M', 'm' -> {
                    multiplier = 1024 * 1024;
                    j -= 1;
                }
                case 'g', 'G' -> {
                    multiplier = 1024 * 1024 * 1024;
                    j -= 1;
                }
            }
        }

        // For example, "-5" parses, while "-5k" and "0x-5" throw.
        if (!(base == 10 && multiplier <= 1)
                && i < j && (str.charAt(i) == '-' || str.charAt(i) == '+'))
            // A '-' or '+' is only allowed in plain decimal numbers without suffix
            throw new NumberFormatException();

        // An empty body, as in "k", "0x" or blank text, makes Long.parseLong throw
        // NumberFormatException, which the callers turn into a PropertyException.
        return Long.parseLong(str.subSequence(i, j).toString(), base) * multiplier;
    }

    /**
     * Returns -1 for null, for any non-digit, or once the value passes 32767, and returns 0 for an
     * empty string. Character.isDigit and Character.digit also accept non-ASCII decimal digits.
     */
    private static short parseShortDigits(String s) {
        if (s == null) {
            return -1;
        }
        int index = 0;
        for (int i = 0; i < s.length(); i++) {
            int code = s.codePointAt(i);
            if (!Character.isDigit(code)) {
                return -1;
            }
            index = index * 10 + Character.digit(code, 10);
            if (index > Short.MAX_VALUE) {
                return -1;
            }
        }
        return (short) index;
    }

    private static int appendEscape(StringBuilder buf, String rest, String key) throws PropertyException {
        // The letters n, r, t, f and b become control characters. Quotes, ';', '=', parentheses
        // and backslash stand for themselves.
        if (rest.length() > 1 && "'\"bfnrt;=()\\".indexOf(rest.charAt(1)) > -1) {
            char unescapedCh = rest.charAt(1);
            switch (rest.charAt(1)) {
                case 'n' -> unescapedCh = '\n';
                case 'r' -> unescapedCh = '\r';
                case 't' -> unescapedCh = '\t';
                case 'f' -> unescapedCh = '\f';
                case 'b' -> unescapedCh = '\b';
            }
            buf.append(unescapedCh);
            return 1;
        } else if (rest.substring(1).matches("^u[0-9a-fA-F]{4}.*")) {
            char unescapedCh = (char) Integer.parseInt(rest.substring(2, 6), 16);
            buf.append(unescapedCh);
            return 5;
        } else {
            throw new PropertyException(9503, null, key);
        }
    }

    /**
     * Compares while ignoring case and every character outside ASCII letters and digits, so
     * "Read_Only" and "read-only" both normalize to "readonly".
     */
    private static boolean equalsNormalized(String s, Object o) {
        if (s == null || o == null) {
            return false;
        }

        String t = o.toString();
        // The buffers are sized to the longer raw length, which bounds both normalized lengths, so
        // both have the same size for Arrays.equals.
        char[] s2 = new char[Math.max(s.length(), t.length())];
        char[] t2 = new char[s2.length];
        normalizeInto(s, s2);
        normalizeInto(t, t2);
        return Arrays.equals(s2, t2);
    }

    /**
     * Keeps ASCII digits and lowercase letters, lowercases A to Z, drops everything else, then
     * pads the rest of buf with spaces.
     */
    private static void normalizeInto(String s, char[] buf) {
        int k = 0;
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch >= '0' && ch <= '9' || ch >= 'a' && ch <= 'z') {
                buf[k++] = ch;
            } else if (ch >= 'A' && ch <= 'Z') {
                buf[k++] = (char) (ch - 'A' + 'a');
            }
        }
        while (k < buf.length) {
            buf[k++] = ' ';
        }
    }

}
