/*
 * Gives a read-only view of an existing collection: size, contains, toArray and iteration are
 * passed to the wrapped collection, and each mutator throws UnsupportedOperationException. The
 * reference is kept, not copied, so changes made to the wrapped collection elsewhere show through
 * this view.
 */
package macromedia.jdbc.oracle.portal.impl.props;

import java.util.Collection;
import java.util.Iterator;

public class ImmutableCollection<E> implements Collection<E> {

    /**
     * No null check is made, so a null here makes every forwarded call throw NullPointerException.
     */
    private final Collection<E> items;

    public ImmutableCollection(Collection<E> items) {
        this.items = items;
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public boolean contains(Object o) {
        return items.contains(o);
    }

    @Override
    public Iterator<E> iterator() {
        return items.iterator();
    }

    @Override
    public Object[] toArray() {
        return items.toArray();
    }

    @Override
    public <T> T[] toArray(T[] a) {
        return items.toArray(a);
    }

    /**
     * Mutators throw whatever the argument, so the contents must be complete before wrapping;
     * every message says ImmutableSet, even on the base class.
     */
    @Override
    public boolean add(E e) {
        throw new UnsupportedOperationException("ImmutableSet.add(E e)");
    }

    @Override
    public boolean remove(Object o) {
        throw new UnsupportedOperationException("ImmutableSet.remove(Object o)");
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        return items.containsAll(c);
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        throw new UnsupportedOperationException("ImmutableSet.addAll(Collection<? extends E> c)");
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        throw new UnsupportedOperationException("ImmutableSet.retainAll(Collection<?> c)");
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        throw new UnsupportedOperationException("ImmutableSet.removeAll(Collection<?> c)");
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException("ImmutableSet.clear()");
    }
}
