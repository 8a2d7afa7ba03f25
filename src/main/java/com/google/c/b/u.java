package com.google.c.b;

import java.util.Iterator;
import java.util.List;

/** List helpers. */
final class u {

    /** List equality: object is a List with equal elements in the same order. */
    static boolean a(List<?> list, Object object) {
        if (object == list) {
            return true;
        }
        if (!(object instanceof List) || ((List<?>) object).size() != list.size()) {
            return false;
        }
        Iterator<?> it = ((List<?>) object).iterator();
        for (Object e : list) {
            Object o = it.next();
            if (e == null ? o != null : !e.equals(o)) {
                return false;
            }
        }
        return true;
    }

    /** First index of the non-null element, or -1. */
    static int b(List<?> list, Object element) {
        for (int i = 0; i < list.size(); i++) {
            if (element.equals(list.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /** Last index of the non-null element, or -1. */
    static int c(List<?> list, Object element) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (element.equals(list.get(i))) {
                return i;
            }
        }
        return -1;
    }

    private u() {
    }
}
