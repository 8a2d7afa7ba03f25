package com.google.c.b;

import java.util.Arrays;

/** Array helpers. */
final class w {

    /** Returns array after checking it holds no null. */
    static Object[] a(Object... array) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == null) {
                throw new NullPointerException("at index " + i);
            }
        }
        return array;
    }

    /** The first length elements of array. */
    static Object[] b(Object[] array, int length) {
        return Arrays.copyOf(array, length);
    }

    private w() {
    }
}
