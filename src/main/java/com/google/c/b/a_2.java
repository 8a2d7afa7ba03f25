/*
 * Base list iterator. A subclass supplies a(index), and this class keeps the cursor b between 0
 * and the size a. next reads a(b) and then moves right; previous moves left and then reads.
 */
package com.google.c.b;

import java.util.NoSuchElementException;

/** List iterator over indexes 0 to size - 1, reading each element through a(index). */
abstract class a_2<E> extends ak<E> {
    private final int a;
    private int b;

    /** Starts before index position, which may be 0 to size. */
    a_2(int size, int position) {
        // The range check allows a position equal to size. For example, size 3 with position 3
        // starts at the end, where only previous works.
        com.google.c.a.h.a(position, size, size);
        this.a = size;
        this.b = position;
    }

    protected abstract E a(int index);

    @Override
    public final boolean hasNext() {
        return b < a;
    }

    @Override
    public final E next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // Post-increment: with b at 0, this returns a(0) and leaves b at 1, so previous would then
        // return a(0) again.
        return a(b++);
    }

    @Override
    public final int nextIndex() {
        return b;
    }

    @Override
    public final boolean hasPrevious() {
        return b > 0;
    }

    @Override
    public final E previous() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        return a(--b);
    }

    @Override
    public final int previousIndex() {
        return b - 1;
    }
}
