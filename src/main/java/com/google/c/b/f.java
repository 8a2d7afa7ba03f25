package com.google.c.b;

import com.google.c.a.d;

/** Collection helpers. */
final class f {
    static final d a = new d(", ");

    /** A builder sized for the text of size elements. */
    static StringBuilder a(int size) {
        return new StringBuilder((int) Math.min(size * 8L, 1 << 30));
    }

    private f() {
    }
}
