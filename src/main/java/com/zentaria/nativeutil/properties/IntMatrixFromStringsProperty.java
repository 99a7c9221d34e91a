/*
 * Keeps an integer matrix property whose ints live either in a local field or, when a property
 * value resolves, as strings inside that value. Writes check the ints first, then store both the
 * ints and the string matrix into one copy. Reads parse the strings back when a property value
 * exists and otherwise return the local matrix.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.nativeutil.parser.ParseUtil;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.methods.FlNumberUtil;
import com.zentaria.util.methods.FlStringUtil;

/**
 * Provides a matrix of ints stored as a matrix of strings.
 */
public class IntMatrixFromStringsProperty extends MatrixProperty {

	/**
	 * Each string row is converted on its own, so rows keep their own lengths; for example
	 * {{"1","2"},{"3"}} gives {{1,2},{3}}.
	 */
	private int[][] parseMatrix(String[][] myMatrix) {
		int[][] res = new int[myMatrix.length][];
		for (int i = 0; i < myMatrix.length; i++) {
			res[i] = ParseUtil.toIntArray(myMatrix[i]);
		}
		return res;
	}

	private int[][] currentIntMatrix() {
		if (getPropValue() != null)
			return parseMatrix(getPropValue().getValueArray());
		else
			return values;
	}

	private void storeValues(PropValueCopy propValueCopy, int[][] newValues) {
		if (resolvePropValue(propValueCopy) != null)
			resolvePropValue(propValueCopy).setValueArray(FlStringUtil.valueOf(newValues));
		else
			this.values = newValues;
	}

	/**
	 * Written only when no property value resolves; otherwise the ints go into the property value
	 * as strings and this field is left as it was.
	 */
	private int[][] values;

	public IntMatrixFromStringsProperty(String name, String description, int columns, String defaultValue,
			Check constraint) throws FlException {
		super(Property.PropertyType.integermatrix, name, description, columns, constraint);
		this.elemDefault = defaultValue;
	}

	@Override
	public void set(String expr) throws FlException {
		set(ParseUtil.splitTokens(expr));
	}

	@Override
	protected void applyMatrix(PropValueCopy propValueCopy, String[][] value, boolean undoable) throws FlException {
		// Parsing and checking come before any store, so if either throws, both stored forms stay
		// unchanged.
		int[][] intValues = parseMatrix(value);
		checkIntMatrixValue(intValues);
		storeValues(propValueCopy, intValues);
		storeMatrix(propValueCopy, value, undoable);
	}

	@Override
	public void set(String[] values) throws FlException {
		throwInvalidValue();
	}

	@Override
	public void set(int value) throws FlException {
		set(new int[][] { { value } });
	}

	@Override
	public void set(double value) throws FlException {
		if (FlNumberUtil.isInteger(value))
			set((int) value);
		else
			throwInvalidValue();
	}

	@Override
	public void set(int[][] value) throws FlException {
		checkIntMatrixValue(value);

		// One copy is passed to both stores so the ints and their string form go into the same
		// copy.
		PropValueCopy propValueCopy = copyPropValue();
		storeValues(propValueCopy, value);
		storeMatrix(propValueCopy, FlStringUtil.valueOf(value), true);
	}

	@Override
	public void set(double[] value) throws FlException {
		int[] ints = new int[value != null ? value.length : 0];
		for (int i = 0; i < ints.length; i++)
			if (FlNumberUtil.isInteger(value[i]))
				ints[i] = (int) value[i];
			else
				throwInvalidValue();
		set(ints);
	}

	@Override
	public void set(double[][] value) throws FlException {
		// A null matrix becomes an empty one and a null row becomes an empty row; an entry that is
		// not a whole number, such as 2.5, goes to throwInvalidValue.
		int[][] ints = new int[value != null ? value.length : 0][];
		for (int i = 0; i < ints.length; i++) {
			ints[i] = new int[value[i] != null ? value[i].length : 0];
			for (int j = 0; j < ints[i].length; j++)
				if (FlNumberUtil.isInteger(value[i][j]))
					ints[i][j] = (int) value[i][j];
				else
					throwInvalidValue();
		}
		set(ints);
	}

	@Override
	public void setIndex(String myIndex, int value) throws FlException {
		throwInvalidValue();
	}

	@Override
	public int[][] getIntMatrix() throws FlException {
		return currentIntMatrix();
	}

	@Override
	public void toProp(com.zentaria.nativeutil.PropertyBag myProp) throws FlException {
		myProp.setIntMatrix(getName(), currentIntMatrix());
	}

	@Override
	public String describeValid() {
		return "A_matrix_of_integers"; //$NON-NLS-1$
	}

	/**
	 * Entries are written in base 36, each followed by '|', with no row marker, so {{35,36}} gives
	 * "z|10|" and {{35},{36}} gives the same key.
	 */
	@Override
	public String getKey() {
		StringBuilder key = new StringBuilder();
		for (int[] row : currentIntMatrix())
			for (int anInt : row)
				key.append(Integer.toString(anInt, 36)).append("|");
		return key.toString();
	}

}
