package com.zentaria.nativeutil.properties;

import com.zentaria.nativeutil.PropertyBag;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.methods.FlNumberUtil;

/**
 * Integer matrix held as doubles by the base class. Ints are derived on read by rounding.
 */
public class IntMatrixProperty extends StringRowMatrixProperty {

	public IntMatrixProperty(String name, String description, String[][] values) throws FlException {
		super(name, description, values);
	}

	public IntMatrixProperty(String name, String description, String[][] values, Check constraint) throws FlException {
		super(name, description, values, constraint);
	}

	public IntMatrixProperty(String name, String description, String[][] values, String defaultValue, Check constraint)
			throws FlException {
		super(name, description, values, defaultValue, constraint);
	}

	/**
	 * Create a new integer matrix property with a default value but <em>without</em> constraints on its value.
	 * 
	 * @param name the name of the property.
	 * @param description the description for the property.
	 * @param value the value of the property.
	 * @throws FlException if an input argument is incorrect or if some internal error occurs.
	 */
	public IntMatrixProperty(String name, String description, int[][] value) throws FlException {
		super(name, description);
		set(value);
		// Checks the string form that set just stored, so the default is validated during
		// construction.
		checkStringMatrixValue(getStringMatrix());
	}

	/**
	 * Create a new integer matrix property with a default value and constraints on its value.
	 * 
	 * @param name the name of the property.
	 * @param description the description for the property.
	 * @param defaultValue default value of the property.
	 * @param check a check for valid property values.
	 * @throws FlException if an input argument is incorrect or if some internal error occurs.
	 */
	public IntMatrixProperty(String name, String description, int[][] defaultValue, Check check) throws FlException {
		super(name, description, check);
		set(defaultValue);
		checkStringMatrixValue(getStringMatrix());
	}

	/**
	 * Create a new integer matrix property and specify a default value and a constraint on its value.
	 * 
	 * @param name the name of the property.
	 * @param description the description for the property.
	 * @param defaultExpression string expression of the default value for this property.
	 * @param defaultValue default value of the property.
	 * @param check a check for valid property values.
	 * @throws FlException if an input argument is incorrect or if some internal error occurs.
	 */
	public IntMatrixProperty(String name, String description, String defaultExpression, int[][] defaultValue,
			Check check) throws FlException {
		this(name, description, defaultValue, check);
		// Assigned after the delegated constructor has set and checked defaultValue.
		this.elemDefault = defaultExpression;
	}

	/**
	 * Rounds each entry to the nearest int; rows may differ in length. Entries outside int range,
	 * and NaN, go to throwInvalidValue.
	 */
	private int[][] toIntMatrix() {
		double[][] myMatrix = getDoubleMatrix();
		int[][] res = new int[myMatrix.length][];
		for (int i = 0; i < myMatrix.length; i++) {
			res[i] = new int[myMatrix[i].length];
			for (int j = 0; j < myMatrix[i].length; j++) {
				double myValue = myMatrix[i][j];
				if (myValue >= Integer.MIN_VALUE && myValue <= Integer.MAX_VALUE)
					res[i][j] = (int) Math.round(myValue);
				else
					throwInvalidValue();
			}
		}
		return res;
	}

	@Override
	public void set(double newValue) throws FlException {
		if (FlNumberUtil.isInteger(newValue))
			super.set(newValue);
		else
			throwInvalidValue();
	}

	@Override
	protected void onDoubleMatrixChanged(double[][] myMatrix) {
		validateMatrix(myMatrix);
	}

	@Override
	public void set(double[] newValues) throws FlException {
		// A null array counts as empty. Any non-integer entry rejects the whole array.
		int[] ints = new int[newValues != null ? newValues.length : 0];
		for (int i = 0; i < ints.length; i++)
			if (FlNumberUtil.isInteger(newValues[i]))
				ints[i] = (int) newValues[i];
			else
				throwInvalidValue();

		super.set(newValues);
	}

	@Override
	public void set(double[][] myValues) throws FlException {
		// Validate before storing, so a matrix containing a fraction is rejected whole.
		validateMatrix(myValues);
		super.set(myValues);
	}

	protected void validateMatrix(double[][] myValues) throws FlException {
		// A null matrix or a null row counts as empty. Every entry must be an exact integer.
		int[][] ints = new int[myValues != null ? myValues.length : 0][];
		for (int i = 0; i < ints.length; i++) {
			ints[i] = new int[myValues[i] != null ? myValues[i].length : 0];
			for (int j = 0; j < ints[i].length; j++)
				if (FlNumberUtil.isInteger(myValues[i][j]))
					ints[i][j] = (int) myValues[i][j];
				else
					throwInvalidValue();
		}
	}

	@Override
	public void set(int value) throws FlException {
		super.set((double) value);
	}

	@Override
	public void set(int[] values) throws FlException {
		// null is passed on as null, not as an empty array. Widening int to double is exact.
		double[] newValues = values != null ? new double[values.length] : null;
		for (int i = 0; newValues != null && i < newValues.length; i++)
			newValues[i] = values[i];
		super.set(newValues);
	}

	@Override
	public void set(int[][] values) throws FlException {
		// Null rows stay null, and the other rows are widened entry by entry.
		double[][] newValues = values != null ? new double[values.length][] : null;
		for (int i = 0; newValues != null && i < newValues.length; i++) {
			newValues[i] = values[i] != null ? new double[values[i].length] : null;
			for (int j = 0; newValues[i] != null && j < newValues[i].length; j++)
				newValues[i][j] = values[i][j];
		}
		super.set(newValues);
	}

	@Override
	public int[][] getIntMatrix() throws FlException {
		return toIntMatrix();
	}

	@Override
	public int[] getIntArray() throws FlException {
		// Returns the first column after checkSingleElements, for example {{4},{7}} gives
		// {4,7}.
		checkSingleElements();
		int[][] indices = toIntMatrix();
		int[] result = new int[indices.length];

		for (int i = 0; i < indices.length; i++)
			result[i] = indices[i][0];

		return result;
	}

	@Override
	public int getInt(int row, int column) throws FlException {
		if (!validIndex(row, column)) throw indexOutOfRangeError();
		return toIntMatrix()[row][column];
	}

	@Override
	public void toProp(PropertyBag myProp) throws FlException {
		myProp.setIntMatrix(getName(), toIntMatrix());
	}

	@Override
	public String describeValid() {
		return "A_matrix_of_integers"; //$NON-NLS-1$
	}

	@Override
	public String getKey() {
		StringBuilder key = new StringBuilder();
		// With useBaseKey, every entry is written in base 36 followed by '|', for example {{1,36}}
		// gives "1|10|".
		if (useBaseKey)
			for (int[] row : toIntMatrix())
				for (int anInt : row)
					key.append(Integer.toString(anInt, 36)).append("|");
		else
			key.append(buildKeyString());
		return key.toString();
	}

}
