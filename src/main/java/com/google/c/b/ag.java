/*
 * Immutable list of exactly one element. A null element throws at construction, and get accepts
 * index 0 only.
 */
package com.google.c.b;

/** Immutable list of one non-null element. */
final class ag<E> extends m<E> {
    private final transient E a;

    ag(E element) {
        if (element == null) {
            throw new NullPointerException();
        }
        this.a = element;
    }

    @Override
    public int size() {
        return 1;
    }

    @Override
    public E get(int index) {
        com.google.c.a.h.a(index, 1);
        return a;
    }
}
