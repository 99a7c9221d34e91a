package com.zentaria.nativeutil.properties;

import com.zentaria.nativeutil.PropertyBag;
import com.zentaria.nativeutil.parser.ParseUtil;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.methods.FlNumberUtil;
import com.zentaria.util.methods.FlStringUtil;

/**
 * Integer array property kept as one row of string tokens. The parsed ints are stored beside it,
 * in the resolved property value if there is one, otherwise in the local values field.
 */
public class IntArrayProperty extends StringArrayProperty2 {

	/**
	 * Stores the values in the resolved property value, or locally if there is none.
	 */
	private void storeValues(PropValueCopy propValueCopy, int[] newValues) {
		// The ints and the string row must reach the same copy. If the copy resolves to no
		// property value, the local field takes the ints.
		if (resolvePropValue(propValueCopy) != null)
			resolvePropValue(propValueCopy).setIntArrayValue(newValues);
		else
			this.values = newValues;
	}

	/**
	 * Read by getIntArray only while getPropValue() is null. It stays null until something is
	 * stored locally.
	 */
	private int[] values;

	/**
	 * Create a new integer array property.
	 * 
	 * @param name the name of the property.
	 * @param description the description for the property.
	 * @param values an array of valid values for this property.
	 * @throws FlException if an input argument is incorrect or if some internal error occurs.
	 */
	public IntArrayProperty(String name, String description, String[] values) throws FlException {
		super(Property.PropertyType.integerarray, name, description, values);
	}

	/**
	 * Create a new integer array property with constraints on its value.
	 * 
	 * @param name the name of the property.
	 * @param description the description for the property.
	 * @param values an array of valid values for this property.
	 * @param constraint a constraint for a valid property value.
	 * @throws FlException if an input argument is incorrect or if some internal error occurs.
	 */
	public IntArrayProperty(String name, String description, String[] values, Check constraint) throws FlException {
		super(Property.PropertyType.integerarray, name, description, values, constraint);
	}

	/**
	 * Create a new integer array property and specify a default value and a constraint on its value.
	 * 
	 * @param name the name of the property.
	 * @param description the description for the property.
	 * @param values an array of valid values for this property.
	 * @param defaultValue default value of the property.
	 * @param constraint a constraint for a valid property value.
	 * @throws FlException if an input argument is incorrect or if some internal error occurs.
	 */
	public IntArrayProperty(String name, String description, String[] values, String defaultValue, Check constraint)
			throws FlException {
		this(name, description, values, constraint);
		// Assigned after the delegated constructor has run. The raw default expression is not
		// parsed or checked here.
		this.elemDefault = defaultValue;
	}

	/**
	 * Create a new integer array property.
	 * 
	 * @param name the name of the property.
	 * @param description the description for the property.
	 * @param defaultValue default value of the property.
	 * @throws FlException if an input argument is incorrect or if some internal error occurs.
	 */
	public IntArrayProperty(String name, String description, String defaultValue) throws FlException {
		super(Property.PropertyType.integerarray, name, description);
		set(defaultValue);
		// Checks the string form that set just stored, so the default is validated during
		// construction.
		checkStringMatrixValue(getStringMatrix());
	}

	/**
	 * Create a new integer array property with constraints on its value.
	 * 
	 * @param name the name of the property.
	 * @param description the description for the property.
	 * @param defaultValue default value of the property.
	 * @param constraint a constraint for a valid property value.
	 * @throws FlException if an input argument is incorrect or if some internal error occurs.
	 */
	public IntArrayProperty(String name, String description, String defaultValue, Check constraint) throws FlException {
		super(Property.PropertyType.integerarray, name, description, constraint);
		set(defaultValue);
		checkStringMatrixValue(getStringMatrix());
	}

	/**
	 * Creates a new int array property with a given description and default value.
	 * 
	 * @param name the name of the property.
	 * @param description a description of the property.
	 * @param defaultValue the default value.
	 * @throws FlException if some internal error occurs.
	 */
	public IntArrayProperty(String name, String description, int[] defaultValue) throws FlException {
		super(Property.PropertyType.integerarray, name, description);
		set(defaultValue);
		checkStringMatrixValue(getStringMatrix());
	}

	/**
	 * Create a new integer array property with constraints on its value.
	 * 
	 * @param name the name of the property.
	 * @param description the description for the property.
	 * @param defaultValue default value of the property.
	 * @param constraint a constraint for a valid property value.
	 * @throws FlException if an input argument is incorrect or if some internal error occurs.
	 */
	public IntArrayProperty(String name, String description, int[] defaultValue, Check constraint) throws FlException {
		super(Property.PropertyType.integerarray, name, description, constraint);
		set(defaultValue);
		checkStringMatrixValue(getStringMatrix());
	}

