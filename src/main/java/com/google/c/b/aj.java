/*
 * Base iterator whose remove is final and always throws UnsupportedOperationException.
 */
package com.google.c.b;

import java.util.Iterator;

/** Iterator that cannot remove. */
public abstract class aj<E> implements Iterator<E> {

    aj() {
    }

    @Override
    @Deprecated
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
