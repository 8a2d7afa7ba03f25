package com.google.c.b;

import java.util.AbstractMap;

/** Immutable entry: setValue throws; equals, hashCode and "k=v" text as Map.Entry says. */
final class l<K, V> extends AbstractMap.SimpleImmutableEntry<K, V> {
    l(K key, V value) {
        super(key, value);
    }
}
