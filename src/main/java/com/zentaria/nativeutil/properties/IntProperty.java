package com.zentaria.nativeutil.properties;

import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.methods.FlLocale;
import com.zentaria.util.methods.FlNumberUtil;

/**
 * Integer property stored as a double, rounded to the nearest int on read. When strict is false, a
 * fractional value still counts as valid and is rounded.
 */
public class IntProperty extends RealProperty {

	private final boolean strict;

	/**
	 * Returns 0 when the double is outside int range or NaN. For example, 2.6 gives 3.
	 */
	private int roundedValue() {
		double value = currentValue();
		if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE)
			return (int) Math.round(value);
		return 0;
	}

	/**
	 * Creates a new integer property as a double property.
	 * 
	 * @param strict whether the value must be an exact integer to be valid.
	 * @param name the name of the property.
	 * @param description a description of the property.
	 * @param value the default value as a string.
	 */
	public IntProperty(boolean strict, String name, String description, String value) {
		super(name, description, value);
		this.strict = strict;
	}

	/**
	 * Creates a new integer property as a double property, with constraints.
	 * 
	 * @param strict whether the value must be an exact integer to be valid.
	 * @param name the name of the property.
	 * @param description a description of the property.
	 * @param value the default value as a string.
	 * @param check check for a valid property value.
	 */
	public IntProperty(boolean strict, String name, String description, String value, Check check) {
		super(name, description, value, check);
		this.strict = strict;
	}

	/**
	 * Creates a new integer property as a double property.
	 * 
	 * @param strict whether the value must be an exact integer to be valid.
	 * @param name the name of the property.
	 * @param description a description of the property.
	 * @param value the default value.
	 */
	public IntProperty(boolean strict, String name, String description, int value) {
		this(strict, name, description, Integer.toString(value));
	}

	/**
	 * Creates a new integer property as a double property, with constraints.
	 * 
	 * @param strict whether the value must be an exact integer to be valid.
	 * @param name the name of the property.
	 * @param description a description of the property.
	 * @param value the default value.
	 * @param check check for a valid property value.
	 */
	public IntProperty(boolean strict, String name, String description, int value, Check check) {
		this(strict, name, description, Integer.toString(value), check);
	}

	@Override
	public void set(double newValue) throws FlException {
		// The exact-integer test applies whatever strict is. strict is consulted only in isValid
		// and check.
		if (FlNumberUtil.isInteger(newValue))
			super.set(newValue);
		else
			throwInvalidValue();
	}

	@Override
	public int getInt() throws FlException {
		return roundedValue();
	}

	@Override
	public double getDouble() throws FlException {
		// Also rounded, so 2.6 reads back as 3.0.
		return roundedValue();
	}

	@Override
	public void toProp(com.zentaria.nativeutil.PropertyBag myProp) throws FlException {
		// check() throws the specific error where it applies. The generic FlException is reached
		// only if check() returns normally.
		if (isValid())
			myProp.setInt(getName(), roundedValue());
		else {
			check();
			throw new FlException("Internal_error_property_processing"); //$NON-NLS-1$
		}
	}

	@Override
	public String describeValid() {
		return "An_integer"; //$NON-NLS-1$
	}

	@Override
	public String getKey() {
		return Integer.toString(roundedValue());
	}

	@Override
	public String getInvalidKey() {
		// The rounded value is prefixed with '~' and the raw string is appended, for example "~3"
		// + "2.6" gives "~32.6".
		return "~" + roundedValue() + getString(); //$NON-NLS-1$
	}

	@Override
	public boolean isValid() {
		if (super.isValid()) {
			if (!strict)
				return true;
			// Tolerance of 1e-8, looser than the exact isInteger test in set.
			return FlNumberUtil.isNearInteger(currentValue(), 1.0e-8);
		}
		return false;
	}

	@Override
	protected String getDoubleCheckError(double myValue) {
		String error = super.getDoubleCheckError(myValue);
		// The integer error is added only when the base check passed, so base errors take
		// precedence.
		if (error == null && !FlNumberUtil.isNearInteger(myValue, 1.0e-8)) {
			return "Expected_an_integer";
		}
		return error;
	}

	@Override
	public void check() throws FlException {
		super.check();
		boolean valid = true;
		if (!isValid()) {
			try {
				// Reparse the raw string only to test the int range. A parse failure is recorded
				// and leaves valid true.
				double value = parseValue(getString());
				valid = value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE;
			} catch (FlException e) {
				recordError(e);
			}
		}

		// An out-of-range value throws even when strict is false. A non-integer throws only when
		// strict is true. && binds before ||.
		if (valid == false || isValid() == false && strict)
			throw new FlException("X_must_be_an_integer#'" + //$NON-NLS-1$
					FlLocale.getString(getDescription()) + "' (" + getName() + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

}
