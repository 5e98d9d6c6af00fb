/*
 * Replacement of the sibling library's concurrent set (not the library itself): a thread-safe set
 * that also holds null.
 */
package kd.hr.hbp.common.util.concurrent;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps its elements as keys of a ConcurrentHashMap and stores null as a private marker object,
 * which the iterator turns back into null.
 */
public class NullableConcurrentHashSet<E> extends AbstractSet<E> {

    private static final Object NULL = new Object();

    private final Map<Object, Boolean> map = new ConcurrentHashMap<>();

    @Override
    public boolean add(E e) {
        return map.putIfAbsent(e == null ? NULL : e, Boolean.TRUE) == null;
    }

    @Override
    public boolean contains(Object o) {
        return map.containsKey(o == null ? NULL : o);
    }

    @Override
    public boolean remove(Object o) {
        return map.remove(o == null ? NULL : o) != null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Iterator<E> iterator() {
        Iterator<Object> it = map.keySet().iterator();
        return new Iterator<E>() {
            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public E next() {
                Object o = it.next();
                return o == NULL ? null : (E) o;
            }
        };
    }

    @Override
    public int size() {
        return map.size();
    }
}
