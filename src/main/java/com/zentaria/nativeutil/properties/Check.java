/*
 * Check is the abstract base for property value checks. Every isValid overload returns false until
 * a subclass overrides it, and each getCheckError form turns the isValid result into null or a
 * fixed error key. The getUnitError forms pass work to whatever getUnit returns. Each overload
 * that takes a ValueSource installs that container in the instance field valueSource, calls the
 * plain overload, and puts the previous container back in a finally block. While the swap lasts,
 * any call on the same object sees the swapped container.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.util.interfaces.IUnitConverter;
import com.zentaria.util.interfaces.ValueSource;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Collections;

/**
 * Subclasses must supply describeValid and override the isValid or list methods for the value
 * types they accept.
 */
public abstract class Check {
	
	/**
	 * The similar event Dependency. See {@link Check#refreshDependAttr}.
	 */
	public static class DependAttribute {
		private final Object value;
		private final String name;

		/**
		 * Stores the pair exactly as given; neither argument is checked for null.
		 */
		public DependAttribute(Object objectValue, String objectName) {
			this.value = objectValue;
			this.name = objectName;
		}
		public Object getValue() {
			return value;
		}
		public String getName() {
			return name;
		}
	}
	
	/**
	 * The general event Dependency. See {@link Check#refreshDependNamedEvent}.
	 */
	public static class DependNamedEvent {
		private final Object value;
		private final String name;

		public DependNamedEvent(Object objectValue, String objectName) {
			this.value = objectValue;
			this.name = objectName;
		}
		public Object getValue() {
			return value;
		}
		public String getName() {
			return name;
		}
	}

	/**
	 * Names set by setRefreshDependProps, or null until it is called. A varargs array passed in by
	 * the caller is stored as that same array.
	 */
	private String dependProps[] = null;
	/**
	 * Container read by subclass checks and handed to a separate UnitCheck in getUnitError. The
	 * overloads that take a ValueSource replace it only for the length of one call.
	 */
	private ValueSource valueSource = null;
	
	/**
	 * Every isValid overload here returns false, so a subclass that does not override the matching
	 * type makes getCheckError report Invalid_property_value for that type.
	 */
	public boolean isValid(String value) {
		return false;
	}

	public boolean isValid(String values[]) {
		return false;
	}

	public boolean isValid(String values[][]) {
		return false;
	}

	/**
	 * When getUnit returns this same object, the two-argument overload is called without a
	 * container argument. Any other UnitCheck receives this check's current container. If there is
	 * no unit check, the result is null.
	 */
	public String[][] getUnitError(String value, int expectedPhysUnitFlags) {
		UnitCheck unit = getUnit();
		
		if (unit == this) {
			return unit.getUnitError(value, expectedPhysUnitFlags);
		} else if(unit != null) {
			return unit.getUnitError(value, expectedPhysUnitFlags,
							getCurrentParameterContainer());
		}
		
		return null;
	}

	/**
	 * Same three-way choice as the single-string form, applied to a row of values.
	 */
	public String[][] getUnitError(String values[], int expectedPhysUnitFlags) {
		UnitCheck unit = getUnit();
		
		if (unit == this) {
			return unit.getUnitError(values, expectedPhysUnitFlags);
		} else if(unit != null) {
			return unit.getUnitError(values, expectedPhysUnitFlags,
							getCurrentParameterContainer());
		}
		
		return null;
	}

	/**
	 * Same three-way choice as the single-string form, applied to a matrix.
	 */
	public String[][] getUnitError(String values[][],
								   int expectedPhysUnitFlags) {
		UnitCheck unit = getUnit();
		
		if (unit == this) {
			return unit.getUnitError(values, expectedPhysUnitFlags);
		} else if(unit != null) {
			return unit.getUnitError(values, expectedPhysUnitFlags,
							getCurrentParameterContainer());
		}
		
		return null;
	}

