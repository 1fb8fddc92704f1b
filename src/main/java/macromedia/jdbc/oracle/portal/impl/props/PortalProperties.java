package macromedia.jdbc.oracle.portal.impl.props;

import com.ddtek.portal.api.FactoryAPI;
import com.ddtek.portal.api.IssueAPI;
import com.ddtek.portal.api.MetadataAPI;
import com.ddtek.portal.api.PropertiesAPI;

import java.net.URI;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;
import macromedia.jdbc.oracle.portal.impl.util.DigestUtil;
import macromedia.jdbc.oracle.portal.impl.util.StringSplitter;

/**
 * A collection of values for configuration properties defined by the portal. Call
 * finishLoading() once all values have been set.
 */
public class PortalProperties implements PropertiesAPI {

    /** The factory used for exceptions and generator settings. */
    private final FactoryAPI factory;

    /** The set of property definitions. */
    private final PropertyRegistry registry;

    /** Whether we have loaded all values. */
    private boolean loaded;

    /** The string containing the values of required properties. */
    private String pluginValues;

    /** The string containing the values of prompt properties. */
    private String configValues;

    /** The string containing the values of multi-line properties. */
    private String combinedValues;

    /** True if any value has been changed. */
    private boolean modified;

    /** The locked flag. */
    private boolean locked;

    /** A codec to obfuscate our secrets. */
    private final SecurityHelper codec;

    /** The mapping of values. */
    private final Map<String, Object> values;

    /**
     * Allocates a new set of PortalProperties.
     * 
     * @param factory the factory to use for message data
     * @param registry a set of property definitions
     */
    public PortalProperties(FactoryAPI factory, PropertyRegistry registry) {
        this.factory = factory;
        this.values = new TreeMap<String, Object>();
        this.registry = registry;
        this.codec = new SecurityHelper(factory);
        this.loaded = false;
        this.modified = false;
        this.locked = false;
    }

    /**
     * Allocates a new set of PortalProperties sharing the values of an existing one.
     * 
     * @param other the PortalProperties to be copied
     */
    protected PortalProperties(PortalProperties other) {
        this.factory = other.factory;
        // The copy shares the same value map, so value changes through either object show in both;
        // the flags and the built value strings are copied as they stand.
        this.values = other.values;
        this.registry = other.registry;
        this.codec = other.codec;
        this.loaded = other.loaded;
        this.pluginValues = other.pluginValues;
        this.configValues = other.configValues;
        this.combinedValues = other.combinedValues;
        this.modified = other.modified;
        this.locked = other.locked;
    }

    /** @return the factory */
    public FactoryAPI getFactory() {
        return factory;
    }

    /** @return true if any value has been changed */
    public boolean isModified() {
        return modified;
    }

    /** @param modified the new modified flag */
    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /** @return the locked flag */
    public boolean isLocked() {
        return this.locked;
    }

    /** @param locked the new locked flag */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** A Properties view backed by these values. */
    private final PropertiesView propertiesView = new PropertiesView(this);

    /** @return all known values as a legacy Properties object. */
    public Properties getProperties() {
        return propertiesView;
    }

    /** @return the live map of values keyed by upper-case name */
    Map<String, Object> getValueMap() {
        return values;
    }

    /** The virtual database connected to. */
    private String databaseName = "";

    /** @param databaseName the database name to use */
    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    /** @return the database name, or the DatabaseName property if none was set */
    public String getDatabaseName() {
        return (StringSplitter.isNullOrEmpty(databaseName) ? getString("DatabaseName")
                : databaseName);
    }

    /**
     * Gets a value of any type.
     * 
     * @param name the property name
     * @return the value, or null if missing
     */
    public Object getObject(String name) {
        return this.values.get(name.toUpperCase());
    }

    /**
     * Gets a boolean value.
     * 
     * @param name the property name
     * @return true for true value
     */
    public boolean isTrue(String name) {
        Boolean value = getBooleanObject(name);
        return (value != null && value);
    }

    /**
     * Gets a boolean value.
     * 
     * @param name the property name
     * @return true for defined and false value
     */
    public boolean isFalse(String name) {
        Boolean value = getBooleanObject(name);
        return (value != null && !value);
    }

    /**
     * Checks whether a value exists or has been left undefined.
     * 
     * @param name the property name
     * @return true for a missing or null value
     */
    public boolean isNull(String name) {
        return this.values.get(name.toUpperCase()) == null;
    }

    /**
     * Checks empty value.
     * 
     * @param name the property name
     * @return true for empty value
     */
    public boolean isEmpty2(String name) {
        Object value = this.values.get(name.toUpperCase());
        if (value == null) {
            return true;
        }
        if (value instanceof String) {
            return ((String) value).isEmpty();
        }
        if (value instanceof char[]) {
            return ((char[]) value).length == 0;
        }
        return false;
    }

