package macromedia.jdbc.oracle.base;

import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * The connect properties of one connection. Names are case-insensitive (they are kept upper
 * case). BaseDriver fills the set from the URL first, then from the caller's Properties (which
 * only add names the URL did not give) and last from the driver's defaults (which only fill
 * gaps); validate then checks the values. User, password and new password are held as char
 * arrays so they can be wiped.
 */
public class BaseConnectionProperties {

    private static String footprint = "$Revision$";

    private static final String USER = "USER";
    private static final String PASSWORD = "PASSWORD";
    private static final String NEW_PASSWORD = "NEWPASSWORD";

    /** Upper-cased name to value: a String, a char[] for the secrets, or any object set by code. */
    private final Hashtable<String, Object> values = new Hashtable<String, Object>();

    public BaseConnectionProperties() {
    }

    private static String key(String name) {
        return name.trim().toUpperCase();
    }

    private static Object toStored(String name, Object value) {
        String k = key(name);
        if (value instanceof String && (USER.equals(k) || PASSWORD.equals(k) || NEW_PASSWORD.equals(k))) {
            return ((String) value).toCharArray();
        }
        return value;
    }

    private static String asString(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof char[]) {
            return new String((char[]) value);
        }
        return value.toString();
    }

    // ---------------------------------------------------------------------------------------
    // Values by name
    // ---------------------------------------------------------------------------------------

    /** The value of the named property as text, null when not set. */
    public String getValue(String name) {
        return asString(values.get(key(name)));
    }

    /** Sets the named property; a null value removes it. */
    public void setValue(String name, String value) {
        if (value == null) {
            values.remove(key(name));
        } else {
            values.put(key(name), toStored(name, value));
        }
    }

    public String getProperty(String name) {
        return getValue(name);
    }

    public String getProperty(String name, String defaultValue) {
        String v = getValue(name);
        return (v == null) ? defaultValue : v;
    }

    public void setProperty(String name, String value) {
        setValue(name, value);
    }

    public String getStringProperty(String name) {
        return getValue(name);
    }

    public String getPropertyValue(String name) {
        return getValue(name);
    }

    public void setPropertyValue(String name, String value) {
        setValue(name, value);
    }

    /** The value as it was stored, e.g. a credential object handed over in the Properties. */
    public Object getObjectProperty(String name) {
        return values.get(key(name));
    }

    /** The names of the properties that are set, upper case. */
    public Enumeration propertyNames() {
        return values.keys();
    }

    public void remove(String name) {
        values.remove(key(name));
    }

    // ---------------------------------------------------------------------------------------
    // Filling
    // ---------------------------------------------------------------------------------------

    /**
     * Adds the caller's properties. A name already set (from the URL) keeps its value; values
     * that are not strings (e.g. credential objects) are kept as they are.
     */
    public void addAll(Properties props) {
        for (Enumeration e = props.propertyNames(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            if (!values.containsKey(key(name))) {
                Object value = props.getProperty(name);
                if (value == null) {
                    value = props.get(name);
                }
                if (value != null) {
                    values.put(key(name), toStored(name, value));
                }
            }
        }
    }

    /** Adds the driver's default of every property that is not set. */
    public void addDriverPropertyInfos(BaseDriverPropertyInfos infos) {
        int n = infos.size();
        for (int i = 0; i < n; i++) {
            DriverPropertyInfo info = infos.getByIndex(i);
            if (info != null && info.value != null
                    && !values.containsKey(key(info.name))) {
                values.put(key(info.name), toStored(info.name, info.value));
            }
        }
    }

    /**
     * Checks every set property that the driver lists with a choice of values: the value must be
     * one of the choices (ignoring case); a list value, "(AES256,AES192)", must hold choices only.
     * A value outside the choices is refused with 6046 naming the property and the value.
     */
    public void validate(BaseDriverPropertyInfos infos, BaseExceptions exceptions) throws SQLException {
        for (Enumeration<String> e = values.keys(); e.hasMoreElements();) {
            String name = e.nextElement();
            DriverPropertyInfo info = infos.get(name);
            if (info == null || info.choices == null || info.choices.length == 0) {
                continue;
            }
            String value = asString(values.get(name));
            String text = value.trim();
            String[] items = { text };
            if (text.length() > 1 && text.charAt(0) == '(' && text.charAt(text.length() - 1) == ')') {
                items = text.substring(1, text.length() - 1).split(",");
            }
            for (String item : items) {
                boolean found = false;
                for (int i = 0; i < info.choices.length && !found; i++) {
                    found = info.choices[i] != null && info.choices[i].equalsIgnoreCase(item.trim());
                }
                if (!found) {
                    throw exceptions.createWithArgs(6046, new String[] { info.name + "=" + value });
                }
            }
        }
    }

    /** A copy as java.util.Properties with the names as they are kept. */
    public Properties getProperties() {
        Properties p = new Properties();
        for (Enumeration<String> e = values.keys(); e.hasMoreElements();) {
            String name = e.nextElement();
            Object v = values.get(name);
            if (v instanceof char[]) {
                p.setProperty(name, new String((char[]) v));
            } else {
                p.put(name, v);
            }
        }
        return p;
    }

    // ---------------------------------------------------------------------------------------
    // Credentials
    // ---------------------------------------------------------------------------------------

    private char[] chars(String k) {
        Object v = values.get(k);
        if (v == null) {
            return null;
        }
        char[] c = (v instanceof char[]) ? (char[]) v : v.toString().toCharArray();
        return c.clone();
    }

    private void setChars(String k, char[] value) {
        if (value == null) {
            values.remove(k);
        } else {
            values.put(k, value.clone());
        }
    }

    /** A copy of the user name; the caller may wipe it. */
    public char[] getUser() {
        return chars(USER);
    }

    public char[] getUserChars() {
        return chars(USER);
    }

    public void setUserChars(char[] user) {
        setChars(USER, user);
    }

    /** A copy of the password; the caller may wipe it. */
    public char[] getPassword() {
        return chars(PASSWORD);
    }

    public void setPassword(char[] password) {
        setChars(PASSWORD, password);
    }

    public char[] getNewPassword() {
        return chars(NEW_PASSWORD);
    }

    public char[] getNewPasswordChars() {
        return chars(NEW_PASSWORD);
    }

    public void setNewPasswordChars(char[] password) {
        setChars(NEW_PASSWORD, password);
    }

    /** True when the authentication method asks for a user id and password. */
    public boolean requiresUserIdPassword() {
        String method = getValue("authenticationMethod");
        return method != null && method.trim().equalsIgnoreCase("UserIdPassword");
    }
}