	/**
	 * Checks one cell, expMat[ri][ci], and calls getUnit twice. Unlike the other forms, it passes
	 * no container, even when the unit check is a different object.
	 */
	public String getUnitError(String expMat[][], int ri, int ci,
							   int expectedPhysUnitFlags) {		
		if (getUnit() != null) {
			return getUnit().getUnitError(expMat, ri, ci, expectedPhysUnitFlags);
		}
		
		return null;
	}

	public boolean isValid(double value) {
		return false;
	}

	public boolean isValid(double values[]) {
		return false;
	}

	public boolean isValid(double values[][]) {
		return false;
	}

	public boolean isValid(int value) {
		return false;
	}

	public boolean isValid(int values[]) {
		return false;
	}

	public boolean isValid(int values[][]) {
		return false;
	}
	
	public String[] getAllowedValues() {
		return null;
	}

	public String[] getDescriptions() {
		return null;
	}

	/**
	 * Pairs the current allowed values with their descriptions through findDescription. Subclasses
	 * that keep the default list methods always get null.
	 */
	public String getDescription(String value) {
		return findDescription(value, getAllowedValues(), getDescriptions());
	}

	/**
	 * Searches linearly and pairs allowed[i] with description[i]. For example, allowed {"a","b"},
	 * description {"A","B"} and value "b" return "B". The result is null if either array is null
	 * or nothing matches. A null entry in allowed throws NullPointerException when the loop
	 * reaches it.
	 */
	protected String findDescription(String value, String allowed[],
									 String description[]) {
		if (allowed == null || description == null) {
			return null;
		}
		for (int i = 0; i < allowed.length; i++) {
			if (allowed[i].equals(value)) {
				return description[i];
			}
		}
		return null;
	}
	
	public int[] getAllowedInts() {
		return null;
	}
	
	/**
	 * Specifies dependencies - names of properties that when changed require a
	 * refresh.
	 *
	 * @param names property names
	 *
	 * @deprecated use {@link #setRefreshDependProps(String...)}
	 */
	@Deprecated
	public void setAllowedValuesDependProps(String ... names) {
		// call new method
		setRefreshDependProps(names);
	}

	/**
	 * Specifies dependencies - names of properties that when changed require a
	 * refresh.
	 *
	 * @param names property names
	 */
	public void setRefreshDependProps(String ... names) {
		// Replaces any earlier list. Passing no names stores an empty array, not null.
		dependProps = names;
	}

	/**
	 * Returns the names set by setRefreshDependProps().
	 *
	 * @return object names
	 */
	public String[] refreshDependProps(){
		// Returns null if setRefreshDependProps was never called, so callers must handle null as
		// well as an empty array.
		return dependProps;
	}

	/** The similar event Dependency.
	 *
	 * @return object value/name pair, and null if no dependency is present.
	 */
	public DependAttribute refreshDependAttr(){
		// No dependency by default; a subclass overrides this to return its value and name pair.
		return null;
	}

	/** The general event Dependency.
	 *
	 * @return object value/name pair, and null if no dependency is present.
	 */
	public DependNamedEvent refreshDependNamedEvent() {
		// Same default as refreshDependAttr: null means no named event dependency.
		return null;
	}
	
	/**
	 * Returns a description which explains what constitutes a valid value.
	 *
	 * @return description of valid value
	 */
	public abstract String[] describeValid();
	
	/**
	 * A null unit makes every container-free getUnitError form return null.
	 */
	public UnitCheck getUnit() {
		return null;
	}
	
	public IUnitConverter getUnitConverter() {
		return null;
	}
	
	/**
	 * Defaults to the same converter as getUnitConverter; a subclass can override it to supply a
	 * separate converter for parameters.
	 */
	public IUnitConverter getParameterUnitConverter() {
		return getUnitConverter();
	}

	/**
	 * Reports at most one error for the whole matrix, not one per cell. An invalid 3x2 matrix
	 * yields {{"Invalid_property_value"}}, and a valid one yields null.
	 */
	public String[][] getCheckError(double value[][]) {
		if (isValid(value)) {
			return null;
		} else {
			return new String[][]{{"Invalid_property_value"}};
		}
	}