	/**
	 * Sets the value of this property to the given expression.
	 * 
	 * @param expr an arbitrary string expression.
	 * @throws FlException if the given expression is invalid.
	 */
	@Override
	public void set(String expr) throws FlException {
		set(ParseUtil.splitTokens(expr));
	}

	@Override
	protected void applyValues(PropValueCopy propValueCopy, String[] value, boolean undoable) throws FlException {
		// Parse and check come before storing, so bad tokens leave the stored ints as they were.
		// The ints are stored before storeMatrix so both forms go into the same copy.
		int[] intValues = ParseUtil.toIntArray(value);
		checkIntArrayValue(intValues);
		storeValues(propValueCopy, intValues);
		// The tokens are wrapped as a one-row matrix, for example {"1","2"} becomes {{"1","2"}}.
		storeMatrix(propValueCopy, new String[][] { value }, undoable);
	}

	/**
	 * Sets the value of this property to a single integer value.
	 * 
	 * @param value the value to set.
	 * @throws FlException if the given value is invalid.
	 */
	@Override
	public void set(int value) throws FlException {
		set(new int[] { value });
	}

	/**
	 * Sets the value of this property to a double. This is permitted only if the value represents a valid integer.
	 * 
	 * @param value the value to set.
	 * @throws FlException if the given value is invalid.
	 */
	@Override
	public void set(double value) throws FlException {
		// Only exact integers are accepted: 3.0 sets 3, while 3.5 is rejected.
		if (FlNumberUtil.isInteger(value)) {
			set((int) value);
		} else {
			throwInvalidValue();
		}
	}

	/**
	 * Sets the value of this property to the given integer array.
	 * 
	 * @param value an arbitrary integer array.
	 * @throws FlException if the given array is invalid.
	 */
	@Override
	public void set(int[] value) throws FlException {
		checkIntArrayValue(value);

		// Work on a copy so that the ints and the string row are applied together, as one undoable
		// change.
		PropValueCopy propValueCopy = copyPropValue();
		storeValues(propValueCopy, value);
		// For example, {4, 10} is stored as the row {"4","10"}.
		storeMatrix(propValueCopy, new String[][] { FlStringUtil.valueOf(value) }, true);
	}

	/**
	 * Sets the value of this property to the given double-valued array, which is permitted only if all entries are
	 * integers.
	 * 
	 * @param value an arbitrary double-valued array.
	 * @throws FlException if the given value is invalid.
	 */
	@Override
	public void set(double[] value) throws FlException {
		// A null array counts as empty. throwInvalidValue is reached before set(ints), so a single
		// fraction rejects the whole array.
		int[] ints = new int[value != null ? value.length : 0];
		for (int i = 0; i < ints.length; i++)
			if (FlNumberUtil.isInteger(value[i])) {
				ints[i] = (int) value[i];
			} else {
				throwInvalidValue();
			}
		set(ints);
	}

	@Override
	public void setIndex(int value, int idx) throws FlException {
		// Goes through the string path, for example 7 becomes "7".
		setIndex(FlStringUtil.valueOf(value), idx);
	}

	@Override
	public final int[] getIntArray() throws FlException {
		// The property value wins when present. The local array is the fallback and may be null.
		if (getPropValue() != null)
			return getPropValue().getIntArrayValue();
		else
			return values;
	}

	/**
	 * Returns the value at row <code>idx</code>.
	 * 
	 * @param idx the row index.
	 * @return the value at row <code>idx</code>.
	 * @throws FlException if an error occurs.
	 */
	@Override
	public int getInt(int idx) throws FlException {
		// Check first, so a bad index gives indexError and not an ArrayIndexOutOfBoundsException.
		if (!validIndex(idx))
			throw indexError(idx);

		return getIntArray()[idx];
	}

	@Override
	public void toProp(PropertyBag prop) throws FlException {
		prop.setIntVector(getName(), getIntArray());
	}

	@Override
	public String describeValid() {
		return "An_array_of_integers"; //$NON-NLS-1$
	}

	@Override
	public String getKey() {
		StringBuilder key = new StringBuilder();
		// Each int is written in base 36 followed by '|', for example {35, 36} gives "z|10|". An
		// empty array gives "" and null gives "null".
		int[] value = getIntArray();
		if (value != null) {
			for (int anInt : value)
				key.append(Integer.toString(anInt, 36)).append("|");
		} else
			key.append("null");
		return key.toString();
	}
}
