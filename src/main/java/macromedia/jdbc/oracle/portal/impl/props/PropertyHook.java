/*
 * Declares three optional hooks that take a factory; prepare and finish default to doing nothing
 * and resolveShort to null, so an implementer overrides only what it needs.
 */
package macromedia.jdbc.oracle.portal.impl.props;

import com.ddtek.portal.api.FactoryAPI;

public interface PropertyHook {
    default void prepare(FactoryAPI factory, ConfigProperty property, PortalProperties props) {
    }

    default void finish(FactoryAPI factory, ConfigProperty property, PortalProperties props) {
    }

    default Short resolveShort(FactoryAPI factory, final String ref) {
        return null;
    }
}
