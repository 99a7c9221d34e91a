package com.zentaria.util.classes;

/** A string list that keeps each string once, in the order first added. */
public class FlUniqueStrList extends FlStringList {

    private static final long serialVersionUID = 1L;

    @Override
    public boolean add(String s) {
        return !contains(s) && super.add(s);
    }
}