    /**
     * Gets an enumeration value.
     * 
     * @param name the property name
     * @param code the expected enumeration constant
     * @return true for code match
     */
    public boolean isEnumValue(String name, int code) {
        Object value = this.values.get(name.toUpperCase());
        if (value == null) {
            return false;
        } else if (value instanceof Short) {
            return ((Short) value).intValue() == code;
        } else {
            throw factory.newException(null, 9556,
                    new Object[] { name, getType(value), "ENUM" });
        }
    }

    /**
     * Gets an enumeration value.
     * 
     * @param name the property name
     * @param constant the expected enumeration constant
     * @return true for code match
     */
    public boolean isEnumNamed(String name, String constant) {
        Object value = this.values.get(name.toUpperCase());
        if (value == null) {
            return false;
        } else if (value instanceof Short) {
            String[] constants = registry.getEnumNames(name);
            // The stored Short indexes the registry's name table; an index outside the table
            // throws ArrayIndexOutOfBoundsException.
            return constants[((Short) value).shortValue()]
                    .equalsIgnoreCase(constant);
        } else {
            throw factory.newException(null, 9556,
                    new Object[] { name, getType(value), "ENUM" });
        }
    }

    /**
     * Returns the boolean object for a given property name.
     * 
     * @param key the case insensitive name of the property
     * @return the value if set, else null
     */
    public Boolean getBooleanObject(String key) {
        Object value = this.values.get(key.toUpperCase());
        if (value == null) {
            return null;
        } else if (value instanceof Boolean) {
            return (Boolean) value;
        } else {
            throw factory.newException(null, 9556,
                    new Object[] { key, getType(value), "BOOLEAN" });
        }
    }

    /**
     * Gets a char object value.
     * 
     * @param name the property name
     * @return the value
     */
    public Character getCharacter(String name) {
        Object value = this.values.get(name.toUpperCase());
        if (value == null) {
            return null;
        } else if (value instanceof Character) {
            return (Character) value;
        } else {
            throw factory.newException(null, 9556,
                    new Object[] { name, getType(value), "CHARACTER" });
        }
    }

    /**
     * Gets a double object value.
     * 
     * @param name the property name
     * @return the value
     */
    public Double getDouble(String name) {
        Object value = this.values.get(name.toUpperCase());
        if (value == null) {
            // Missing numbers read as zero, unlike the object getters that return null, so callers
            // cannot tell an unset value from zero.
            return 0.0;
        } else if (value instanceof Double) {
            return (Double) value;
        } else {
            throw factory.newException(null, 9556,
                    new Object[] { name, getType(value), "DOUBLE" });
        }
    }

    /**
     * Gets an integer object value or enumeration constant.
     * 
     * @param name the property name
     * @return the value
     */
    public Integer getInteger(String name) {
        Object value = this.values.get(name.toUpperCase());
        if (value == null) {
            return 0;
        }
        if (value instanceof Integer) {
            return (Integer) value;
        }
        if (value instanceof Short) {
            return ((Short) value).intValue();
        }
        throw factory.newException(null, 9556,
                new Object[] { name, getType(value), "INTEGER or ENUM" });
    }

    /**
     * Gets a copy of a JSON object value without its empty key.
     * 
     * @param name the property name
     * @return the value
     */
    public JSONObject getJSON(String name) {
        Object value = this.values.get(name.toUpperCase());
        if (value == null) {
            return null;
        } else if (value instanceof JSONObject) {
            // The empty key holds the plain string form that getString returns, so it is left out
            // of the copy. The copy is shallow: nested objects are shared.
            JSONObject copy = new JSONObject();
            JSONObject obj = (JSONObject) value;
            Set<String> keySet = obj.keySet();
            for (String key : keySet) {
                if (!key.isEmpty()) {
                    copy.put(key, obj.get(key));
                }
            }
            return copy;
        } else {
            throw factory.newException(null, 9556,
                    new Object[] { name, getType(value), "JSON" });
        }
    }

    /**
     * Gets a long object value.
     * 
     * @param name the property name
     * @return the value
     */
    public Long getLong(String name) {
        Object value = this.values.get(name.toUpperCase());
        if (value == null) {
            return 0L;
        } else if (value instanceof Long) {
            return (Long) value;
        } else {
            throw factory.newException(null, 9556,
                    new Object[] { name, getType(value), "LONG" });
        }
    }

