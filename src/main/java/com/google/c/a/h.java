/*
 * Bounds checks that throw IndexOutOfBoundsException with the index or range and the size in the
 * message.
 */
package com.google.c.a;

/** Index checks. */
public final class h {

    /** Throws unless 0 <= index < size. */
    public static void a(int index, int size) {
        // For example, a(3, 3) throws, because size 3 allows indexes 0 to 2 only.
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("index " + index + ", size " + size);
        }
    }

    /** Throws unless 0 <= start <= end <= size. */
    public static void a(int start, int end, int size) {
        // Empty ranges pass. For example, a(3, 3, 3) is fine, while a(2, 1, 3) throws because end
        // is before start.
        if (start < 0 || end < start || end > size) {
            throw new IndexOutOfBoundsException("range " + start + ".." + end + ", size " + size);
        }
    }

    private h() {
    }
}
