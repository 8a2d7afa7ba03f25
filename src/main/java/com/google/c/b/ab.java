package com.google.c.b;

/** Immutable list over an array it owns; a is the shared empty list. */
final class ab<E> extends m<E> {
    static final ab<Object> a = new ab<Object>(new Object[0]);

    private final transient Object[] b;

    ab(Object[] array) {
        this.b = array;
    }

    @Override
    public int size() {
        return b.length;
    }

    @Override
    @SuppressWarnings("unchecked")
    public E get(int index) {
        return (E) b[index];
    }
}
