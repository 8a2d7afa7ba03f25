/*
 * Checks m and v from the outside through their factories, ranges and lookups. For m: which calls
 * share instances, range bounds, null handling, that every change throws, and equality and hashing
 * the same as List. For v: map printing, map equality and entries. JUnit makes a new instance per
 * test, so abcd is rebuilt each time.
 */
package com.google.c.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TreeMap;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

/** The immutable list m and the map helpers v. */
public class ListHelpersTest {

    private final m<String> abcd = m.a(Arrays.asList("a", "b", "c", "d"));

    @Test
    public void readmeExample() {
        m<String> one = m.a("kanal");
        // Bounds 1 and 3 give the half-open range b, c: the start is kept, the end left out.
        m<String> middle = abcd.a(1, 3);
        Map.Entry<String, Integer> entry = v.a("k", 1);
        assertEquals(Collections.singletonList("kanal"), one);
        assertEquals(Arrays.asList("b", "c"), middle);
        // b() is expected true for this two-element range and false for the single-element range
        // and the copy further down.
        assertTrue(middle.b());
        assertEquals(-1, abcd.indexOf(null));
        assertEquals("k=1", entry.toString());
        assertEquals("{k=1}", v.a(Collections.singletonMap(entry.getKey(), entry.getValue())));
    }

    @Test
    public void subListsAreThisEmptyOneElementOrAViewOfTheParent() throws Exception {
        // A full range gives back the list itself; an empty one gives the shared m.e() at any
        // bounds.
        assertSame(abcd, abcd.a(0, 4));
        assertSame(m.e(), abcd.a(2, 2));
        assertSame(m.e(), m.e());
        m<String> c = abcd.a(2, 3);
        assertFalse(c.b());
        assertEquals(Collections.singletonList("c"), c);
        m<String> view = abcd.a(1, 4);
        assertEquals(Arrays.asList("b", "c", "d"), view);
        assertEquals("d", view.get(2));
        // Bounds are the range's own: the view holds three elements, so index 3 fails, and
        // view.a(0, 4) fails although 0 to 4 is valid on abcd.
        assertThrows(IndexOutOfBoundsException.class, () -> view.get(3));
        assertThrows(IndexOutOfBoundsException.class, () -> abcd.a(3, 2));
        assertThrows(IndexOutOfBoundsException.class, () -> abcd.a(1, 5));
        assertThrows(IndexOutOfBoundsException.class, () -> view.a(0, 4));
        m<String> inner = view.a(1, 3);
        assertEquals(Arrays.asList("c", "d"), inner);
        assertEquals(Arrays.asList("c", "d"), view.subList(1, 3));
        // a view's sublist wraps the parent, not the view
        java.lang.reflect.Field parent = inner.getClass().getDeclaredField("this$0");
        // Reading the enclosing-instance field this$0 only works while the sublist is a non-static
        // inner class; otherwise getDeclaredField throws and the test fails.
        parent.setAccessible(true);
        assertSame(abcd, parent.get(inner));
    }

    @Test
    public void copiesReuseImmutableListsButNotViews() {
        assertSame(abcd, m.a(abcd));
        m<String> view = abcd.a(1, 3);
        m<String> copy = m.a(view);
        assertFalse(copy.b());
        assertEquals(view, copy);
        List<String> source = new ArrayList<>(Arrays.asList("x", "y"));
        m<String> copied = m.a(source);
        // The copy keeps x, so m.a does not track the source list.
        source.set(0, "z");
        assertEquals(Arrays.asList("x", "y"), copied);
        assertThrows(NullPointerException.class, () -> m.a(Arrays.asList("x", null)));
        assertThrows(NullPointerException.class, () -> m.a((String) null));
    }