    /**
     * Gets a map value, parsing a string of name=value pairs separated by semicolons.
     * 
     * @param name the property name
     * @return the map, or null if missing or too short
     */
    public Map<String, String> getMap(String name) {
        Object value = this.values.get(name.toUpperCase());
        if (value == null) {
            return null;
        } else if (value instanceof Map) {
            return (Map<String, String>) value;
        } else if (value instanceof String) {
            String valueStr = (String) value;
            int length = valueStr.length();
            // Strings shorter than two chars give null; a matching pair of braces, parentheses or
            // single quotes is stripped, and a pair without '=' maps to "".
            if (length < 2) {
                return null;
            }
            char s = valueStr.charAt(0);
            char e = valueStr.charAt(length - 1);
            if ((s == '{' && e == '}') || (s == '(' && e == ')')
                    || (s == '\'' && e == '\'')) {
                valueStr = valueStr.substring(1, length - 1);
            }
            Map<String, String> map = new LinkedHashMap<String, String>();
            String[] pairs = valueStr.split(";");
            for (String pair : pairs) {
                int index = pair.indexOf((int) '=');
                if (index == -1) {
                    map.put(pair, "");
                } else {
                    map.put(pair.substring(0, index),
                            pair.substring(index + 1));
                }
            }
            return map;
        } else {
            throw factory.newException(null, 9556,
                    new Object[] { name, getType(value), "MAP" });
        }
    }

    /**
     * Gets a string parameter or STRING representation of an enumeration value.
     * 
     * @param name the parameter name
     * @return the value
     */
    public String getString(String name) {
        String key = name.toUpperCase();
        Object value = this.values.get(key);
        if (value instanceof String || value == null) {
            String s = (String) value;
            if (StringSplitter.isNullOrEmpty(s)
                    && "SERVERNAME".equals(key)) {
                value = this.values.get("HOSTNAME");
                if (value instanceof String) {
                    return (String) value;
                }
            }
            return s;
        } else if (value instanceof Short) {
            String[] constants = registry.getEnumNames(name);
            return constants[((Short) value).shortValue()];
        } else if (value instanceof JSONObject) {
            Object string = ((JSONObject) value).get("");
            return ((string instanceof String) ? (String) string : null);
        } else if (value instanceof URI) {
            return value.toString();
        } else {
            throw factory.newException(null, 9556,
                    new Object[] { name, getType(value), "STRING or ENUM" });
        }
    }

    /**
     * Gets a URI parameter value.
     * 
     * @param name the parameter name
     * @return the value
     */
    public URI getURI(String name) {
        Object value = this.values.get(name.toUpperCase());
        if (value == null) {
            return null;
        } else if (value instanceof URI) {
            return (URI) value;
        } else {
            throw factory.newException(null, 9556,
                    new Object[] { name, getType(value), "URI" });
        }
    }

    /**
     * Gets a secret parameter.
     * 
     * @param name the parameter name
     * @return the value or null
     */
    public char[] getSecret(String name) {
        Object value = this.values.get(name.toUpperCase());
        if (value == null) {
            return null;
        } else if (value instanceof char[]) {
            // Secrets are stored encrypted and decrypted on every read.
            return codec.decrypt((char[]) value);
        } else {
            throw factory.newException(null, 9556,
                    new Object[] { name, getType(value), "SECRET" });
        }
    }

    /**
     * Gets the name of the object type.
     * 
     * @param obj any supported object type
     * @return the type name, or the class name for other types
     */
    private static String getType(Object obj) {
        if (obj instanceof Boolean)
            return "BOOLEAN";
        if (obj instanceof Character)
            return "CHARACTER";
        if (obj instanceof Double)
            return "DOUBLE";
        if (obj instanceof Short)
            return "ENUM";
        if (obj instanceof Integer)
            return "INTEGER";
        if (obj instanceof JSONObject)
            return "JSON";
        if (obj instanceof Long)
            return "LONG";
        if (obj instanceof Map)
            return "MAP";
        if (obj instanceof char[])
            return "SECRET";
        if (obj instanceof String)
            return "STRING";
        if (obj instanceof URI)
            return "URI";
        return obj.getClass().toString();
    }

    /**
     * Add or update a property value. The property must have a known definition.
     * 
     * @param name the property name
     * @param value the new value (can be null to null or remove the value)
     * @throws PropertyException for failure to validate properly
     */
    public void setValue(String name, Object value)
            throws PropertyException {
        putValue(name, value, false, false);
    }

    /**
     * Add or update a property value from values obtained by parsing and which can
     * therefore require unescaping.
     * 
     * @param name the property name
     * @param value the new value (can be null to null or remove the value)
     * @throws PropertyException for failure to validate properly
     */
    public void setParsedValue(String name, Object value)
            throws PropertyException {
        putValue(name, value, false, true);
    }

    /**
     * Removed values from the property collection.
     * 
     * @param name the name of the property to be removed
     */
    public void removeValue(String name) {
        // Like the getters, this upper-cases the name, so a name in any case matches its key.
        this.values.remove(name.toUpperCase());
    }

