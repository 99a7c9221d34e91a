/*
 * Checks that numbers, or strings parsed as numbers, are finite reals (neither NaN nor infinite),
 * for single values, rows and tables. The scalar and row overloads of isValid wrap their input and
 * delegate to the two-dimensional form, so all checking happens in two loops. The getCheckError
 * overloads return null when every value passes; otherwise they return an array shaped like the
 * input whose failing slots hold the tooltip text.
 */
package com.zentaria.nativeutil.properties;

public class FiniteRealValidator extends NumericValidator {
    @Override
    public boolean isValid(double value) {
        return this.isValid(new double[]{value});
    }

    @Override
    public boolean isValid(double[] values) {
        return this.isValid(new double[][]{values});
    }

    @Override
    public boolean isValid(double[][] values) {
        // Returns false at the first non-finite element; an empty table, or one made of empty
        // rows, passes.
        for (double[] v1 : values) {
            for (double v2 : v1) {
                if (Double.isFinite(v2)) continue;
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isValid(String value) {
        return this.isValid(new String[]{value});
    }

    @Override
    public boolean isValid(String[] values) {
        return this.isValid(new String[][]{values});
    }

    @Override
    public boolean isValid(String[][] values) {
        for (String[] v1 : values) {
            for (String v2 : v1) {
                try {
                    // Text such as "NaN" or "Infinity" parses but then fails the finiteness test,
                    // while unparsable text fails through the catch below.
                    double v = Double.parseDouble(v2);
                    if (Double.isFinite(v)) continue;
                    return false;
                }
                catch (NumberFormatException e) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public String[] describeValid() {
        return new String[]{"Expected_a_finite_real_number"};
    }

    @Override
    public String tooltipValid() {
        return "Expected_a_finite_real_number";
    }

    @Override
    public String getCheckError(double value) {
        String result = null;
        if (!this.isValid(value)) {
            result = this.tooltipValid();
        }
        return result;
    }

    @Override
    public String[] getCheckError(double[] values) {
        // Allocated only on the first failure, so an all-valid row yields null; for example {1,
        // NaN, 2} gives {null, tooltip, null}.
        String[] result = null;
        for (int i = 0; i < values.length; ++i) {
            if (this.isValid(values[i])) continue;
            if (result == null) {
                result = new String[values.length];
            }
            result[i] = this.tooltipValid();
        }
        return result;
    }

    @Override
    public String[][] getCheckError(double[][] values) {
        // The outer array and each row are created only when a failure occurs, so rows without
        // failures stay null; {{1}, {Infinity, 2}} gives {null, {tooltip, null}}.
        String[][] result = null;
        for (int j = 0; j < values.length; ++j) {
            for (int i = 0; i < values[j].length; ++i) {
                if (this.isValid(values[j][i])) continue;
                if (result == null) {
                    result = new String[values.length][];
                }
                if (result[j] == null) {
                    result[j] = new String[values[j].length];
                }
                result[j][i] = this.tooltipValid();
            }
        }
        return result;
    }
}