	/**
	 * Same single-error rule for a row: either null or a one-element array.
	 */
	public String[] getCheckError(double value[]) {
		if (isValid(value)) {
			return null;
		} else {
			return new String[]{"Invalid_property_value"};
		}
	}

	public String getCheckError(double value) {
		if (isValid(value)) {
			return null;
		} else {
			return "Invalid_property_value";
		}
	}
	
	public String[][] getCheckError(String value[][]) {
		if (isValid(value)) {
			return null;
		} else {
			return new String[][]{{"Invalid_property_value"}};
		}
	}

	public String[] getCheckError(String value[]) {
		if (isValid(value)) {
			return null;
		} else {
			return new String[]{"Invalid_property_value"};
		}
	}

	/**
	 * The value is the key Invalid_property_value, not display text.
	 */
	public String getCheckError(String value) {
		if (isValid(value)) {
			return null;
		} else {
			return "Invalid_property_value";
		}
	}
	
	/**
	 * Warnings never block a value. The default is null at every granularity unless a subclass
	 * overrides it.
	 */
	public String getCheckWarning(Property property, int row, int col) {
		return null;
	}
	
	public String getCheckWarning(Property property, int row) {
		return null;
	}
	
	public String getCheckWarning(Property property) {
		return null;
	}
	
	public String tooltipValid(){
		return "";
	}

	/**
	 * Does the object of the check exist in the current model.
	 * <p>
	 * By default it returns {@code true}.
	 *
	 * @return true if referred object names are in current model
	 */
	public boolean isInCurrentModel() {
		return true;
	}
	
	/**
	 * Returns whether the sequence name shall be included in the tag prefix.
	 * <p>
	 * By default it returns {@code false}.
	 * @return true=include, false=don't include
	 */
	public boolean includeSequenceInTag() {
		return false;
	}

	/**
	 * Is multiple selection allowed.
	 * <p>
	 * By default it returns {@code false}. Can be overriden.
	 * @return true if multiple selection is allowed
	 */
	public boolean isMultipleEdit() {
		return false;
	}
	
	public DimensionRange getDimension() {
		return null;
	}
	
	/**
	 * Inclusive bounds for the outer length (the number of rows) and the inner length (the length
	 * of the first row).
	 */
	public static class DimensionRange {
		private final int minOuter;
		private final int maxOuter;
		private final int minInner;
		private final int maxInner;
		
		protected DimensionRange(int minOuter, int maxOuter,
								 int minInner, int maxInner) {
			this.minOuter = minOuter;
			this.maxOuter = maxOuter;
			this.minInner = minInner;
			this.maxInner = maxInner;
		}
		
		/**
		 * Returns true only when the shape is out of bounds as given but fits with outer and inner
		 * swapped. With bounds outer 1..1 and inner 3..3, a 3x1 matrix fails the first test, since
		 * outer is 3. Swapped, its inner 1 lies in 1..1 and its outer 3 lies in 3..3, so the
		 * result is true. A 1x3 matrix already fits, so the result is false.
		 */
		public boolean isTransposedShape(Object matrix[]) {
			int outer = matrix.length;
			int inner = 0;
			
			if (outer > 0) {
				// Only the first element is measured. If it is not an array, inner stays 0; if it
				// is null, getClass throws NullPointerException. An empty matrix gives 0 and 0.
				if (matrix[0].getClass().isArray()) {
					inner = Array.getLength(matrix[0]);
				}
			}
			
			if (outer >= this.minOuter && outer <= this.maxOuter &&
				inner >= this.minInner && inner <= this.maxInner) {
				// still in bounds
				return false;
			}
			
			if (inner >= this.minOuter && inner <= this.maxOuter &&
				outer >= this.minInner && outer <= this.maxInner) {
				// dimensions match when transposed
				return true;
			}
			
			// out of bounds
			return false;
		}
	}
	
	/**
	 * Empty by default, so callers can iterate the result without a null check.
	 */
	public Collection<? extends Object> getEventHandlerInitializers() {
		return Collections.emptyList();
	}
	
	public Collection<? extends Object> getEventHandlers() {
		return Collections.emptyList();
    }