    /**
     * Adds values from a source to the current property collection.
     * 
     * @param source a connection string to be parsed
     * @param state the issues found per property, or null to throw on errors
     * @throws PropertyException for a failed parse or validation of values
     */
    void parseConnectionString(String source, Map<String, IssueAPI> state)
            throws PropertyException {
        if (source == null || source.isEmpty()) {
            return;
        }

        ConnectionStringParser parser = new ConnectionStringParser(source,
                true);

        // Parse options into property name and value pairs.
        int length = 0;
        // Each parseAt call returns the number of chars it consumed, and the next option starts
        // right after it. A parse failure with a state map is stored under the empty key and stops
        // parsing, keeping the values set so far.
        for (int offset = parser.getStart(), len = parser.getLength(); offset < len; offset += length) {

            try {
                length = parser.parseAt(offset);
            } catch (ParseFailure pf) {
                if (state == null) {
                    throw factory.newException(pf, 9501,
                            new Object[] { pf.getDetail() });
                } else {
                    state.put("", new IssueRecord(pf));
                    return;
                }
            }

            // Check the name of the keyword.
            String key = parser.getKey().toUpperCase();
            ConfigProperty def = registry.getProperty(key);
            // An unknown keyword is recorded only once, so a later duplicate does not overwrite
            // its first issue.
            if (def == null && state != null
                    && state.get(key) == null) {
                state.put(key, new IssueRecord(parser, false));
            }

            // Check validity of its value.
            if (def != null) {
                String value = parser.getValue();
                // Empty values are skipped, so "Key=" neither clears nor changes an existing
                // value.
                if (value.length() != 0) {
                    try {
                        this.putValue(def.getName(), value, false, false);
                        if (state != null) {
                            state.put(key, new IssueRecord(parser,
                                    true));
                            // Issues are recorded under the keyword as written and under the
                            // definition's name, so they can be found by either.
                            if (!key
                                    .equalsIgnoreCase(def.getName())) {
                                state.put(def.getName(),
                                        new IssueRecord(parser,
                                                true));
                            }
                        }
                    } catch (PropertyException prop) {
                        if (state == null) {
                            throw prop;
                        }
                        state.put(key, new IssueRecord(parser,
                                prop));
                        if (!key
                                .equalsIgnoreCase(def.getName())) {
                            state.put(def.getName(), new IssueRecord(
                                    parser, prop));
                        }
                    }
                }
            }

        }
    }

    /**
     * Restores escape sequences within the given string to the characters they
     * represent. Each escape is the escape character followed by three letters of the
     * alphabet; the letter indexes d0, d1, d2 give the character d0 + d1 * n + d2 * n * n
     * where n is the alphabet length.
     * 
     * @param valueSequence an escaped value
     * @return the sequence with all escaped characters restored
     */
    public static String decodeEscapes(CharSequence valueSequence) {
        int index = indexOfEscape(valueSequence, 0);
        if (index == -1) {
            return valueSequence.toString();
        }
        StringBuilder buffer = new StringBuilder(valueSequence.length());
        int segment = 0;
        // Searching resumes at segment, after the previous escape, so letters decoded from one
        // escape are never rescanned as text.
        for (; index > -1; index = indexOfEscape(valueSequence, segment)) {
            buffer.append(valueSequence.subSequence(segment, index));
            buffer.append(decodeChar(valueSequence, index + 1));
            // Skip the escape character and its three letters.
            segment = index + 4;
        }
        buffer.append(valueSequence.subSequence(segment,
                valueSequence.length()));
        return buffer.toString();
    }

