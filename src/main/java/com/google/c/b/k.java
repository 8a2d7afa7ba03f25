package com.google.c.b;

import java.util.AbstractCollection;
import java.util.Collection;

/** Immutable collection: every mutator throws. */
public abstract class k<E> extends AbstractCollection<E> {

    k() {
    }

    public abstract aj<E> c();

    /** This collection as an immutable list. */
    public abstract m<E> d();

    /** True for a view that keeps a larger parent alive. */
    boolean b() {
        return false;
    }

    /** Writes the elements into dst from offset; returns the index after the last one. */
    abstract int a(Object[] dst, int offset);

    @Override
    public Object[] toArray() {
        Object[] result = new Object[size()];
        a(result, 0);
        return result;
    }

    @Override
    @Deprecated
    public final boolean add(E e) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final boolean remove(Object object) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final boolean addAll(Collection<? extends E> newElements) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final boolean removeAll(Collection<?> oldElements) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final boolean retainAll(Collection<?> elementsToKeep) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final void clear() {
        throw new UnsupportedOperationException();
    }
}
