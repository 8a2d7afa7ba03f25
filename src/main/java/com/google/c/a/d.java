package com.google.c.a;

import java.util.Iterator;
import java.util.Map;

/** Joins parts with the separator a. */
public class d {
    final String a;

    public d(String separator) {
        this.a = separator;
    }

    /** A joiner of map entries as key, keyValueSeparator, value. */
    public a_2 c(String keyValueSeparator) {
        return new a_2(keyValueSeparator);
    }

    public final class a_2 {
        final String a;

        a_2(String keyValueSeparator) {
            this.a = keyValueSeparator;
        }

        /** Appends the entries of map to sb, separated by the enclosing joiner's separator. */
        public void a(StringBuilder sb, Map<?, ?> map) {
            Iterator<? extends Map.Entry<?, ?>> it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<?, ?> e = it.next();
                sb.append(e.getKey()).append(a).append(e.getValue());
                if (it.hasNext()) {
                    sb.append(d.this.a);
                }
            }
        }
    }
}