    /**
     * Finds the start of a sequence marking an escaped character.
     * 
     * @param valueSequence any sequence of chars
     * @param startIndex the starting index to search
     * @return the character index of the escape sequence start or -1 if none
     */
    private static int indexOfEscape(CharSequence valueSequence,
            int startIndex) {
        for (int i = startIndex, end = valueSequence.length(); i < end; i++) {
            char c = valueSequence.charAt(i);
            if (c == ESCAPE_CHAR) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds trusted values from configuration options to the current property collection.
     * 
     * @param name the trusted property name
     * @param value the new value to be used
     * @throws PropertyException for an invalid value
     */
    void setTrustedValue(String name, String value)
            throws PropertyException {
        putValue(name, value, true, false);
    }

    /**
     * Updates the map of current property values. This function validates values and
     * rejects changes that are forbidden once loading has finished.
     * 
     * @param name the property name to update
     * @param value a trusted configuration value or an ordinary object
     * @param trust whether to trust the value
     * @param parsed whether the value comes from parsing and needs unescaping
     * @throws PropertyException for invalid value
     */
    private void putValue(String name, Object value, boolean trust,
            boolean parsed)
            throws PropertyException {
        if (name == null) {
            return;
        }

        // Check for generator configuration values which have a distinct form.
        String key = name.toUpperCase();
        // Generator settings live in the codec, not in the value map, so they never appear in the
        // value strings or toString, and cannot be read back with getString.
        if (key.equals("RANDOMGENERATOR")) {
            if (isChangeForbidden(key, codec.getRandomGenerator(), value)) {
                throw factory.newException(null, 9557, new Object[] { key });
            }

            // An out-of-range enum index falls back to the last listed generator, and an empty
            // list falls back to "SecureRandom". Any other non-String value fails the cast below.
            if (value instanceof Short) {
                int index = ((Short) value).intValue();
                String[] generators = factory.getRandomGeneratorNames();
                if (generators == null || generators.length == 0) {
                    value = "SecureRandom";
                } else {
                    if (index < 0 || index >= generators.length) {
                        value = generators[generators.length - 1];
                    } else {
                        value = generators[index];
                    }
                }
            }
            codec.setRandomGenerator((String) value);
            return;

        } else if (key.equals("SECURERANDOMALGORITHM")) {
            if (isChangeForbidden(key, codec.getSecureRandomAlgorithm(),
                    value)) {
                throw factory.newException(null, 9557, new Object[] { key });
            }
            codec.setSecureRandomAlgorithm((String) value);
            return;
        }

        // Let enumeration hooks convert string values to their constant.
        if (value instanceof String) {
            ConfigProperty p = registry.getProperty(key);
            if (p != null && p.getType() == ValueType.ENUM) {
                PropertyHook hook = p.getHandler();
                if (hook != null) {
                    Short n = hook.resolveShort(factory, (String) value);
                    if (n != null) {
                        value = n;
                    }
                }
            }
        }

        // Ensure that it has a known type. Only trusted values can be unknown
        // properties, which are then treated as strings.
        ValueType vt = registry.getValueType(key);
        if (vt == null) {
            if (!trust) {
                throw factory.newException(null, 9502, new Object[] { key });
            }
            vt = ValueType.STRING;
        }

        // A null value removes nothing. It stores an explicit null only for secrets and for names
        // starting with '_'; for any other property the call does nothing and the previous value
        // stays.
        if (value == null) {
            if (vt == ValueType.SECRET) {
                if (isChangeForbidden(key, values.get(key), value)) {
                    throw factory.newException(null, 9557,
                            new Object[] { key });
                }
                values.put(key, null);
            } else if (key.charAt(0) == '_') {
                values.put(key, null);
            }
            return;
        }

        // For parsed or secret values, remove quoting and escaping characters.
        if (value instanceof CharSequence
                && (parsed || vt == ValueType.SECRET)) {
            String data = value.toString();
            char a = data.length() < 2 ? 0 : data.charAt(0);
            char c = data.length() < 2 ? 0 : data.charAt(data.length() - 1);
            if (a == '\'' && c == '\'') {
                data = data.substring(1, data.length() - 1).replace("''", "'");
            } else if (a == '"' && c == '"') {
                data = data.substring(1, data.length() - 1)
                        .replace("\"\"", "\"");
            }
            // Backslash handling keeps a doubled backslash as two backslashes and drops any single
            // backslash, so "a\b" becomes "ab" and "a\\b" stays "a\\b".
            if (parsed && data.indexOf('\\') > -1) {
                int index = 0;
                StringBuilder b = new StringBuilder();
                while (index < data.length()) {
                    char chr = data.charAt(index);
                    if (chr != '\\') {
                        b.append(chr);
                    } else if (index + 1 < data.length()
                            && data.charAt(index + 1) == '\\') {
                        b.append('\\');
                        b.append('\\');
                        index++;
                    }
                    index++;
                }
                data = b.toString();
            }
            value = data;
        }

        // Convert to storage type.
        value = vt.convert(factory, registry, key, value, codec);

        // Ensure that existing and new values do not invalidate the definition.
        if (isChangeForbidden(key, values.get(key), value)) {
            throw factory.newException(null, 9557, new Object[] { key });
        }

        values.put(key, value);

    }

    /**
     * Checks whether a proposed change is forbidden after loading has finished.
     * 
     * @param name the name of the property
     * @param prior the prior value
     * @param value the new value
     * @return true to reject the value
     */
    private boolean isChangeForbidden(String name, Object prior, Object value) {
        // Before finishLoading every change is allowed. Afterwards only prompt or required
        // properties are frozen, and setting one to an equal value is still allowed.
        if (!this.loaded) {
            return false;
        } else if (prior == null && value == null) {
            return false;
        } else {
            if (prior != null && value != null && prior.equals(value)) {
                return false;
            }
            ConfigProperty def = registry.getProperty(name);
            return def != null && (def.isPrompt() || def.isRequired());
        }
    }

    /**
     * Finishes loading values. Runs the hooks of all set properties and builds the
     * value strings. Does nothing if already loaded.
     */
    public void finishLoading() {
        if (this.loaded) {
            return;
        }

        // Run the hooks of all set properties in two passes.
        Set<String> nameSet = new HashSet<String>(this.values.keySet());
        for (String name : nameSet) {
            PropertyHook hook = registry
                    .getHook(name);
            if (hook != null) {
                ConfigProperty def = registry.getProperty(name);
                hook.prepare(factory, def, this);
            }
        }
        nameSet = new HashSet<String>(this.values.keySet());
        for (String name : nameSet) {
            PropertyHook hook = registry
                    .getHook(name);
            if (hook != null) {
                ConfigProperty def = registry.getProperty(name);
                hook.finish(factory, def, this);
            }
        }

        // The value strings are built from the values as the hooks left them, and loaded is set
        // only afterwards, so the freeze in isChangeForbidden does not apply to the hooks.
        buildValueStrings();
        this.loaded = true;
    }

    /** Builds the value strings for encoded connection strings. */
    private void buildValueStrings() {
        StringBuilder plugin = new StringBuilder();
        StringBuilder config = new StringBuilder();
        StringBuilder combined = new StringBuilder();
        // The TreeMap keeps keys sorted, so equal sets of values always build identical strings.
        for (String key : this.values.keySet()) {
            ConfigProperty def = registry.getProperty(key);
            // Null entries and unknown trusted properties are skipped, so explicitly cleared secrets
            // or '_' properties never reach the value strings.
            if (this.values.get(key) == null || def == null) {
                continue;
            }
            if (def.isPrompt()) {
                // When users may share configuration, USER is kept out of the config string, so
                // shared config strings stay the same for different users.
                if (!factory.allowUsersToShareConfig()
                        || !key.equals("USER")) {
                    if (config.length() > 0) {
                        config.append(';');
                    }
                    config.append(key);
                    config.append('=');
                    appendValue(config, def, this.values.get(key),
                            codec, ValueMode.HIDE);
                }
            }
            if (def.isRequired()) {
                if (plugin.length() > 0) {
                    plugin.append(';');
                }
                plugin.append(key);
                plugin.append('=');
                appendValue(plugin, def, this.values.get(key),
                        codec, ValueMode.HIDE);

            }
            if (def.isMultiline()) {
                if (combined.length() > 0) {
                    combined.append(';');
                }
                combined.append(key);
                combined.append('=');
                appendValue(combined, def, this.values.get(key),
                        codec, ValueMode.HIDE);

            }
        }
        this.pluginValues = plugin.toString();
        this.configValues = config.toString();
        // If no property is multi-line, the combined string is the config string itself, not an
        // empty one.
        if (combined.length() == 0) {
            this.combinedValues = this.configValues;
        } else {
            this.combinedValues = combined.toString();
        }
    }

    /** @return string with connection string with all encrypted secrets */
    public String getEncryptedSecrets() {
        StringBuilder secrets = new StringBuilder();
        for (String key : this.values.keySet()) {
            ConfigProperty def = registry.getProperty(key);
            if (def == null || def.getType() != ValueType.SECRET) {
                continue;
            }
            if (secrets.length() > 0) {
                secrets.append(';');
            }
            secrets.append(key);
            secrets.append('=');
            appendValue(secrets, def, this.values.get(key), codec,
                    ValueMode.ENCRYPT);
        }
        return secrets.toString();
    }

    /** @return a digest of all non-empty secret values */
    public String getSecretsHash() {
        StringBuilder connectionStr = new StringBuilder();

        // Secrets are decrypted and joined in sorted key order, skipping empty ones, so the hash
        // only changes when a non-empty secret changes.
        for (String key : this.values.keySet()) {
            ConfigProperty def = registry.getProperty(key);
            if (def == null || def.getType() != ValueType.SECRET) {
                continue;
            }
            char[] value = getSecret(key);
            if (StringSplitter.isNullOrEmptyChars(value)) {
                continue;
            }
            if (connectionStr.length() != 0) {
                connectionStr.append(';');
            }
            connectionStr.append(value);
        }
        String secretsHash;
        try {
            secretsHash = DigestUtil.digestToHex(connectionStr.toString());
        } catch (NoSuchAlgorithmException e) {
            throw factory.newException(e, 9922, null);
        }
        return secretsHash;
    }

    /**
     * Formats the value of a property definition in escaped form.
     * 
     * @param def a property definition containing the desired value
     * @return the escaped value
     */
    public static String toConnectionString(ConfigProperty def) {
        StringBuilder result = new StringBuilder();
        appendValue(result, def, def.getValue(), null, ValueMode.HIDE);
        return result.toString();
    }

    /**
     * Formats a list of symbolic names or quoted strings.
     * 
     * @param defs the list of properties referred to in a single string
     * @param metadata metadata to use if property value is missing
     * @return the concatenated values
     */
    public String formatNames(String[] defs, MetadataAPI metadata) {
        StringBuilder result = new StringBuilder();
        for (String def : defs) {
            appendResolved(result, def, metadata);
        }
        return result.toString();

    }

    /**
     * Formats a symbolic name or quoted string.
     * 
     * @param def the list of properties referred to in a single string
     * @param metadata metadata to use if property value is missing
     * @return the value
     */
    public String formatName(String def, MetadataAPI metadata) {
        StringBuilder result = new StringBuilder();
        appendResolved(result, def, metadata);
        return result.toString();
    }

    /**
     * Appends a quoted string without its quotes, or the value of the first of the
     * '|'-separated property names that has one.
     * 
     * @param result the buffer into which to append value
     * @param name the name or quoted string whose final value is to be appended
     * @param metadata metadata to use if property value is missing
     */
    private void appendResolved(StringBuilder result, String name,
            MetadataAPI metadata) {
        if (StringSplitter.isNullOrEmpty(name)) {
            return;
        } else if (name.matches("'.*'")) {
            result.append(name.substring(1, name.length() - 1));
            return;
        }
        String[] list = name.split("\\|");
        for (String item : list) {
            Object value = null;
            ConfigProperty def = registry.getProperty(item);
            if (def != null) {
                // An unknown name with a metadata value is appended with a null def; this works
                // for strings, but an enum Short value would fail in appendValue.
                value = this.values.get(def.getName().toUpperCase());
            }
            if (metadata != null && (def == null || value == null)) {
                value = metadata.getConnectionProperty(item);
            }
            if (value != null) {
                appendValue(result, def, value, codec, ValueMode.DECRYPT);
                break;
            }
        }
    }

    /**
     * Determines whether a character is a legal XML character.
     * 
     * @param chr any character
     * @return true if it is legal in an XML document
     */
    private static boolean isXmlChar(char chr) {
        return ((chr == 0x9) || (chr == 0xA) || (chr == 0xD)
                || (chr >= 0x20 && chr <= 0xD7FF) || (chr >= 0xE000
                && chr <= 0xFFFD));
    }

    /**
     * The purpose of appending a value.
     */
    enum ValueMode {
        /** Secrets are left out; other values are escaped. */
        HIDE,
        /** Secrets are written as stored; values are escaped. */
        ENCRYPT,
        /** Secrets are decrypted; values are written unescaped. */
        DECRYPT
    };

    /**
     * Appends the string representation of a property value according to the options.
     * 
     * @param result the buffer into which to append value
     * @param def the reference definition
     * @param value the value to format
     * @param codec the encoding helper if needed
     * @param mode how secrets and escaping are handled
     */
    private static void appendValue(StringBuilder result, ConfigProperty def,
            Object value, SecurityHelper codec, ValueMode mode) {
        if (value == null) {
            return;
        } else if (value instanceof Boolean) {
            // Booleans are encoded as '1' or '0', and characters as their decimal code, e.g. 'A'
            // becomes "65", not as the character itself.
            result.append(((boolean) value) ? '1' : '0');
            return;
        } else if (value instanceof Character) {
            result.append(Integer.toString((Character) value));
            return;
        } else if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            // Maps are written as "(k=v;k=v)"; getMap accepts the same parentheses, and since keys
            // and values are escaped, an embedded ';' or '=' cannot split a pair.
            result.append('(');
            boolean first = true;
            for (Map.Entry<?, ?> val : map.entrySet()) {
                if (first) {
                    first = false;
                } else {
                    result.append(';');
                }
                appendEscaped(result, (CharSequence) val.getKey());
                result.append('=');
                appendEscaped(result, (CharSequence) val.getValue());
            }
            result.append(')');
            return;
        } else if (value instanceof char[]) {
            // HIDE drops secrets completely (the key and '=' are still written by the caller);
            // ENCRYPT writes the stored encrypted form escaped; DECRYPT writes plain text
            // unescaped, so DECRYPT output must not be parsed back as a connection string.
            switch (mode) {
                case DECRYPT:
                    value = new SecretChars(codec.decrypt((char[]) value));
                    break;
                case ENCRYPT:
                    value = new SecretChars((char[]) value);
                    break;
                default:
                    return;
            }
        }
        if (value instanceof Short) {
            // Enumeration values are stored as Short indexes into the name table held by the
            // definition, so def must not be null here; appendResolved passes a null def when the
            // value comes from metadata.
            value = ((String[]) def.getExtraA())[((Short) value).shortValue()];
        }
        CharSequence string = (value instanceof CharSequence ? (CharSequence) value
                : value.toString());
        if (mode == ValueMode.DECRYPT) {
            result.append(string);
            return;
        }
        appendEscaped(result, string);
    }

    // Characters that are not legal XML characters or that have a meaning in
    // connection strings are escaped as the MIDDLE DOT followed by three letters
    // of the alphabet below, lowest digit first.
    /** The ordered list of characters to use. */
    private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmno"
            .toCharArray();
    /** The tag used to signal that next characters form an escape sequence. */
    private static final char ESCAPE_CHAR = (char) 0xB7;
    /** The basis for character values for translation purposes. */
    private static final char ALPHABET_BASE = ALPHABET[0];
    /** The number of letters in the alphabet, the base of the escape digits. */
    private static final int ALPHABET_LENGTH = ALPHABET.length;
    /** Mapping of letter minus base to its index in the alphabet. */
    private static final int[] ALPHABET_INDEX = new int[ALPHABET[ALPHABET_LENGTH
            - 1] - ALPHABET_BASE + 1];

    static {
        // ALPHABET_INDEX spans from 'A' to 'o', so the gap between 'Z' and 'a' holds zeros; only
        // letters in the alphabet map to a meaningful index.
        for (int i = 0; i < ALPHABET.length; ++i) {
            ALPHABET_INDEX[ALPHABET[i] - ALPHABET_BASE] = i;
        }
    }

    /**
     * Appends a string to a buffer changing invalid or ambiguous characters into escape
     * sequences.
     * 
     * @param result the buffer into which to append value
     * @param value the value to append
     */
    private static void appendEscaped(StringBuilder result,
            CharSequence value) {
        for (int i = 0, end = value.length(); i < end; i++) {
            char c = value.charAt(i);
            // Besides non-XML characters, the separators and quotes of the connection string
            // syntax and the escape char itself are escaped, so decodeEscapes can invert the
            // output and a parser never sees a bare ';' or '=' inside a value.
            if (isXmlChar(c) && c != ';' && c != '=' && c != '\''
                    && c != '"' && c != '(' && c != ')' && c != ESCAPE_CHAR) {
                result.append(c);
            } else {
                appendEscapedChar(result, c);
            }
        }
    }

    /**
     * Appends a character as the escape character followed by three alphabet letters,
     * the digits of the character value in base ALPHABET_LENGTH, lowest first.
     * 
     * @param result the buffer into which to append value
     * @param chr the character to append
     */
    private static void appendEscapedChar(StringBuilder result, char chr) {
        // Three base-41 digits, lowest first, cover values up to 41*41*41 - 1 = 68920, so every
        // char fits. Example: ';' (59) is 59 % 41 = 18 -> 'S', then 1 -> 'B', then 0 -> 'A',
        // written as the escape char followed by "SBA".
        result.append(ESCAPE_CHAR);
        char value = chr;
        result.append(ALPHABET[value % ALPHABET_LENGTH]);
        // Subtracting the remainder before dividing keeps the arithmetic exact; the cast back to
        // char is safe because the quotient only shrinks.
        value = (char) ((value - value % ALPHABET_LENGTH) / ALPHABET_LENGTH);
        result.append(ALPHABET[value % ALPHABET_LENGTH]);
        value = (char) ((value - value % ALPHABET_LENGTH) / ALPHABET_LENGTH);
        result.append(ALPHABET[value % ALPHABET_LENGTH]);
    }

    /**
     * Decodes a character from the three alphabet letters following its escape
     * character.
     * 
     * @param valueSequence the escaped sequence
     * @param charIndex the index of the first letter after the escape character
     * @return the decoded character
     */
    private static char decodeChar(CharSequence valueSequence, int charIndex) {
        // Inverse of appendEscapedChar: first letter is the lowest digit. With 41 letters, "BAA"
        // gives 1 + 0*41 + 0*1681 = 1, and "AbA" gives 0 + 27*41 + 0 = 1107. Letters outside the
        // alphabet range index past ALPHABET_INDEX or read a 0 entry.
        return (char) (ALPHABET_INDEX[valueSequence.charAt(charIndex++)
                - ALPHABET_BASE]
                + ALPHABET_INDEX[valueSequence.charAt(charIndex++)
                        - ALPHABET_BASE]
                * ALPHABET_LENGTH + ALPHABET_INDEX[valueSequence
                    .charAt(charIndex) - ALPHABET_BASE]
                * ALPHABET_LENGTH * ALPHABET_LENGTH);
    }

    /** @return the property definitions */
    public PropertyRegistry getDefinitions() {
        return this.registry;
    }

    /** @return the values of prompt properties */
    public String getConfigValues() {
        if (!this.loaded) {
            throw factory.newException(null, 9558, null);
        }
        return configValues;
    }

    /** @return the values of required properties */
    public String getPluginValues() {
        if (!this.loaded) {
            throw factory.newException(null, 9558, null);
        }
        return pluginValues;
    }

    /** @return the values of multi-line properties, or the config values if none */
    public String getCombinedValues() {
        if (!this.loaded) {
            throw factory.newException(null, 9558, null);
        }
        return combinedValues;
    }

    /** Clears the loaded state and marks the values as modified. */
    public void reset() {
        this.loaded = false;
        this.configValues = null;
        this.pluginValues = null;
        this.combinedValues = null;
        this.modified = true;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("{");
        for (Map.Entry<String, Object> val : this.values.entrySet()) {
            ConfigProperty def = this.registry.getProperty(val.getKey());
            if (b.length() > 1) {
                b.append(", ");
            }
            b.append(val.getKey()).append('=');
            // Secrets are masked so that toString can be logged without revealing them.
            if (def != null && def.getType() == ValueType.SECRET) {
                b.append("«SECRET»");
            } else {
                appendValue(b, def, val.getValue(), this.codec,
                        ValueMode.HIDE);
            }
        }
        b.append('}');
        return b.toString();
    }

}
