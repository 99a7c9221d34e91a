/*
 * String property holding one number: numeric setters store the value's text, arrays are taken
 * only with exactly one entry, and getDouble evaluates the stored string as an expression.
 */
package com.zentaria.nativeutil.properties;

public class NumericStringProperty extends StringProperty {
    public NumericStringProperty(String name, String description, String value) {
        super(name, description, value);
    }

    public NumericStringProperty(String name, String description, String value, Check check) {
        super(name, description, value, check);
    }

    @Override public void set(double i)   { set(String.valueOf(i)); }
    @Override public void set(int i)      { set(String.valueOf(i)); }
    @Override public void set(double[] strings) {
        // A null array, an empty one or one with more than one entry is refused through
        // throwInvalidValue.
        if (strings == null || strings.length != 1) {
            throwInvalidValue();
        } else {
            set(strings[0]);
        }
    }

    @Override public void set(int[] strings) {
        if (strings == null || strings.length != 1) {
            throwInvalidValue();
        } else {
            set(strings[0]);
        }
    }

    @Override public double getDouble() {
        return evaluateExpression(getString(), true);
    }
}