	/**
	 * Returns this so the container can be set and a check method called in one expression.
	 */
	public final Check setCurrentParameterContainer(ValueSource vs) {
		this.valueSource = vs;
		return this;
	}

	public final ValueSource getCurrentParameterContainer() {
		return this.valueSource;
	}

	/**
	 * Compares by identity. If vs is already installed, the call goes straight through. Otherwise
	 * vs is installed, and the finally block restores the previous container even when the
	 * subclass check throws. Passing null temporarily clears the container.
	 */
	public final boolean isValid(String value, ValueSource vs) {
		ValueSource tmp = getCurrentParameterContainer();

		if (vs == tmp) {
			return isValid(value);
		}

		try {
			setCurrentParameterContainer(vs);
			
			return isValid(value);
		} finally {
			setCurrentParameterContainer(tmp);
		}
	}

	/**
	 * Same swap-and-restore pattern as the single-string form.
	 */
	public final boolean isValid(String value[], ValueSource vs) {
		ValueSource tmp = getCurrentParameterContainer();

		if (vs == tmp) {
			return isValid(value);
		}

		try {
			setCurrentParameterContainer(vs);
			
			return isValid(value);
		} finally {
			setCurrentParameterContainer(tmp);
		}
	}

	public final boolean isValid(String value[][], ValueSource vs) {
		ValueSource tmp = getCurrentParameterContainer();

		if (vs == tmp) {
			return isValid(value);
		}

		try {
			setCurrentParameterContainer(vs);
			
			return isValid(value);
		} finally {
			setCurrentParameterContainer(tmp);
		}
	}

	/**
	 * Same pattern for numeric values; the overridden isValid(double) can read the swapped
	 * container.
	 */
	public final boolean isValid(double value, ValueSource vs) {
		ValueSource tmp = getCurrentParameterContainer();

		if (vs == tmp) {
			return isValid(value);
		}

		try {
			setCurrentParameterContainer(vs);
			
			return isValid(value);
		} finally {
			setCurrentParameterContainer(tmp);
		}
	}

	public final boolean isValid(double value[], ValueSource vs) {
		ValueSource tmp = getCurrentParameterContainer();

		if (vs == tmp) {
			return isValid(value);
		}

		try {
			setCurrentParameterContainer(vs);
			
			return isValid(value);
		} finally {
			setCurrentParameterContainer(tmp);
		}
	}

	public final boolean isValid(double value[][], ValueSource vs) {
		ValueSource tmp = getCurrentParameterContainer();

		if (vs == tmp) {
			return isValid(value);
		}

		try {
			setCurrentParameterContainer(vs);
			
			return isValid(value);
		} finally {
			setCurrentParameterContainer(tmp);
		}
	}

	/**
	 * Same pattern for integer values.
	 */
	public final boolean isValid(int value, ValueSource vs) {
		ValueSource tmp = getCurrentParameterContainer();

		if (vs == tmp) {
			return isValid(value);
		}

		try {
			setCurrentParameterContainer(vs);
			
			return isValid(value);
		} finally {
			setCurrentParameterContainer(tmp);
		}
	}

	public final boolean isValid(int value[], ValueSource vs) {
		ValueSource tmp = getCurrentParameterContainer();

		if (vs == tmp) {
			return isValid(value);
		}

		try {
			setCurrentParameterContainer(vs);
			
			return isValid(value);
		} finally {
			setCurrentParameterContainer(tmp);
		}
	}

	public final boolean isValid(int value[][], ValueSource vs) {
		ValueSource tmp = getCurrentParameterContainer();

		if (vs == tmp) {
			return isValid(value);
		}

		try {
			setCurrentParameterContainer(vs);
			
			return isValid(value);
		} finally {
			setCurrentParameterContainer(tmp);
		}
	}
	
	/**
	 * Not final, unlike the other container overloads, so a subclass may override it. The plain
	 * getAllowedValues runs with vs installed.
	 */
	public String[] getAllowedValues(ValueSource vs) {
		ValueSource tmp = getCurrentParameterContainer();

		if (vs == tmp) {
			return getAllowedValues();
		}

		try {
			setCurrentParameterContainer(vs);
			
			return getAllowedValues();
		} finally {
			setCurrentParameterContainer(tmp);
		}
	}

