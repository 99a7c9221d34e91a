package com.zentaria.util.classes;

import java.util.Iterator;
import java.util.LinkedHashMap;

/** A hash map that keeps the insertion order, with access by position. */
public class FlHashMap<K, V> extends LinkedHashMap<K, V> {

    private static final long serialVersionUID = 1L;

    public FlHashMap() {
    }

    public FlHashMap(int capacity) {
        super(capacity);
    }

    public V getValueAt(int pos) {
        Iterator<V> it = values().iterator();
        for (int i = 0; i < pos; i++)
            it.next();
        return it.next();
    }

    /** A shallow copy. */
    public FlHashMap<K, V> copy() {
        FlHashMap<K, V> result = new FlHashMap<>(size());
        result.putAll(this);
        return result;
    }
}
