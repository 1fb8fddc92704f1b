package macromedia.jdbc.oracle.portal.impl.props;

/**
 * Interface for mapping the values of properties
 */
public interface ValueMapper {

    /**
     * Map the value of a property name to a new value
     * @param name the property name
     * @param value The current value
     * @return string representation of new value
     */
    String mapValue(String name, String value);
}
