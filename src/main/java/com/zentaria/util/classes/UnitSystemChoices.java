package com.zentaria.util.classes;

/**
 * The unit systems that a model can use: their names and, in the same order, their labels.
 */
public class UnitSystemChoices {

    private final String[] values;
    private final String[] labels;

    public UnitSystemChoices(String[] values, String[] labels) {
        this.values = values;
        this.labels = labels;
    }

    public String[] getValues() {
        return values.clone();
    }

    public String[] getLabels() {
        return labels.clone();
    }
}
