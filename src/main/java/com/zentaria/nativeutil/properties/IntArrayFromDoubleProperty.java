package com.zentaria.nativeutil.properties;

import com.zentaria.util.exceptions.CsParserException;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.methods.FlLocale;
import com.zentaria.util.methods.FlNumberUtil;
import com.zentaria.util.methods.FlStringUtil;

/**
 * An integer array property which is stored as a double array.
 */
public class IntArrayFromDoubleProperty extends RealArrayProperty {

	/**
	 * Rounds each stored double to the nearest int. Math.round rounds halves up, so 2.5 gives 3
	 * and -2.5 gives -2. Entries outside int range, and NaN, go to throwInvalidValue.
	 */
	private int[] roundedInts() {
		double[] doubles = getDoubleArray();
		int[] ints = new int[doubles.length];
		for (int i = 0; i < doubles.length; i++) {
			if (doubles[i] >= Integer.MIN_VALUE && doubles[i] <= Integer.MAX_VALUE)
				ints[i] = (int) Math.round(doubles[i]);
			else
				throwInvalidValue();
		}
		return ints;
	}
	
	/**
	 * Create a new integer array property (as a double variable array) with the given description and limited to the
	 * given array of string values.
	 * 
	 * @param name the name of the property.
	 * @param description a description of the property.
	 * @param values an array of valid values for this property.
	 * @throws FlException if some internal error occurs.
	 */
	public IntArrayFromDoubleProperty(String name, String description, String[] values) throws FlException {
		super(name, description, values);
	}

	/**
	 * Create a new integer array property (as a double variable array) with constraints on its value.
	 * 
	 * @param name the name of the property.
	 * @param description the description for the property.
	 * @param values an array of valid values for this property.
	 * @param constraint a constraint for a valid property value.
	 * @throws FlException if an input argument is incorrect or if some internal error occurs.
	 */
	public IntArrayFromDoubleProperty(String name, String description, String[] values, Check constraint)
			throws FlException {
		super(name, description, values, constraint);
	}

	/**
	 * Create a new integer array property (as a double variable array) and specify a default value and a constraint on
	 * its value.
	 * 
	 * @param name the name of the property.
	 * @param description the description for the property.
	 * @param values an array of valid values for this property.
	 * @param defaultValue default value of the property.
	 * @param constraint a constraint for a valid property value.
	 * @throws FlException if an input argument is incorrect or if some internal error occurs.
	 */
	public IntArrayFromDoubleProperty(String name, String description, String[] values, String defaultValue,
			Check constraint) throws FlException {
		this(name, description, values, constraint);
		this.elemDefault = defaultValue;
	}
	
	/**
	 * Creates a new integer array property (as a double variable array) with the given description and default value.
	 * 
	 * @param name the name of the property.
	 * @param description a description of the property.
	 * @param defaultValue the default value.
	 * @throws FlException if some internal error occurs.
	 */
	public IntArrayFromDoubleProperty(String name, String description, int[] defaultValue) throws FlException {
		super(name, description, FlStringUtil.valueOf(defaultValue));
	}

	/**
	 * Creates a new integer array property (as a double variable array) with the given description 
	 * and default value and constraint.
	 * 
	 * @param name the name of the property.
	 * @param description a description of the property.
	 * @param defaultValue the default value.
	 * @param constraint a constraint on the property value.
	 * @throws FlException if some internal error occurs.
	 */
	public IntArrayFromDoubleProperty(String name, String description, int[] defaultValue, Check constraint) throws FlException {
		super(name, description, FlStringUtil.valueOf(defaultValue), constraint);
	}

	/**
	 * Set this property as an integer value. If it is a fractional number a CsParserException is thrown.
	 * 
	 * @param newValue value to store in this property
	 * @exception CsParserException value is a fractional number
	 * @exception FlException error occurred
	 */
	@Override
	public void set(double newValue) throws FlException {
		// Accepts values within 1e-8 of an integer, such as 3.000000001. The double is passed on
		// unrounded, and getIntArray rounds it on read.
		if (FlNumberUtil.isNearInteger(newValue, 1.0e-8))
			super.set(newValue);
		else
			throw new CsParserException("Property_X_requires_an_integer_array#" + FlLocale.getString(getDescription()));
	}

	@Override
	public void set(double[] newValues) throws FlException {
		// A null array counts as empty. Any entry farther than 1e-8 from an integer rejects the
		// whole array.
		int[] ints = new int[newValues != null ? newValues.length : 0];
		for (int i = 0; i < ints.length; i++)
			if (FlNumberUtil.isNearInteger(newValues[i], 1.0e-8))
				ints[i] = (int) newValues[i];
			else
				throw new CsParserException("Property_X_requires_an_integer_array#" + FlLocale.getString(getDescription()));

		super.set(newValues);
	}
	
	/**
	 * Uses the same 1e-8 tolerance as set(double) and throws CsParserException naming the
	 * description.
	 */
	private void checkIntegers(double[] values) {
		for (int i = 0; i < values.length; i++)
			if (!FlNumberUtil.isNearInteger(values[i], 1.0e-8))
				throw new CsParserException("Property_X_requires_an_integer_array#" + FlLocale.getString(getDescription()));
	}

	@Override
	protected void setValues(double[] value) throws FlException {
		super.setValues(value);
		checkIntegers(value);
	}

	@Override
	protected void storeDoubleValues(PropValueCopy propValueCopy, double[] value) {
		// Checked before storing, so a non-integer entry throws before super.storeDoubleValues is
		// called.
		checkIntegers(value);
		super.storeDoubleValues(propValueCopy, value);
	}
	
	@Override
	public void setIndex(double myValue, int i) throws FlException {
		// Same 1e-8 tolerance as the other setters.
		if (FlNumberUtil.isNearInteger(myValue, 1.0e-8))
			super.setIndex(myValue, i);
		else
			throwInvalidValue();
	}

	@Override
	public int[] getIntArray() throws FlException {
		return roundedInts();
	}

	@Override
	public int getInt(int i) throws FlException {
		// Check first, so a bad index gives indexError and not an ArrayIndexOutOfBoundsException.
		if (!validIndex(i)) {
			throw indexError(i);
		} else
			return roundedInts()[i];
	}

	@Override
	public void toProp(com.zentaria.nativeutil.PropertyBag myProp) throws FlException {
		myProp.setIntVector(getName(), roundedInts());
	}

	@Override
	public String describeValid() {
		return "An_array_of_integers";//$NON-NLS-1$
	}

	@Override
	public String getKey() {
		StringBuilder myKey = new StringBuilder();
		// Each rounded int is written in base 36 followed by '|', for example {35} gives "z|".
		for (int anInt : roundedInts())
			myKey.append(Integer.toString(anInt, 36)).append("|");
		return myKey.toString();
	}
}
