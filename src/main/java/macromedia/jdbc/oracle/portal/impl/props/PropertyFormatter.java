package macromedia.jdbc.oracle.portal.impl.props;

/**
 * Utility class for property formatting
 */
public class PropertyFormatter {

    private PropertyFormatter() {
    }

    /**
     * Append a property consisting of name=value to an instance of {@link StringBuilder}
     * @param builder builder object
     * @param name property name
     * @param value property value
     */
    public static void appendProperty(StringBuilder builder, String name, Object value) {
        if (value == null) {
            return; // ignore null values
        }
        String v = value.toString();
        builder.append(name);
        builder.append('=');
        boolean containsSingleQuotation = v.indexOf('\'') != -1;
        boolean containsQuotation = v.indexOf('"') != -1;
        // Values holding quotes, '=' or ';' are quoted; double quotes are preferred, then single
        // quotes.
        if (containsSingleQuotation || containsQuotation || v.indexOf('=') != -1 || v.indexOf(';') != -1) {
            if (!containsQuotation) {
                builder.append('"');
                builder.append(v);
                builder.append('"');
            } else if (!containsSingleQuotation) {
                builder.append('\'');
                builder.append(v);
                builder.append('\'');
            } else {
                // When both quote kinds appear, single quotes are doubled inside a single-quoted
                // value.
                builder.append('\'');
                for (int i = 0, size = v.length(); i < size; i++) {
                    char ch = v.charAt(i);
                    if (ch == '\'') {
                        builder.append("''");
                    } else {
                        builder.append(ch);
                    }
                }
                builder.append('\'');
            }
        } else {
            builder.append(v);
        }
        // Each entry ends with ';', including the last one.
        builder.append(';');
    }
}
