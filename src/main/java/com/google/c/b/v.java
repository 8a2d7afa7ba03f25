/*
 * Static helpers for maps and entries. a() returns the VALUE extractor typed for a value type, and
 * a(K, V) builds an entry of type l. a(map, object) tests map equality by comparing entry sets,
 * and a(map) renders a map between braces through field a.
 */
package com.google.c.b;

import java.util.Map;

public final class v {
    static final com.google.c.a.d.a_2 a = f.a.c("=");

    static <V> com.google.c.a.c<Map.Entry<?, V>, V> a() {
        @SuppressWarnings("unchecked")
        com.google.c.a.c<Map.Entry<?, V>, V> valueFunction = (com.google.c.a.c) a_2.VALUE;
        return valueFunction;
    }

    public static <K, V> Map.Entry<K, V> a(K key, V value) {
        return new l<K, V>(key, value);
    }

    private enum a_2 implements com.google.c.a.c<Map.Entry<?, ?>, Object> {
        KEY {
            @Override
            public Object a(Map.Entry<?, ?> entry) {
                return entry.getKey();
            }
        },
        VALUE {
            @Override
            public Object a(Map.Entry<?, ?> entry) {
                return entry.getValue();
            }
        };
    }

    static boolean a(Map<?, ?> map, Object object) {
        if (map == object) {
            return true;
        } else if (object instanceof Map) {
            Map<?, ?> o = (Map<?, ?>) object;
            // Maps of different implementations are equal when their entry sets match; a non-Map
            // object gives false.
            return map.entrySet().equals(o.entrySet());
        }
        return false;
    }

    static String a(Map<?, ?> map) {
        StringBuilder sb = f.a(map.size()).append('{');
        // Field a appends the map's contents between the two braces.
        a.a(sb, map);
        return sb.append('}').toString();
    }
}
