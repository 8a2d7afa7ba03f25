package com.google.c.a;

/** A function from F to T. */
public interface c<F, T> {
    T a(F input);
}
