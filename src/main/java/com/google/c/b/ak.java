/*
 * Builds on the non-removing iterator by making set and add throw too, leaving a ListIterator that
 * can only read.
 */
package com.google.c.b;

import java.util.ListIterator;

/** List iterator that cannot change the list. */
public abstract class ak<E> extends aj<E> implements ListIterator<E> {

    ak() {
    }

    @Override
    @Deprecated
    public final void set(E e) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final void add(E e) {
        throw new UnsupportedOperationException();
    }
}
