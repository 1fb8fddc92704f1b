package macromedia.jdbc.oracle.portal.impl.props;

import java.util.Arrays;

import macromedia.jdbc.oracle.portal.impl.util.StringSplitter;

/**
 * Defines static metadata for a connection property.
 */
public class ConfigProperty {
    static String footprint = "$Revision$";

    public static final int FLAG_REQUIRED = 1;
    public static final int FLAG_PROMPT = 2;
    public static final int FLAG_MULTILINE = 4;
    public static final int FLAG_HIDDEN = 8;
    public static final int FLAG_DEFAULT = 16;
    public static final int FLAG_READONLY = 32;
    public static final int FLAG_OPTIONAL = 64;

    private final String name;          // internal property name
    private final String tokens[];      // "text" tokens used for de-duping, etc.
    private final String label;         // user-visible property name
    private final ValueType type;       // STRING, etc (see ValueType class)
    private final Object value;         // preset value
    private final Object extraA;        // additional data depending on type
    private final Object extraB;        // additional data depending on type
    private final PropertyHook handler; // special behavior
    private final int flags;            // required, multi-line, default, etc

    /**
     * Constructor
     * This class will hold METADATA about a connection property.
     *
     * @param name  the internal name of the driver connection property
     * @param tokens  "text" tokens used for de-duping, etc
     * @param flags required, multi-line, default, etc.
     * @param propertyLabels  maps the property name to its label
     * @param type  data type: STRING, ENUM, etc.
     * @param value  preset value (or null)
     * @param extraA  additional data depending on field type
     * @param extraB  additional data depending on field type
     * @param hook  special behavior for the property
     */
    public ConfigProperty(String name, String tokens, int flags,
            ValueMapper propertyLabels,
            ValueType type, Object value,
            Object extraA, Object extraB,
            PropertyHook hook) {
        this.name = name;
        this.tokens = tokenize(tokens);
        // The mapper is given null as the fallback, so a name it does not know may leave the label
        // null.
        this.label = propertyLabels.mapValue(this.name, null);
        this.type = type;
        this.extraA = extraA;
        this.extraB = extraB;
        this.handler = hook;

        //----------------------------------------------------------------------
        // Initialize the preset value by type: secrets are held as char[],
        // strings as String.
        //----------------------------------------------------------------------
        if (value == null) {
            this.value = null;
        } else if (this.type == ValueType.SECRET || this.type == ValueType.STRING) {
            // A char[] is kept as the same array for SECRET and turned into a String for STRING.
            if (value instanceof char[]) {
                this.value = this.type == ValueType.SECRET
                        ? (char[]) value
                        : new String((char[]) value);
            } else {
                // Any other object goes through toString(), e.g. Integer 5 becomes "5" for STRING
                // or {'5'} for SECRET.
                this.value = this.type == ValueType.SECRET
                        ? value.toString().toCharArray()
                        : value.toString();
            }
        } else {
            // use provided typed value (even if char[] or other non-string)
            this.value = value;
        }

        // Secrets are never prompted and never multi-line.
        if (type == ValueType.SECRET) {
            // Applied after the caller's flags, so passing PROMPT or MULTILINE for a secret has no
            // effect, e.g. flags 7 (REQUIRED|PROMPT|MULTILINE) become 1.
            flags &= ~(FLAG_PROMPT | FLAG_MULTILINE);
        }
        this.flags = flags;
    }

    /**
     * Splits the text into tokens made of letters, digits, '.' and '_'.
     * Returns null when the text is empty or holds no token.
     * @param text
     */
    private static String[] tokenize(String text) {
        // Any character outside a-z, A-Z, 0-9, '.' and '_' ends a token, including non-ASCII
        // letters. For example, "user-name, db.host" gives ["user", "name", "db.host"]. The array
        // grows by one per token, which suits short text.
        String[] retv = null;
        if (!StringSplitter.isNullOrEmpty(text)) {
            StringBuilder sb = new StringBuilder();
            // The appended space acts as a terminator, so the last token is flushed by the else
            // branch inside the loop.
            text = text.trim() + ' ';
            int len = text.length();
            for (int ii = 0; ii < len; ii++) {
                char ch = text.charAt(ii);
                if ((ch >= 'a' && ch <= 'z')
                        || (ch >= 'A' && ch <= 'Z')
                        || (ch >= '0' && ch <= '9')
                        || (ch == '.' || ch == '_')) {
                    sb.append(ch);
                } else {
                    if (sb.length() > 0) {
                        if (retv == null) {
                            retv = new String[1];
                            retv[0] = sb.toString();
                        } else {
                            retv = Arrays.copyOf(retv, retv.length + 1);
                            retv[retv.length - 1] = sb.toString();
                        }
                        sb.setLength(0);
                    }
                }
            }
        }
        return retv;
    }

    public String getName() {
        return name;
    }

    /**
     * Matching ignores case. A null token, or a property with no tokens, gives false.
     */
    public boolean hasToken(String token) {
        if (token == null || this.tokens == null) {
            return false;
        }
        for (String s : this.tokens) {
            if (s.equalsIgnoreCase(token)) {
                return true;
            }
        }
        return false;
    }

    private static final String[] EMPTY_TOKENS = new String[0];

    /**
     * Never null: a property without tokens returns a shared empty array.
     */
    public String[] getTokens() {
        return (tokens == null) ? EMPTY_TOKENS : tokens;
    }

    public String getLabel() {
        return label;
    }

    public boolean isRequired() {
        return (flags & FLAG_REQUIRED) != 0;
    }

    public boolean isPrompt() {
        return (flags & FLAG_PROMPT) != 0;
    }

    public boolean isMultiline() {
        return (flags & FLAG_MULTILINE) != 0;
    }

    public boolean isHidden() {
        return (flags & FLAG_HIDDEN) != 0;
    }

    public boolean isDefault() {
        return (flags & FLAG_DEFAULT) != 0;
    }

    public boolean isReadOnly() {
        return (flags & FLAG_READONLY) != 0;
    }

    /**
     * Inverse of isOptional; true whenever FLAG_OPTIONAL is clear, regardless of FLAG_REQUIRED.
     */
    public boolean isNotOptional() {
        return (flags & FLAG_OPTIONAL) == 0;
    }

    public boolean isOptional() {
        return (flags & FLAG_OPTIONAL) != 0;
    }

    public ValueType getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    public PropertyHook getHandler() {
        return handler;
    }

    public Object getExtraA() {
        return extraA;
    }

    public Object getExtraB() {
        return extraB;
    }
}