    @Test
    public void indexOfNeverFindsNullAndFindsFirstAndLast() {
        m<String> list = m.a(Arrays.asList("a", "b", "a", "c"));
        assertEquals(0, list.indexOf("a"));
        assertEquals(2, list.lastIndexOf("a"));
        assertEquals(-1, list.indexOf("z"));
        assertEquals(-1, list.lastIndexOf(null));
        assertFalse(list.contains(null));
        assertTrue(list.a(1, 4).contains("c"));
        // Indexes in a range count from its start: the second a sits at parent index 2, which is 1
        // in the range from 1.
        assertEquals(1, list.a(1, 4).indexOf("a"));
    }

    @Test
    public void everyMutatorThrows() {
        m<String> view = abcd.a(1, 3);
        ListIterator<String> it = view.a(1);
        for (ThrowingRunnable change : Arrays.<ThrowingRunnable>asList(() -> abcd.add("e"), () -> abcd.add(0, "e"),
                () -> view.remove("b"), () -> abcd.remove(0), () -> abcd.set(0, "e"), () -> abcd.clear(),
                () -> abcd.addAll(Arrays.asList("e")), () -> abcd.addAll(0, Arrays.asList("e")),
                () -> abcd.removeAll(Arrays.asList("a")), () -> abcd.retainAll(Arrays.asList("a")),
                () -> m.a("a").iterator().remove(), () -> it.set("e"), () -> it.add("e")))
            assertThrows(UnsupportedOperationException.class, change);
        // After all the attempts the list is unchanged, and the iterator, started at range index
        // 1, walks to c and back through b to the front.
        assertEquals(Arrays.asList("a", "b", "c", "d"), abcd);
        assertEquals("c", it.next());
        assertFalse(it.hasNext());
        assertEquals("c", it.previous());
        assertEquals("b", it.previous());
        assertEquals(-1, it.previousIndex());
    }

    @Test
    public void equalsAndHashCodeFollowList() {
        List<Integer> plain = Arrays.asList(1, 2);
        m<Integer> list = m.a(plain);
        // 994 is List's hash of [1, 2]: 31 * (31 * 1 + 1) + 2 = 31 * 32 + 2.
        assertEquals(994, list.hashCode());
        assertEquals(plain, list);
        assertEquals(list, plain);
        assertEquals(list, m.a(Arrays.asList(0, 1, 2)).a(1, 3));
        assertEquals(list.hashCode(), m.a(Arrays.asList(0, 1, 2)).a(1, 3).hashCode());
        assertNotEquals(list, Arrays.asList(2, 1));
        assertNotEquals(list, Arrays.asList(1, 2, 3));
        assertNotEquals(list, new java.util.HashSet<>(plain));
        assertEquals(1, m.e().hashCode());
        // Twenty elements make the running hash wrap past int range; it must still match List's
        // value, overflow included.
        m<String> big = m.a(Collections.nCopies(20, "overflow"));
        assertEquals(Collections.nCopies(20, "overflow").hashCode(), big.hashCode());
    }

    @Test
    public void mapsCompareByEntriesAndPrintAsBraces() {
        Map<String, Integer> map = new LinkedHashMap<>();
        map.put("a", 1);
        map.put("b", 2);
        assertEquals("{a=1, b=2}", v.a(map));
        assertEquals("{}", v.a(Collections.emptyMap()));
        // Expected true for any map with the same entries, whatever its type or order, and false
        // for fewer entries or for a list holding the same entries.
        assertTrue(v.a(map, map));
        assertTrue(v.a(map, new TreeMap<>(Map.of("b", 2, "a", 1))));
        assertFalse(v.a(map, Map.of("a", 1)));
        assertFalse(v.a(map, Arrays.asList(v.a("a", 1), v.a("b", 2))));
        Map.Entry<String, Integer> entry = v.a("a", 1);
        assertEquals(Map.entry("a", 1), entry);
        assertEquals(Map.entry("a", 1).hashCode(), entry.hashCode());
        assertThrows(UnsupportedOperationException.class, () -> entry.setValue(2));
        assertEquals(Integer.valueOf(1), v.<Integer>a().a(entry));
    }
}
