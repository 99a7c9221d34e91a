/*
 * String array property that takes and returns integers. Int setters turn the values into strings,
 * check them and store them as a single matrix row; double setters are converted to ints first,
 * and setIndex refuses a double with a fractional part. Getters parse the stored strings directly
 * instead of evaluating them as expressions.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.methods.FlNumberUtil;
import com.zentaria.util.methods.FlStringUtil;
import com.zentaria.util.methods.MatrixUtil;

public class IntegerStringArrayProperty extends StringArrayProperty {
    public IntegerStringArrayProperty(String name, String description, String[] def, Check check) throws FlException {
        super(name, description, def, check);
    }

    public IntegerStringArrayProperty(String name, String description, int[] def, Check check) throws FlException {
        this(name, description, FlStringUtil.valueOf(def), check);
    }

    @Override public void set(int value)    throws FlException { set(new int[]    { value }); }
    @Override public void set(double value) throws FlException { set(new double[] { value }); }
    /**
     * A single int goes through here too, stored as a one-entry row.
     */
    @Override public void set(int[] v)       throws FlException {
        String[] result = FlStringUtil.valueOf(v);
        checkStringArrayValue(result);
        applyMatrix(null, new String[][] {result}, true);
    }
    @Override public void set(double[] v)    throws FlException { set(MatrixUtil.toInts(v)); }

    @Override public void setIndex(int value, int i)    throws FlException { setIndex(FlStringUtil.valueOf(value), i); }
    /**
     * Example: 3.0 is stored as "3", while 3.5 throws FlException rather than being truncated.
     */
    @Override public void setIndex(double value, int i) throws FlException {
        if (FlNumberUtil.isInteger(value)) {
            setIndex(FlStringUtil.valueOf((int) value), i);
        } else {
            throw new FlException("Array_cannot_be_converted_to_integers");
        }
    }

    @Override public int[] getIntArray() throws FlException    { return MatrixUtil.parseInts(getStringArray()); }
    @Override public double[] getDoubleArray() throws FlException { return MatrixUtil.parseDoubles(getStringArray()); }
    /**
     * The index is validated before access; Integer.parseInt throws NumberFormatException for an
     * entry such as "2.5" that is not an integer string.
     */
    @Override public int getInt(int i) throws FlException {
        if (!validIndex(i)) {
            throw indexError(i);
        }
        return Integer.parseInt(getStringArray()[i]);
    }

    @Override public double getDouble(int i) throws FlException {
        if (!validIndex(i)) {
            throw indexError(i);
        }
        return Double.parseDouble(getStringArray()[i]);
    }

    @Override public String describeValid() { return "An_array_of_strings_that_can_be_integers"; }
}
