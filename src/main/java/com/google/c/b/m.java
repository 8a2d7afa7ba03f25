/*
 * Base for a read-only random-access list. Factories choose the form by size: a cast of ab.a for
 * zero elements, an ag for one, and an ab over an array otherwise. Every List mutator throws
 * UnsupportedOperationException. Every iterator and list iterator goes through a(start), and
 * a(from, to) returns a_2 views that read through to the outer list at an offset.
 */
package com.google.c.b;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

/**
 * List'in immutable kapsayıcısı.
 *
 */
public abstract class m<E> extends k<E> implements List<E>, RandomAccess {

    public static <E> m<E> e() {
        @SuppressWarnings("unchecked") m<E> typedEmpty = (m<E>) ab.a;
        return typedEmpty;
    }

    public static <E> m<E> a(E element) {
        return new ag<E>(element);
    }

    public static <E> m<E> a(Collection<? extends E> elements) {
        // When d() yields a list whose b() is true, such as an a_2 view, its elements are copied
        // into a new list; any other list is returned as is.
        if (elements instanceof k) {
            @SuppressWarnings("unchecked")
            k<E> collection = (k<E>) elements;
            m<E> list = collection.d();
            return list.b() ? a(list.toArray()) : list;
        }

        return b(elements.toArray());
    }

    private static <E> m<E> b(Object... contents) {
        return a(w.a(contents));
    }

    /**
     * Dizinin tüm elemanlarından liste oluşturur.
     */
    static <E> m<E> a(Object[] contents) {
        return b(contents, contents.length);
    }

    /**
     * Dizinin ilk length elemanından liste oluşturur.
     */
    static <E> m<E> b(Object[] contents, int length) {
        // When length is below the array size, for example 3 of 5 slots, contents goes through w.b
        // before ab wraps it. Lengths 0 and 1 do not wrap the array at all.
        switch (length) {
            case 0:
                return e();
            case 1:
                @SuppressWarnings("unchecked") E elem = (E) contents[0];
                return a(elem);
            default:
                if (length < contents.length) {
                    contents = w.b(contents, length);
                }
                return new ab<E>(contents);
        }
    }

    @Override
    public aj<E> c() {
        return f();
    }

    @Override
    public Iterator iterator() {
        return c();
    }

    public ak<E> f() {
        return a(0);
    }

    public ak<E> a(int start) {
        // Builds an anonymous subclass of the package-level a_2 from the size and start index, and
        // it fetches each element through get(index).
        return new com.google.c.b.a_2<E>(size(), start) {
            @Override
            protected E a(int index) {
                return m.this.get(index);
            }
        };
    }

    @Override
    public ListIterator listIterator() {
        return f();
    }

    @Override
    public ListIterator listIterator(int start) {
        return a(start);
    }

    @Override
    public List subList(int fromIndex, int toIndex) {
        return a(fromIndex, toIndex);
    }

    @Override
    public int indexOf(Object object) {
        // A null argument returns -1 without searching, so contains(null) is false.
        return object == null ? -1 : u.b(this, object);
    }

    @Override
    public int lastIndexOf(Object object) {
        return object == null ? -1 : u.c(this, object);
    }

    @Override
    public boolean contains(Object object) {
        return indexOf(object) >= 0;
    }

    public m<E> a(int fromIndex, int toIndex) {
        com.google.c.a.h.a(fromIndex, toIndex, size());
        int length = toIndex - fromIndex;
        // The full range returns this with no copy, for example a(0, 4) on a list of size 4.
        if (length == size()) {
            return this;
        }
        switch (length) {
            case 0:
                return e();
            case 1:
                return a(get(fromIndex));
            default:
                // With size 5, a(1, 4) has length 3 and yields a_2(1, 3).
                return b(fromIndex, toIndex);
        }
    }

    @SuppressWarnings("unchecked")
    m<E> b(int fromIndex, int toIndex) {
        return new a_2(fromIndex, toIndex - fromIndex);
    }

    class a_2 extends m<E> {

        /**
         * Offset of the view's first element in the outer list.
         */
        final transient int a;

        /**
         * Number of elements the view exposes.
         */
        final transient int b;

        a_2(int offset, int length) {
            this.a = offset;
            this.b = length;
        }

        @Override
        public int size() {
            return b;
        }

        @Override
        public E get(int index) {
            com.google.c.a.h.a(index, b);
            // In the view a_2(1, 3), get(0) reads the outer list's element 1.
            return m.this.get(index + a);
        }

        @Override
        public m<E> a(int fromIndex, int toIndex) {
            com.google.c.a.h.a(fromIndex, toIndex, b);
            // Shifting by the offset and asking the outer list keeps sublists of sublists only one
            // level deep.
            return m.this.a(fromIndex + a, toIndex + a);
        }

        @Override
        boolean b() {
            // Marks this as a view, so a(Collection) copies it instead of returning it.
            return true;
        }
    }

    @Override
    @Deprecated
    public final boolean addAll(int index, Collection<? extends E> newElements) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final E set(int index, E element) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final void add(int index, E element) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final E remove(int index) {
        throw new UnsupportedOperationException();
    }

    /**
     * Writes the elements into dst starting at offset and returns the next free index. For
     * example, size 3 at offset 2 fills dst[2..4] and returns 5.
     */
    @Override
    int a(Object[] dst, int offset) {
        int size = size();
        for (int i = 0; i < size; i++) {
            dst[offset + i] = get(i);
        }
        return offset + size;
    }

    @Override
    public boolean equals(Object obj) {
        return u.a(this, obj);
    }

    @Override
    public int hashCode() {
        // Uses the List hash formula. For element hashes 2 and 3, the steps are 31*1+2=33 and then
        // 31*33+3=1026.
        int hash = 1;
        int n = size();
        for (int i = 0; i < n; i++) {
            hash = 31 * hash + get(i).hashCode();
            hash = ~~hash;
        }

        return hash;
    }

    /**
     * An m is already a list, so d() needs no conversion.
     */
    @Override
    public final m<E> d() {
        return this;
    }

    m() {
    }
}