	public final String[] getDescriptions(ValueSource vs) {
		ValueSource tmp = getCurrentParameterContainer();

		if (vs == tmp) {
			return getDescriptions();
		}

		try {
			setCurrentParameterContainer(vs);
			
			return getDescriptions();
		} finally {
			setCurrentParameterContainer(tmp);
		}
	}

	/**
	 * Both getAllowedValues and getDescriptions run under vs, so the pairing in findDescription
	 * uses lists computed for the same container.
	 */
	public final String getDescription(String value, ValueSource vs) {
		ValueSource tmp = getCurrentParameterContainer();

		if (vs == tmp) {
			return getDescription(value);
		}

		try {
			setCurrentParameterContainer(vs);
			
			return getDescription(value);
		} finally {
			setCurrentParameterContainer(tmp);
		}
	}
	
	/**
	 * Same pattern, for subclasses that expose their allowed values as integers.
	 */
	public final int[] getAllowedInts(ValueSource vs) {
		ValueSource tmp = getCurrentParameterContainer();

		if (vs == tmp) {
			return getAllowedInts();
		}

		try {
			setCurrentParameterContainer(vs);
			
			return getAllowedInts();
		} finally {
			setCurrentParameterContainer(tmp);
		}
	}
	
	/**
	 * Lets a validity explanation depend on the container, for example when the allowed range
	 * comes from other parameters.
	 */
	public final String[] describeValid(ValueSource vs) {
		ValueSource tmp = getCurrentParameterContainer();

		if (vs == tmp) {
			return describeValid();
		}

		try {
			setCurrentParameterContainer(vs);
			
			return describeValid();
		} finally {
			setCurrentParameterContainer(tmp);
		}
	}

	/**
	 * Runs getCheckError under vs, so the isValid result it wraps reflects that container.
	 */
	public final String getCheckError(String value, ValueSource vs) {
		ValueSource tmp = getCurrentParameterContainer();

		if (vs == tmp) {
			return getCheckError(value);
		}

		try {
			setCurrentParameterContainer(vs);
			
			return getCheckError(value);
		} finally {
			setCurrentParameterContainer(tmp);
		}
	}

	public final String[][] getCheckError(String value[][], ValueSource vs) {
		ValueSource tmp = getCurrentParameterContainer();

		if (vs == tmp) {
			return getCheckError(value);
		}

		try {
			setCurrentParameterContainer(vs);
			
			return getCheckError(value);
		} finally {
			setCurrentParameterContainer(tmp);
		}
	}

	public final String getCheckError(double value, ValueSource vs) {
		ValueSource tmp = getCurrentParameterContainer();

		if (vs == tmp) {
			return getCheckError(value);
		}

		try {
			setCurrentParameterContainer(vs);
			
			return getCheckError(value);
		} finally {
			setCurrentParameterContainer(tmp);
		}
	}

	public final String[] getCheckError(double value[], ValueSource vs) {
		ValueSource tmp = getCurrentParameterContainer();

		if (vs == tmp) {
			return getCheckError(value);
		}

		try {
			setCurrentParameterContainer(vs);
			
			return getCheckError(value);
		} finally {
			setCurrentParameterContainer(tmp);
		}
	}

	/**
	 * Same pattern; the result is still a single-cell matrix or null.
	 */
	public final String[][] getCheckError(double value[][], ValueSource vs) {
		ValueSource tmp = getCurrentParameterContainer();

		if (vs == tmp) {
			return getCheckError(value);
		}

		try {
			setCurrentParameterContainer(vs);
			
			return getCheckError(value);
		} finally {
			setCurrentParameterContainer(tmp);
		}
	}

