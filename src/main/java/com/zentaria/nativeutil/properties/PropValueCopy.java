/*
 * Records values meant for a target PropertyValueAccess without touching it. Each setter stores
 * its value and raises a matching flag, so the target can tell which fields were written, and
 * commitChanges hands the whole copy to target.commit once. After that every setter and a second
 * commit throw IllegalStateException. Path and scope lookups go to the target, while
 * re-evaluation, container access, side effects and nested commits are not supported.
 */
package com.zentaria.nativeutil.properties;

import java.util.Arrays;

/**
 * Collects changes to a property value and hands them to the target
 * in a single commit.
 */
public final class PropValueCopy implements PropertyValueAccess {

    /**
     * Every field below has a boolean flag further down; the field alone cannot tell an unset
     * value from one set to null or zero.
     */
    private String value;
    private String[][] valueArray;
    private String[] valueRows;
    private int intValue;
    private int[] intArrayValue;

    private double doubleValue;
    private double[] doubleArrayValue;
    private double[][] doubleMatrixValue;

    private int compositeIndex;
    private String[] arrayErrorValue;
    private String[][] matrixErrorValue;
    private String[][] unitErrorValue;

    // receives the collected changes on commit
    private final PropertyValueAccess target;

    /**
     * These flags only ever go from false to true; nothing clears them.
     */
    private boolean valueSet = false;
    private boolean valueArraySet = false;
    private boolean valueRowsSet = false;

    private boolean intValueSet = false;
    private boolean intArrayValueSet = false;

    private boolean doubleValueSet = false;
    private boolean doubleArrayValueSet = false;
    private boolean doubleMatrixValueSet = false;

    private boolean compositeIndexSet = false;

    private boolean arrayErrorValueSet = false;
    private boolean matrixErrorValueSet = false;
    private boolean unitErrorValueSet = false;

    /**
     * Set once by commitChanges; from then on checkNotCommitted rejects every setter.
     */
    private boolean committed = false;

    public PropValueCopy(PropertyValueAccess target) {
        this.target = target;
    }

    
    /**
     * Returns the stored value as given, or null if it was never set.
     */
    @Override public String getValue() {
        return value;
    }

    
    @Override public String[][] getValueArray() {
        return valueArray;
    }

    
    @Override public String[] getValueRows() {
        return valueRows;
    }

    
    /**
     * Returns 0 when unset; isIntValueSet tells that apart from a stored 0.
     */
    @Override public int getIntValue() {
        return intValue;
    }

    
    @Override public int[] getIntArrayValue() {
        return intArrayValue;
    }

    
    @Override public double getDoubleValue() {
        return doubleValue;
    }

    
    @Override public double[] getDoubleArrayValue() {
        return doubleArrayValue;
    }

    
    @Override public double[][] getDoubleMatrixValue() {
        return doubleMatrixValue;
    }

    
    @Override public int getCompositeIndex() {
        return compositeIndex;
    }

    
    @Override public String[] getArrayErrorValue() {
        return arrayErrorValue;
    }

    
    @Override public String[][] getMatrixErrorValue() {
        return matrixErrorValue;
    }

    
    @Override public String[][] getUnitErrorValue() {
        return unitErrorValue;
    }

    
    /**
     * True once setValue ran, even if it stored null.
     */
    public boolean isValueSet() {
        return valueSet;
    }

    
    public boolean isValueArraySet() {
        return valueArraySet;
    }

    
    public boolean isValueRowsSet() {
        return valueRowsSet;
    }

    
    public boolean isIntValueSet() {
        return intValueSet;
    }

    
    public boolean isIntArrayValueSet() {
        return intArrayValueSet;
    }

    
    public boolean isDoubleValueSet() {
        return doubleValueSet;
    }

    
    public boolean isDoubleArrayValueSet() {
        return doubleArrayValueSet;
    }

    
    public boolean isDoubleMatrixValueSet() {
        return doubleMatrixValueSet;
    }

    
    public boolean isCompositeIndexSet() {
        return compositeIndexSet;
    }

    
    public boolean isArrayErrorValueSet() {
        return arrayErrorValueSet;
    }

    
    public boolean isMatrixErrorValueSet() {
        return matrixErrorValueSet;
    }

    public boolean isUnitErrorValueSet() {
      return unitErrorValueSet;
    }

    /**
     * Every setter follows the same order: reject after commit, then store, then flag. Arrays are
     * kept by reference, so later edits by the caller show in this copy.
     */
    @Override public void setValue(String value) {
        checkNotCommitted();
        this.value = value;
        valueSet = true;
    }

    @Override public void setValueArray(String[][] valueArray) {
        checkNotCommitted();
        this.valueArray = valueArray;
        valueArraySet = true;
    }

