/*
 * Read-only Set view; all forwarding and refusals come from ImmutableCollection.
 */
package macromedia.jdbc.oracle.portal.impl.props;

import java.util.Set;

public class ImmutableSet<E> extends ImmutableCollection<E> implements Set<E> {
    public ImmutableSet(Set<E> items) {
        super(items);
    }
}
