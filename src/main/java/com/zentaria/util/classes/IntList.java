/*
 * Keeps ints in an array that grows by doubling; only the first size slots count for get, contains
 * and toArray.
 */
package com.zentaria.util.classes;

import java.util.Arrays;

/** A growing list of ints. */
public class IntList {

    private int[] values;
    private int size;

    public IntList() {
        this(10);
    }

    public IntList(int capacity) {
        // Gives at least one slot, so the doubling in add never leaves the length at 0.
        values = new int[Math.max(capacity, 1)];
    }

    public void add(int value) {
        if (size == values.length)
            values = Arrays.copyOf(values, 2 * size);
        values[size++] = value;
    }

    public void add(int[] values) {
        for (int value : values)
            add(value);
    }

    public int get(int index) {
        if (index >= size)
            throw new IndexOutOfBoundsException(index);
        return values[index];
    }

    public int size() {
        return size;
    }

    /**
     * Scans only the used slots, so values left behind by clear are not found.
     */
    public boolean contains(int value) {
        for (int i = 0; i < size; i++)
            if (values[i] == value)
                return true;
        return false;
    }

    public void clear() {
        // Keeps the array and its capacity; later adds overwrite the old slots.
        size = 0;
    }

    public int[] toArray() {
        return Arrays.copyOf(values, size);
    }
}
