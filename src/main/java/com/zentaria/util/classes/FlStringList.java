/*
 * Adds a bulk add of a String[] and a toArray that returns String[] instead of Object[].
 */
package com.zentaria.util.classes;

import java.util.ArrayList;

/** A list of strings whose toArray gives a String[]. */
public class FlStringList extends ArrayList<String> {

    private static final long serialVersionUID = 1L;

    public FlStringList() {
    }

    public FlStringList(int capacity) {
        super(capacity);
    }

    public void add(String[] strings) {
        // Goes through add(String), so a subclass's override, such as one that skips duplicates,
        // applies to each element.
        for (String s : strings)
            add(s);
    }

    @Override
    public String[] toArray() {
        return toArray(new String[size()]);
    }
}
