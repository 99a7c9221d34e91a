/*
 * Keeps doubles in an array that grows by doubling, with only the first size slots in use.
 */
package com.zentaria.util.classes;

import java.util.Arrays;

/** A growing list of doubles. */
public class DoubleList {

    private double[] values;
    private int size;

    public DoubleList() {
        this(10);
    }

    public DoubleList(int capacity) {
        // Gives at least one slot, so the doubling in add always grows the array; a capacity of 0
        // would double to 0.
        values = new double[Math.max(capacity, 1)];
    }

    public void add(double value) {
        // When the array is full it doubles, so 10 slots become 20 on the eleventh add.
        if (size == values.length)
            values = Arrays.copyOf(values, 2 * size);
        values[size++] = value;
    }

    public void add(double[] more) {
        for (double v : more)
            add(v);
    }

    public double get(int index) {
        // Checks only the upper bound; a negative index fails in the array access itself.
        if (index >= size)
            throw new IndexOutOfBoundsException(index);
        return values[index];
    }

    public void set(int index, double value) {
        if (index >= size)
            throw new IndexOutOfBoundsException(index);
        values[index] = value;
    }

    public int size() {
        return size;
    }

    public double[] toArray() {
        return Arrays.copyOf(values, size);
    }
}
