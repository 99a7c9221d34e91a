/*
 * Matrix property stored as strings. Numeric setters widen a scalar or vector into a one-column
 * matrix before it becomes strings, and getters evaluate each stored string as an expression, so a
 * vector is read back through column 0.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.util.methods.FlStringUtil;
import com.zentaria.util.methods.MatrixUtil;

public class DoubleMatrixProperty extends StringMatrixProperty {
    public DoubleMatrixProperty(String name, String description, String[][] def, Check check) { super(name, description, def, check); }
    @Override public void set(double value) { set(new double[]{value}); }
    @Override public void set(int value)    { set(new double[]{value}); }
    @Override public void set(double[] v) {
        // Each vector entry becomes its own row with one column, e.g. {1, 2} becomes {{1}, {2}}; a
        // null vector is passed on as a null matrix.
        double[][] d = v == null ? null : new double[v.length][1];
        if (v != null) {
            for (int i = 0; i < v.length; i++) {
                d[i][0] = v[i];
            }
        }
        set(d);
    }
    @Override public void set(int[] v)    { set(MatrixUtil.toDoubles(v)); }
    @Override public void set(double[][] v) { set(FlStringUtil.valueOf(v)); }

    /**
     * Only the first column is returned, after checkSingleElements has run.
     */
    @Override public double[] getDoubleArray()    { checkSingleElements(); return MatrixUtil.getColumn(getDoubleMatrix(), 0); }
    @Override public double[][] getDoubleMatrix() {
        String[][] strings = getStringMatrix();
        if (strings == null) {
            return null;
        }
        double[][] values = new double[strings.length][];
        for (int row = 0; row < values.length; row++) {
            // A null row in the string matrix stays null in the result, and each row keeps its own
            // length, so the result may be ragged.
            if (strings[row] != null) {
                values[row] = new double[strings[row].length];
                for (int col = 0; col < values[row].length; col++) {
                    values[row][col] = evaluateExpression(strings[row][col], true);
                }
            }
        }
        return values;
    }

    @Override public double getDouble(int row, int col) {
        return evaluateExpression(getString(row, col), true);
    }
}