    @Override public void setValueRows(String[] valueRows) {
        checkNotCommitted();
        this.valueRows = valueRows;
        valueRowsSet = true;
    }

    @Override public void setIntValue(int intValue) {
        checkNotCommitted();
        this.intValue = intValue;
        intValueSet = true;
    }

    @Override public void setDoubleValue(double doubleValue) {
        checkNotCommitted();
        this.doubleValue = doubleValue;
        doubleValueSet = true;
    }

    @Override public void setDoubleArrayValue(double[] doubleArrayValue) {
        checkNotCommitted();
        this.doubleArrayValue = doubleArrayValue;
        doubleArrayValueSet = true;
    }

    @Override public void setIntArrayValue(int[] intArrayValue) {
        checkNotCommitted();
        this.intArrayValue = intArrayValue;
        intArrayValueSet = true;
    }

    @Override public void setDoubleMatrixValue(double[][] doubleMatrixValue) {
        checkNotCommitted();
        this.doubleMatrixValue = doubleMatrixValue;
        doubleMatrixValueSet = true;
    }

    @Override public void setCompositeIndex(int compositeIndex) {
        checkNotCommitted();
        this.compositeIndex = compositeIndex;
        compositeIndexSet = true;
    }

    @Override public void setArrayErrorValue(String[] arrayErrorValue) {
        checkNotCommitted();
        this.arrayErrorValue = arrayErrorValue;
        arrayErrorValueSet = true;
    }

    @Override public void setMatrixErrorValue(String[][] matrixErrorValue) {
        checkNotCommitted();
        this.matrixErrorValue = matrixErrorValue;
        matrixErrorValueSet = true;
    }

    @Override public void setUnitErrorValue(String[][] ue) {
        checkNotCommitted();
        this.unitErrorValue = ue;
        unitErrorValueSet = true;
    }

    /**
     * Throws IllegalStateException once commitChanges has run; isOpen gives the same answer
     * without throwing.
     */
    public void checkNotCommitted() {
        if (committed) {
            throw new IllegalStateException("Illegal commit");
        }
    }

    
    /**
     * Does nothing and does not check the commit state.
     */
    @Override public void setSynchronized() {
    }

    /**
     * Goes through both setters, so both flags are raised and it fails after commit like them;
     * rows are stored before the matrix.
     */
    @Override public void setRowMatrixValue(String[] row, String[][] value) {
        setValueRows(row);
        setValueArray(value);
    }

    /**
     * Calling any of these on a copy throws UnsupportedOperationException.
     */
    @Override public void internalReEvaluate() {
        throw new UnsupportedOperationException();
    }

    @Override public EntityHolder.Container getContainer() {
        throw new UnsupportedOperationException();
    }

    @Override public void fireSideEffectsRun() {
        throw new UnsupportedOperationException();
    }

    /**
     * A copy cannot receive commits itself; see {@link #commitChanges()}.
     *
     * @param toCommit
     */
    @Override public void commit(PropValueCopy toCommit) {
        throw new UnsupportedOperationException("Cannot commit to transaction");
    }

    
    /**
     * Shows only the string value, matrix and rows that were flagged as set, comma-separated, e.g.
     * "value = x, rows = [a, b]"; numeric and error fields never appear, and a copy with none of
     * the three prints "no operation".
     */
    @Override public String toString() {
        StringBuilder ret = new StringBuilder();
        if (isValueSet()) {
            appendField(ret, "value", getValue());
        }
        if (isValueArraySet()) {
            appendField(ret, "array", Arrays.deepToString(getValueArray()));
        }
        if (isValueRowsSet()) {
            appendField(ret, "rows", Arrays.deepToString(getValueRows()));
        }

        if (ret.length() == 0) {
            return "no operation";
        } else {
            return ret.toString();
        }
    }

    /**
     * Puts the separator only before the second and later fields.
     */
    private void appendField(StringBuilder ret, String name, String value) {
        if (ret.length() > 0) {
            ret.append(", ");
        }
        ret.append(name).append(" = ").append(value);
    }

    /**
     * The flag is raised before target.commit runs, so the copy is closed even if that call
     * throws, and setters called on it during the commit fail.
     */
    public void commitChanges() {
        if (committed) {
            throw new IllegalStateException("Cannot commit changes twice");
        }
        committed = true;
        target.commit(this);
    }

    public boolean isOpen() {
        return !committed;
    }

    
    /**
     * Delegates to the target, so it works both before and after commit.
     */
    @Override public String getEntityPath() {
        return target.getEntityPath();
    }

    @Override public String scopeDot() {
        return target.scopeDot();
    }
}
