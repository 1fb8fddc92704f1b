package macromedia.jdbc.oracle.portal.impl.props;

import java.util.Map;
import java.util.TreeMap;

/**
 * The definitions of the configuration properties, looked up by name ignoring case.
 */
public class PropertyRegistry {

    private final Map<String, ConfigProperty> properties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public PropertyRegistry(ConfigProperty... definitions) {
        for (ConfigProperty def : definitions)
            properties.put(def.getName(), def);
    }

    /** The definition of the property, or null if there is none. */
    public ConfigProperty getProperty(String name) {
        return properties.get(name);
    }

    /** The type of the property, or null for an unknown property. */
    public ValueType getValueType(String name) {
        ConfigProperty def = getProperty(name);
        return def == null ? null : def.getType();
    }

    /** The hook of the property, or null if it has none or is unknown. */
    public PropertyHook getHook(String name) {
        ConfigProperty def = getProperty(name);
        return def == null ? null : def.getHandler();
    }

    /** The names of an ENUM property's values, indexed by the value's number: its extra data A. */
    public String[] getEnumNames(String name) {
        return (String[]) getProperty(name).getExtraA();
    }

    /**
     * The inclusive range of a number property, or of a string's length: the extra data A and B
     * as numbers, a missing bound being the widest one.
     */
    public long[] getRange(String name) {
        ConfigProperty def = getProperty(name);
        if (def == null)
            return new long[] {Long.MIN_VALUE, Long.MAX_VALUE};
        long min = (def.getExtraA() instanceof Number) ? ((Number) def.getExtraA()).longValue() : Long.MIN_VALUE;
        long max = (def.getExtraB() instanceof Number) ? ((Number) def.getExtraB()).longValue() : Long.MAX_VALUE;
        return new long[] {min, max};
    }
}
