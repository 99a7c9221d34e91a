/*
 * Numeric string property whose int is the evaluated double cast to int, so the fraction is
 * dropped toward zero: 2.9 gives 2 and -2.9 gives -2.
 */
package com.zentaria.nativeutil.properties;

/**
 * for parameters of integer type, specified as a string
 */
public class IntegerStringProperty extends NumericStringProperty {
    public IntegerStringProperty(String name, String description, String value) {
        super(name, description, value);
    }

    public IntegerStringProperty(String name, String description, String value, Check check)  {
        super(name, description, value, check);
    }
    @Override public int getInt() {
        return (int)getDouble();
    }
}