	/**
	 * While vs is installed, the inner call hands vs on to a separate UnitCheck through
	 * getCurrentParameterContainer.
	 */
	public final String[][] getUnitError(String value, int expectedPhysUnitFlags,
										 ValueSource vs) {
		ValueSource tmp = getCurrentParameterContainer();

		if (vs == tmp) {
			return getUnitError(value, expectedPhysUnitFlags);
		}

		try {
			setCurrentParameterContainer(vs);
			
			return getUnitError(value, expectedPhysUnitFlags);
		} finally {
			setCurrentParameterContainer(tmp);
		}
	}

	public final String[][] getUnitError(String value[], int expectedPhysUnitFlags,
								   ValueSource vs) {
		ValueSource tmp = getCurrentParameterContainer();

		if (vs == tmp) {
			return getUnitError(value, expectedPhysUnitFlags);
		}

		try {
			setCurrentParameterContainer(vs);
			
			return getUnitError(value, expectedPhysUnitFlags);
		} finally {
			setCurrentParameterContainer(tmp);
		}
	}

	public final String[][] getUnitError(String value[][], int expectedPhysUnitFlags,
									ValueSource vs) {
		ValueSource tmp = getCurrentParameterContainer();

		if (vs == tmp) {
			return getUnitError(value, expectedPhysUnitFlags);
		}

		try {
			setCurrentParameterContainer(vs);
			
			return getUnitError(value, expectedPhysUnitFlags);
		} finally {
			setCurrentParameterContainer(tmp);
		}
	}

	/**
	 * Same swap-and-restore pattern around the single-cell unit check.
	 */
	public final String getUnitError(String expMat[][], int ri, int ci,
									 int expectedPhysUnitFlags, ValueSource vs) {
		ValueSource tmp = getCurrentParameterContainer();

		if (vs == tmp) {
			return getUnitError(expMat, ri, ci, expectedPhysUnitFlags);
		}

		try {
			setCurrentParameterContainer(vs);
			
			return getUnitError(expMat, ri, ci, expectedPhysUnitFlags);
		} finally {
			setCurrentParameterContainer(tmp);
		}
	}

	/**
	 * Same pattern for warnings, so an overriding getCheckWarning can compare the property with
	 * values in vs.
	 */
	public final String getCheckWarning(Property property, ValueSource vs) {
		ValueSource tmp = getCurrentParameterContainer();

		if (vs == tmp) {
			return getCheckWarning(property);
		}

		try {
			setCurrentParameterContainer(vs);
			
			return getCheckWarning(property);
		} finally {
			setCurrentParameterContainer(tmp);
		}
	}

	public final String getCheckWarning(Property property, int row, ValueSource vs) {
		ValueSource tmp = getCurrentParameterContainer();

		if (vs == tmp) {
			return getCheckWarning(property, row);
		}

		try {
			setCurrentParameterContainer(vs);
			
			return getCheckWarning(property, row);
		} finally {
			setCurrentParameterContainer(tmp);
		}
	}

	public final String getCheckWarning(Property property, int row, int col,
										ValueSource vs) {
		ValueSource tmp = getCurrentParameterContainer();

		if (vs == tmp) {
			return getCheckWarning(property, row, col);
		}

		try {
			setCurrentParameterContainer(vs);
			
			return getCheckWarning(property, row, col);
		} finally {
			setCurrentParameterContainer(tmp);
		}
	}
	
	/**
	 * Same pattern; the collection is whatever the plain overload returns while vs is installed.
	 */
	public final Collection<? extends Object> getEventHandlerInitializers(
												ValueSource vs) {
		ValueSource tmp = getCurrentParameterContainer();

		if (vs == tmp) {
			return getEventHandlerInitializers();
		}

		try {
			setCurrentParameterContainer(vs);
			
			return getEventHandlerInitializers();
		} finally {
			setCurrentParameterContainer(tmp);
		}
	}
	
	/**
	 * Same pattern for the event handlers themselves.
	 */
	public final Collection<? extends Object> getEventHandlers(ValueSource vs) {
		ValueSource tmp = getCurrentParameterContainer();

		if (vs == tmp) {
			return getEventHandlers();
		}

		try {
			setCurrentParameterContainer(vs);
			
			return getEventHandlers();
		} finally {
			setCurrentParameterContainer(tmp);
		}
    }
}
