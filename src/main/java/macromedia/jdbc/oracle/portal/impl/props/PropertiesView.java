package macromedia.jdbc.oracle.portal.impl.props;

import java.net.URI;
import java.util.Properties;

import org.json.JSONObject;

/**
 * A Properties object that reads the values of PortalProperties as strings: enumeration values by
 * name, secrets decrypted, and other values by their string form.
 */
class PropertiesView extends Properties {

    private static final long serialVersionUID = 1L;

    private final transient PortalProperties properties;

    PropertiesView(PortalProperties properties) {
        this.properties = properties;
    }

    @Override
    public String getProperty(String key) {
        Object value = properties.getObject(key);
        if (value == null)
            return null;
        if (value instanceof char[])
            return new String(properties.getSecret(key));
        if (value instanceof String || value instanceof Short || value instanceof JSONObject || value instanceof URI)
            return properties.getString(key);
        return value.toString();
    }

    @Override
    public String getProperty(String key, String defaultValue) {
        String value = getProperty(key);
        return value == null ? defaultValue : value;
    }
}
