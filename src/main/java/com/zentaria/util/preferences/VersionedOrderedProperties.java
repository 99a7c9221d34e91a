package com.zentaria.util.preferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Properties that keep the order in which keys were put, and that carry a format tag. The tag is
 * written as the first comment line of the file, and read back from it by load.
 */
public class VersionedOrderedProperties extends java.util.Properties {

    private static final long serialVersionUID = 1L;
    private final LinkedHashSet<Object> order = new LinkedHashSet<>();
    private String formatVersion;

    public VersionedOrderedProperties(String formatVersion) {
        this.formatVersion = formatVersion;
    }

    /**
     * @return the tag given to the constructor, or the one read by load ("" for a file without one)
     */
    public String getFormatVersion() {
        return formatVersion;
    }

    @Override
    public synchronized Object put(Object key, Object value) {
        order.add(key);
        return super.put(key, value);
    }

    @Override
    public synchronized void putAll(Map<?, ?> map) {
        map.forEach(this::put);
    }

    @Override
    public synchronized Object remove(Object key) {
        order.remove(key);
        return super.remove(key);
    }

    @Override
    public synchronized void clear() {
        order.clear();
        super.clear();
    }

    @Override
    public Set<Map.Entry<Object, Object>> entrySet() {
        Set<Map.Entry<Object, Object>> entries = new LinkedHashSet<>();
        for (Object key : order) {
            entries.add(new AbstractMap.SimpleImmutableEntry<>(key, get(key)));
        }
        return Collections.unmodifiableSet(entries);
    }

    @Override
    public Set<String> stringPropertyNames() {
        return order.stream().map(String::valueOf).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    @Override
    public void store(Writer writer, String comments) throws IOException {
        super.store(writer, formatVersion);
    }

    @Override
    public synchronized void load(Reader reader) throws IOException {
        String text = new BufferedReader(reader).lines().collect(Collectors.joining("\n"));
        String first = text.split("\n", 2)[0];
        formatVersion = first.startsWith("#") ? first.substring(1).trim() : "";
        super.load(new StringReader(text));
    }
}
