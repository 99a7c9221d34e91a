package com.zentaria.nativeutil.properties;

import com.zentaria.nativeutil.ComparisonResult;
import com.zentaria.nativeutil.PropertyBag;
import com.zentaria.nativeutil.constants.ParamDatabase;
import com.zentaria.nativeutil.constants.XmlPropUtil;
import com.zentaria.nativeutil.parser.ParseUtil;
import com.zentaria.nativeutil.properties.PropAnnotationInfo.AutoCompleteConfig;
import com.zentaria.nativeutil.properties.EntityHolder.Container;
import com.zentaria.util.classes.YamlNode;
import com.zentaria.util.classes.YamlNode.YamlNodeOwner;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.interfaces.IUnitConverter;
import com.zentaria.util.logger.FlLogger;
import com.zentaria.util.methods.FlLocale;
import com.zentaria.util.methods.FlStringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

/**
 * Base class of all properties. It holds the name, description, check and side effects that are
 * common to all property types, and declares the typed getters and setters. A getter or setter
 * that a property type does not support throws an exception.
 */
public abstract class Property implements PropertyDef, YamlNodeOwner {

    protected PropertyType propertyType;

    protected String name;

    protected String description;
    
    protected Check check = null;

    private boolean muted;

    private PropSet containingPropSet;

    protected List<PropertyActivator> sideEffects = null;
    private IUnitConverter unitConverter = null;
    protected ParamDatabase paramDatabase = null;
    
    private PropertyValueAccess propValue;

    private String currentGroupDescription;

    protected PropertyValueAccess getPropValue() {
        return propValue;
    }
    
    /**
     * A copy, when given, overrides the attached value, so writes made during an edit go to the
     * copy until it is committed.
     */
    protected PropertyValueAccess resolvePropValue(final PropValueCopy propValCopy) {
        if (propValCopy != null) {
            return propValCopy;
        }
        return propValue;
    }
    
    protected PropValueCopy copyPropValue() {
        if (propValue != null) {
            return new PropValueCopy(propValue);
        }
        return null;
    }

    /**
     * This can only be applied on a copy created by copyPropValue.
     * @param propCopy
     */
    protected void releasePropValueCopy(final PropValueCopy propCopy) {
        // Commits without checking whether the copy is still open. Use releaseOwnedPropValueCopy
        // where the copy may already have been committed.
        if (propCopy != null) {
            propCopy.commitChanges();
        }
    }
    
    /**
     * Commits only while the copy is open, so calling this twice on the same copy commits at most
     * once.
     */
    protected void releaseOwnedPropValueCopy(final PropValueCopy propCopy) {
        if (propCopy != null && propCopy.isOpen()) {
            propCopy.commitChanges();
        }
    }

    public void setPropValue(final PropertyValueAccess propValue) {
        this.propValue = propValue;
    }

    /**
     * Only the first value is kept. Later calls are ignored until setPropValue replaces it.
     */
    public void ensurePropValue(final PropertyValueAccess propValue) {
        if (this.propValue == null) {
            this.propValue = propValue;
        }
    }
    
    /**
     * Returns the stored unit errors of this property, taken from the property value if there is
     * one.
     *
     * @return unit errors or null
     */
    protected final String[][] getUnitErrorValue2() {
        // The local unitErrorValue field is only a fallback for a property with no attached value.
        // Once a value is attached, reads and writes go to that value and the field is ignored.
        if (getPropValue() != null) {
            return getPropValue().getUnitErrorValue();
        }
        return unitErrorValue;
    }

    /**
     * Stores the unit errors of this property, in the resolved property value if there is one.
     * 
     * @param strValue
     */
    protected final void setUnitErrorValue2(final PropValueCopy propValCopy, final String[][] strValue) {
        if (resolvePropValue(propValCopy) != null) {
            resolvePropValue(propValCopy).setUnitErrorValue(strValue);
        } else {
            unitErrorValue = strValue;
        }
    }

    private String[][] unitErrorValue = null;

    /**
     * Creates a property. A unit check is combined with the default check.
     *
     * @param type
     * @param propName
     * @param description
     * @param propCheck
     * @throws RuntimeException if the name or the description is null or empty
     */
    protected Property(final PropertyType type, final String propName, final String description,
            final Check propCheck, final boolean ignoreNothing) {
        // A name or description that is empty after trimming is rejected the same way as null, so
        // whitespace-only strings are not accepted.
        if (propName == null) {
            throw new RuntimeException("The property name must not be null.");
        } else if (propName.trim().length() == 0) {
            throw new RuntimeException("The property name must not be empty.");
        } else if (description == null) {
            throw new RuntimeException("The property description must not be null.");
        } else if (description.trim().length() == 0) {
            throw new RuntimeException("The property description must not be empty.");
        }
        this.propertyType = type;
        this.name = propName;
        this.description = description;
        this.ignoreNothing = ignoreNothing;
        // A unit check is wrapped in a composite. The unit check is added first and the default
        // check second. Any other check, including null, is stored as it is.
        if (propCheck instanceof UnitCheck) {
            final CompositeCheck2 composite = new CompositeCheck2();
            composite.add(propCheck);
            composite.add(CheckFactory.getInstance());
            this.check = composite;
        } else {
            this.check = propCheck;
        }
    }

    protected final boolean ignoreNothing;

    protected Property(final PropertyType type, final String propName, final String description,
            final Check propCheck) {
        this(type, propName, description, propCheck, false);
    }

    protected Property(final PropertyType type, final String propName, final String description,
            final boolean ignoreNothing) {
        this(type, propName, description, CheckFactory.getInstance(), ignoreNothing);
    }

    protected Property(final PropertyType type, final String propName, final String description) {
        this(type, propName, description, CheckFactory.getInstance(), false);
    }
        
    
    /**
     * Returns all properties represented by this property. The base class implementation returns
     * only itself.
     *
     * @return the array of all properties.
     */
    public Property[] getAllProperties() {
        return new Property[] { this };
    }
    
    public final Property[] getAllActiveProperties() {
        return getAllActiveProperties((prop) -> true);
    }

    /**
     * Like {@link #getAllProperties()}, but only with the properties for which the predicate
     * returns true.
     */
    public Property[] getAllActiveProperties(final Predicate<Property> include) {
        // The base class checks the predicate only against itself. Composite subclasses are
        // expected to apply it to each property they hold.
        if (!include.test(this)) {
            return new Property[0];
        }
        return new Property[] { this };
    }
    
    /**
     * Returns the property with the given name, or null if it is not found.
     *
     * @param propName
     * @return the property or null
     */
    
    public Property getFromAllProperty(final String propName) {
        // The comparison goes through FlStringUtil.equals, and only this property's own name can
        // match here.
        if (FlStringUtil.equals(propName, getName())) {
            return this;
        }
        return null;
    }

    /**
     * Puts this property into the map under its name, unless the name is already present.
     *
     * @param map
     */
    public void getFromAllProperties(final Map<String, Property> map) {
        final String name = getName();
        // The first property stored under a name wins. A later property with the same name does
        // not replace it.
        if (!map.containsKey(name)) {
            map.put(name, this);
        }
    }

    /**
     * Puts this property into the map under its name, unless the name is already present.
     *
     * @param map
     */
    public void collectKeyProperties(final Map<String, Property> map) {
        final String name = getName();
        // Same rule as getFromAllProperties: an existing entry under the name is kept.
        if (!map.containsKey(name)) {
            map.put(name, this);
        }

    }

    /**
     * Adds the name of this property to the list if it is a selection property.
     *
     * @param list
     */
    public void collectAllActiveSelNames(final ArrayList<String> list) {
        // Only a property of type selection adds its name. Other types leave the list unchanged.
        if (propertyType.equals(PropertyType.selection)) {
            list.add(name);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public PropertyType getType() {
        return propertyType;
    }
    
    public UnitCheckType getUnitCheckType() {
        return UnitCheckType.UNCHECKED;
    }
    
    public enum UnitCheckType {
        UNCHECKED,
        NUMBER,
        PARAMETER_EXPRESSION,
        CHECKED_STRING
    };

    @Override
    public PropSet getContainingPropSet() {
        return containingPropSet;
    }

    @Override
    public void setContainingPropSet(final PropSet containingPropSet) {
        this.containingPropSet = containingPropSet;
    }

    @Override
    public String getDescription() {
        
        // Divider annotation info, when present, replaces the stored description with one derived
        // from the container. Otherwise the stored description is returned.
        return Optional.ofNullable(getAnnotations().getDividerInfo())
                    .map(info -> info.getDescription(getContainer()))
                    .orElse(description);
    }

	/**
	 * Returns the original description when the current description is neither a resource
	 * nor contains a '#' after its first character, but the original description is a resource.
	 * 
	 * @return the description to use for completion data
	 */
	public String getDescriptionForCompletionData() {
		final String desc = getDescription();
		// The '#' test uses indexOf > 0, so a '#' at the first position does not count. For
		// example, if the stored description is a resource but the derived one is plain text
		// without '#', the stored resource is returned.
		if (!description.equals(desc) && !FlLocale.hasResource(desc) && !(desc.indexOf('#') > 0)
				&& FlLocale.hasResource(description)) {
			return description;
		} else {
			return desc;
		}
    }

    /**
     * If the property has a check of some type, the check is returned, otherwise null is returned.
     *
     * @return the check or null
     */
    @Override
    public Check getCheck() {
        return check;
    }
    
    @Override
    public Check getExternalCheck() {
        return getCheck();
    }

    /**
     * Returns the side effects of the property, or null if there are none.
     *
     * @return the collection of side effects or null
     */
    @Override
    public List<PropertyActivator> getSideEffects() {
        return sideEffects;
    }

    /**
     * Registers a side effect of the property.
     *
     * @param p
     */
    public void addSideEffect(final PropertyActivator p) {
        if (sideEffects == null) {
            // The list is created on first use. A property with no side effects keeps null, which
            // getSideEffects returns as it is.
            sideEffects = new ArrayList(2);
        }
        sideEffects.add(p);
    }

    public void removeSideEffect(final PropertyActivator p) {
        if (sideEffects != null) {
            sideEffects.remove(p);
        }
    }

    /**
     * Executes side effect of property changes. Shall be called anytime a value has changed.
     */
    protected void activateSideEffects() {
        // Muting suppresses only the registered activators. The attached value is still told that
        // side effects ran, even while muted.
        if (sideEffects != null && !muted) {
            for (final PropertyActivator p : sideEffects) {
                p.activate(this);
            }
        }
        if (getPropValue() != null) {
            getPropValue().fireSideEffectsRun();
        }
    }
    
    private IAnnotation annotations;
    
    @Override
    public AnnotationBuilder annotate() {
        // The first call creates a registry owned by this property. Later calls return that same
        // registry, which getAnnotations then returns too.
        if (annotations == null) {
            annotations = AnnotationFactory.newRegistry();
        }
        return (AnnotationBuilder) annotations;
    }
    
    @Override
    public PropertyAnnotationView getAnnotations() {
        if (annotations == null) {
            // Reading annotations before annotate was called returns
            // AnnotationFactory.getRegistry() and does not create an owned registry.
            return AnnotationFactory.getRegistry();
        }
        return (PropertyAnnotationView) annotations;
    }

    /**
     * Returns whether the property has an external value. False by default.
     *
     * @return false unless overridden
     */
    public boolean hasExternalValue() {
        return false;
    }

    @Override
    public boolean isComposite() {
        return false;
    }

    @Override
    public boolean isMatrixType() {
        return false;
    }

    public enum ResetType {
        value,
        array,
        doublearray,
        matrix,
        rowmatrix,
        bool,
        none
    };

    /**
     * Returns the {@link ResetType} of this property.
     *
     * @return {@link ResetType}
     */
    public abstract ResetType getResetType();

    /**
     * Compares two property strings. By default they are equivalent only when they are equal.
     */
    public boolean equivalentValue(final String propStr1, final Property otherProp,
            final String propStr2, final boolean allowSubSet) {
        // The default is an exact string match. Other properties and allowSubSet are ignored, and
        // propStr1 must not be null.
        return propStr1.equals(propStr2);
    }

    /**
     * Resets the state of the property back to default values
     */
    public abstract void resetToDefault();

    /**
     * Reset the state of the property to some valid state. By default this is the default state.
     */
    public void resetToValid() {
        // By default, the valid state is the same as the default state.
        resetToDefault();
    }

    /**
     * Returns the default value of the property as a string.
     *
     * @return the default value as a String
     *
     * @throws FlException if the property cannot be converted to a string
     */
    @Override
    public String getDefault() {
        throw new FlException("Property_X_cannot_be_converted_to_string#" + getName());
    }

    /**
     * Returns the default value of the property as a string matrix.
     *
     * @return the default value as a matrix
     *
     * @throws FlException if the property cannot be converted to a string matrix
     */
    public String[][] getDefaultMatrix() {
        throw new FlException("Property_X_cannot_be_converted_to_string_matrix#" + getName());
    }

    /**
     * Returns the value of the property as a string.
     *
     * @return the value of the property as a String
     *
     * @throws FlException if the property cannot be converted to a string
     */
    @Override
    public String getString() {
        throw new FlException("Property_X_cannot_be_converted_to_string#" + getName());
    }

    /**
     * Returns the value of the property as a double.
     *
     * @return the value of the property as double
     *
     * @throws FlException if the property cannot be converted to a real number
     */
    @Override
    public double getDouble() {
        throw new FlException("Property_X_cannot_be_converted_to_real_number#" + getName());
    }

    /**
     * Returns the value of the property as a double after calling the check method.
     *
     * @return the value of the property as double
     */
    public double getValidDouble() {
        // check() runs before the value is read, so a subclass check that throws prevents the
        // read.
        check();
        return getDouble();
    }

    /**
     * Returns the value of the property as an integer.
     *
     * @return the value of the property as an int
     *
     * @throws FlException if the property cannot be converted to an integer
     */
    @Override
    public int getInt() {
        throw new FlException("Property_X_cannot_be_converted_to_integer#" + getName());
    }

    /**
     * Returns the value of the property as an integer after calling the check method.
     *
     * @return the value of the property as an int
     */
    public int getValidInt() {
        check();
        return getInt();
    }

    /**
     * Returns the value of the property as a string array.
     *
     * @return the value of the property as string array
     *
     * @throws FlException if the property cannot be converted to a string array
     */
    @Override
    public String[] getStringArray() {
        throw new FlException("Property_X_cannot_be_converted_to_string_array#" + getName());
    }

    /**
     * Returns the value of the property as a string matrix.
     *
     * @return the value of the property as string matrix
     *
     * @throws FlException if the property cannot be converted to a string matrix
     */
    @Override
    public String[][] getStringMatrix() {
        throw new FlException("Property_X_cannot_be_converted_to_string_matrix#" + getName());
    }

    /**
     * Returns the value of the property as a double[].
     *
     * @return the value array of the property as double[]
     *
     * @throws FlException if the property cannot be converted to a real array
     */
    @Override
    public double[] getDoubleArray() {
        throw new FlException("Property_X_cannot_be_converted_to_real_array#" + getName());
    }

    /**
     * Returns the value of the property as a double[] after calling the check method.
     *
     * @return the value of the property as double[]
     */
    public double[] getValidDoubleArray() {
        check();
        return getDoubleArray();
    }

    public int[] getValidIntArray() {
        check();
        return getIntArray();
    }

    /**
     * Returns the value of the property as an int[].
     *
     * @return the value of the property as an int[]
     *
     * @throws FlException if the property cannot be converted to an integer array
     */
    @Override
    public int[] getIntArray() {
        throw new FlException("Property_X_cannot_be_converted_to_integer_array#" + getName());
    }

    public int[][] getValidIntMatrix() {
        check();
        return getIntMatrix();
    }

    /**
     * Returns the value of the property as an int[][].
     *
     * @return the value of the property as an int[][]
     *
     * @throws FlException if the property cannot be converted to an integer matrix
     */
    public int[][] getIntMatrix() {
        throw new FlException("Property_X_cannot_be_converted_to_integer_matrix#" + getName());
    }

    /**
     * Returns the value of the property as a double[][].
     *
     * @return the value array of the property as double[][]
     *
     * @throws FlException if the property cannot be converted to a real matrix
     */
    @Override
    public double[][] getDoubleMatrix() {
        throw new FlException("Property_X_cannot_be_converted_to_real_matrix#" + getName());
    }

    /**
     * Returns the value of the property as a double[][] after calling the check method.
     *
     * @return the value of the property as double[][]
     */
    public double[][] getValidDoubleMatrix() {
        check();
        return getDoubleMatrix();
    }

    /**
     * Returns the value of the property as a boolean.
     *
     * @return the value
     *
     * @throws FlException if the property cannot be converted to a boolean
     */
    @Override
    public boolean getBoolean() {
        throw new FlException("Property_X_cannot_be_converted_to_boolean#" + getName());
    }

    /**
     * Returns the value of the property as a PropSet.
     *
     * @throws FlException if the property cannot be converted to a set
     *
     * @return the value of the property as a property set
     */
    public PropSet getPropSet() {
        throw new FlException("Property_X_cannot_be_converted_to_set#" + getName());
    }

    /**
     * Returns the value of the property as a PropSet. By default the string is ignored.
     *
     * @param propString
     * @return the value of the property as a property set
     */
    public PropSet getPropSet(final String propString) {
        return getPropSet();
    }

    /**
     * Returns the default value of an element.
     *
     * @return the default element value
     */
    @Override
    public String getElemDefault() {
        throw new FlException("Property_X_cannot_be_converted_to_string_array#" + getName());
    }

    /**
     * Returns the value of the property at index "index" as a String.
     *
     * @return the value at index
     * @throws FlException if the property cannot be converted to a string array
     */
    @Override
    public String getString(final int index) {
        throw new FlException("Property_X_cannot_be_converted_to_string_array#" + getName());
    }

    /**
     * Returns the value of the property at row "row" and column "col" as a String.
     *
     * @return the value at indices
     * @throws FlException if the property cannot be converted to a string matrix
     */
    @Override
    public String getString(final int row, final int col) {
        throw new FlException("Property_X_cannot_be_converted_to_string_matrix#" + getName());
    }

    /**
     * Returns the value of the property at index "index" as a double.
     *
     * @return the value at index
     * @throws FlException if the property cannot be converted to a real array
     */
    @Override
    public double getDouble(final int index) {
        throw new FlException("Property_X_cannot_be_converted_to_real_array#" + getName());
    }

    /**
     * Returns the value of the property at row "row" and column "col" as a double.
     *
     * @return the value at indices
     * @throws FlException if the property cannot be converted to a real matrix
     */
    public double getDouble(final int row, final int col) {
        throw new FlException("Property_X_cannot_be_converted_to_real_matrix#" + getName());
    }

    /**
     * Returns the value of the property at index "index" as an integer.
     *
     * @return the value at index
     * @throws FlException if the property cannot be converted to an integer array
     */
    public int getInt(final int index) {
        throw new FlException("Property_X_cannot_be_converted_to_integer_array#" + getName());
    }

    /**
     * Returns the value of the property at row "row" and column "col" as an integer.
     *
     * @return the value at indices
     * @throws FlException if the property cannot be converted to an integer matrix
     */
    public int getInt(final int row, final int col) {
        throw new FlException("Property_X_cannot_be_converted_to_integer_matrix#" + getName());
    }

    /**
     * Sets the value of the property to "strValue".
     *
     * @param strValue
     * @throws FlException if the value cannot be set
     */
    @Override
    public void set(final String strValue) {
        throwInvalidValue();
    }

    /**
     * Sets the value of the property to "dValue".
     *
     * @param dValue
     * @throws FlException if the value cannot be set
     */
    @Override
    public void set(final double dValue) {
        throwInvalidValue();
    }

    /**
     * Sets the value of the property to "iValue".
     *
     * @param iValue
     * @throws FlException if the value cannot be set
     */
    @Override
    public void set(final int iValue) {
        throwInvalidValue();
    }

    /**
     * Sets the property to be equal to strArray.
     *
     * @param strArray
     * @throws FlException if the value cannot be set
     */
    @Override
    public void set(final String[] strArray) {
        throwInvalidValue();
    }

    /**
     * Sets the property to be equal to strMatrix.
     *
     * @param strMatrix
     * @throws FlException if the value cannot be set
     */
    @Override
    public void set(final String[][] strMatrix) {
        throwInvalidValue();
    }

    /**
     * Sets the property to be equal to dArray.
     *
     * @param dArray
     * @throws FlException if the value cannot be set
     */
    @Override
    public void set(final double[] dArray) {
        throwInvalidValue();
    }

    /**
     * Sets the property to be equal to dMatrix.
     *
     * @param dMatrix
     * @throws FlException if the value cannot be set
     */
    public void set(final double[][] dMatrix) {
        throwInvalidValue();
    }

    /**
     * Sets the property to be equal to iArray.
     *
     * @param iArray
     * @throws FlException if the value cannot be set
     */
    @Override
    public void set(final int[] iArray) {
        throwInvalidValue();
    }

    /**
     * Sets the property to be equal to iMatrix.
     *
     * @param iMatrix
     * @throws FlException if the value cannot be set
     */
    public void set(final int[][] iMatrix) {
        throwInvalidValue();
    }

    /**
     * Sets the value of the property to "bValue".
     *
     * @param bValue
     * @throws FlException if the value cannot be set
     */
    @Override
    public void set(final boolean bValue) {
        throwInvalidValue();
    }

    /**
     * Sets the element at index "index" to the value of strValue.
     *
     * @param strValue
     * @param index
     * @throws FlException if the value cannot be set
     *
     */
    @Override
    public void setIndex(final String strValue, final int index) {
        throwInvalidValue();
    }

    /**
     * Sets the element at row "row" and column "col" to the value of strValue.
     *
     * @param strValue
     * @param row
     * @param col
     * @throws FlException if the value cannot be set
     *
     */
    @Override
    public void setIndex(final String strValue, final int row, final int col) {
        throwInvalidValue();
    }

    /**
     * Sets the values at index "index". A null array is set as an empty string.
     *
     * @param values
     * @param index
     * @throws FlException if the value cannot be set
     *
     */
    @Override
    public final void setIndex(final String[] values, final int index) {
        // A null array becomes an empty string through the single-string setIndex. setIndexValues
        // is therefore never called with null.
        if (values == null) {
            setIndex("", index);
        } else {
            setIndexValues(values, index);
        }
    }

    protected void setIndexValues(String[] values, int index) {
        throwInvalidValue();
    };

    /**
     * Sets the value of the element at index "index" to "dValue".
     *
     * @param dValue
     * @param index
     * @throws FlException if the value cannot be set
     *
     */
    @Override
    public void setIndex(final double dValue, final int index) {
        throwInvalidValue();
    }

    /**
     * Sets the values at index "index".
     *
     * @param values
     * @param index
     * @throws FlException if the value cannot be set
     *
     */
    @Override
    public void setIndex(final double[] values, final int index) {
        throwInvalidValue();
    }

    /**
     * Sets the value of the integer element at index "index" to "iValue".
     *
     * @param iValue
     * @param index
     * @throws FlException if the value cannot be set
     *
     */
    @Override
    public void setIndex(final int iValue, final int index) {
        throwInvalidValue();
    }

    /**
     * Removes the element at the index.
     *
     * @param index
     * @throws FlException if the element cannot be removed
     *
     */
    @Override
    public void remove(final int index) {
        throwInvalidValue();
    }

    /**
     * Removes the elements at the indices.
     *
     * @param indices
     * @throws FlException if the elements cannot be removed
     *
     */
    @Override
    public void remove(final int[] indices) {
        throwInvalidValue();
    }

    /**
     * Moves the values at the indices.
     *
     * @param indices
     * @param startVal is the start position where to put the moved value
     * @throws FlException if the values cannot be moved
     *
     */
    @Override
    public void move(final int[] indices, final int startVal) {
        throwInvalidValue();
    }

    /**
     * A value that is a clipboard copy skips every check below, including the null checks.
     */
    private boolean isClipboardCopy() {
        return Optional.ofNullable(getPropValue())
                .filter(p -> p.isClipboardCopy())
                .isPresent();
    }
    
    protected final void checkStringValue(final String value) {
        if (isClipboardCopy()) {
            return;
        }
        // Outside a clipboard copy, a null value is always rejected before the check is consulted.
        if ((value == null) || !check.isValid(value)) {
            throwInvalidValue();
        }
    }

    protected final void setStringUnitError(final PropValueCopy propCopy, final String value) {
        try {
            setUnitErrorValue2(propCopy, getUnitErrorFor(value));
        } catch (FlException ex) {
            setUnitErrorValue2(propCopy, null);
            throw ex;
        }
    }

    protected String[][] getUnitErrorFor(final String value) {
        return check.getUnitError(value, getEdim());
    }

    /**
     * This is -1 when there is no attached value or no unit annotation.
     */
    protected final int getEdim() {
            if (getPropValue() != null) {
                AutoCompleteConfig autoComplete = getAnnotations().getUnitInfo();
                if (autoComplete != null) {
                    return autoComplete.resolveEdim();
                }
            }
        return -1;
    }

    public void check() {
        // No checking is performed by default
    }

    protected final void checkDoubleValue(final double dValue) {
        if (isClipboardCopy()) {
            return;
        }
        if (!check.isValid(dValue)) {
            throwInvalidValue();
        }
    }

    protected final void checkIntValue(final int iValue) {
        if (isClipboardCopy()) {
            return;
        }
        if (!check.isValid(iValue)) {
            throwInvalidValue();
        }
    }

    protected final void checkStringArrayValue(final String[] values) {
        if (isClipboardCopy()) {
            return;
        }
        if ((values == null) || !check.isValid(values)) {
            throwInvalidValue();
        }
    }

    public final void checkUnit(final PropValueCopy propCopy, final String[] values) {
        try {
            PropertyValueAccess propVal = resolvePropValue(propCopy);
            String[] oldErrVals = (propVal != null) ? propVal.getArrayErrorValue() : null;
            String[] newVals;
            // When the resolved value already has an array error for each element, those elements
            // are replaced by null in a clone before the unit check. Unit errors are then only
            // computed for entries without an array error. The caller's array is never modified.
            // On a length mismatch, or with no earlier errors, the values are checked unchanged.
            if ((oldErrVals != null) && (oldErrVals.length == values.length)) {
                newVals = values.clone();
                for (int i = 0; i < newVals.length; i++) {
                    if (oldErrVals[i] != null) {
                        newVals[i] = null;
                    }
                }
            } else {
                newVals = values;
            }
            setUnitErrorValue2(propCopy, getUnitErrorForArray(newVals));
        } catch (FlException ex) {
            setUnitErrorValue2(propCopy, null);
            throw ex;
        }
    }

    protected final String[][] getUnitErrorForArray(final String[] values) {
        return check.getUnitError(values, getEdim());
    }

    protected final void checkStringMatrixValue(final String[][] values) {
        if (isClipboardCopy()) {
            return;
        }
        if ((values == null) || !check.isValid(values)) {
            throwInvalidValue();
        }
    }

    /**
     * Special handler for table-like properties, set the unit errors in the property
     * from the arguments.
     * 
     * @param propCopy
     * @param values
     * @param oldUnitErr 
     * 
     */
    protected final void setArrayUnitError(final PropValueCopy propCopy, final String[] values,  final String[][] oldUnitErr) {
        try {
            setUnitErrorValue2(propCopy, mergeUnitErrors(values, oldUnitErr));
        } catch (FlException ex) {
            setUnitErrorValue2(propCopy, null);
            throw ex;
        }
    }
    
    protected String[][] mergeUnitErrors(final String[] values, final String[][] oldUnitErr) {
        final int edim = getEdim();
        String[][] newErr = null;
        String[][] currErr = values != null ? check.getUnitError(values, edim) : null;
        String[][] oldErr = oldUnitErr != null ? check.getUnitError(oldUnitErr, edim) : null;
        // Errors of the current values take precedence. A row is taken from the old errors only
        // where the current row has none and the old input row was non-null. The loop indexes
        // oldUnitErr and oldErr by the row count of newErr.
        if (currErr != null) {
            newErr = currErr;
        }
        if (oldErr != null) {
            if (newErr != null) {
                for (int i = 0; i < newErr.length; i++) {
                    if ((newErr[i] == null) && (oldUnitErr[i] != null)
                            && (oldErr[i] != null)) {
                        newErr[i] = oldErr[i];
                    }
                }
            } else {
                // With no current errors, the old errors are returned as they are. If neither side
                // has errors, the result is null.
                newErr = oldErr;
            }
        }
        return newErr;
    }

    /**
     * Special handler for table-like properties, set the unit errors in the property
     * from the arguments.
     * 
     * @param propCopy
     * @param oldUnitErr 
     * 
     */
    protected final void setMatrixUnitError(final PropValueCopy propCopy, final String[][] oldUnitErr) {
        try {
            setUnitErrorValue2(propCopy, getMatrixUnitError(oldUnitErr));
        } catch (FlException ex) {
            setUnitErrorValue2(propCopy, null);
            throw ex;
        }
    }
    
    protected String[][] getMatrixUnitError(final String[][] oldUnitErr) {
        return check.getUnitError(oldUnitErr, getEdim());
    }
    
    protected String getMatrixUnitErrorAt(final String[][] oldUnitErr, final int row, final int col) {
        return check.getUnitError(oldUnitErr, row, col, getEdim());
    }

    protected final void checkDoubleArrayValue(final double[] dValues) {
        if (isClipboardCopy()) {
            return;
        }
        if ((dValues == null) || !check.isValid(dValues)) {
            throwInvalidValue();
        }
    }

    protected final String[][] getDoubleMatrixCheckError(final double[][] dValues) {
        // A null matrix gives a single error key, in the same nested shape that the check returns,
        // so callers need no null case.
        if (dValues == null) {
            return new String[][] { { "Invalid_property_value" } };
        }
        return check.getCheckError(dValues);
    }
    
    protected final String[] getDoubleArrayCheckError(final double[] dValues) {
        // A null array gives a one-element error array, as in the matrix case above.
        if (dValues == null) {
            return new String[] {"Invalid_property_value"};
        }
        return check.getCheckError(dValues);
    }

    protected String getDoubleCheckError(final double dValue) {
        return check.getCheckError(dValue);
    }

    protected final void checkIntArrayValue(final int[] iValues) {
        if (isClipboardCopy()) {
            return;
        }
        if ((iValues == null) || !check.isValid(iValues)) {
            throwInvalidValue();
        }
    }

    protected final void checkIntMatrixValue(final int[][] iValues) {
        if (isClipboardCopy()) {
            return;
        }
        if ((iValues == null) || !check.isValid(iValues)) {
            throwInvalidValue();
        }
    }

    protected final void checkDoubleMatrixValue(final double[][] dValues) {
        if (isClipboardCopy()) {
            return;
        }
        if ((dValues == null) || !check.isValid(dValues)) {
            throwInvalidValue();
        }
    }
    
    /**
     * Throws an invalid property value exception that lists the valid values described by the
     * check.
     */
    protected void throwInvalidValue() {
        // The message is extended with the invalid-value description, and then one unnamed
        // parameter is added per valid-value description of the check.
        FlException exception = new InvalidPropertyValueException("Invalid_property_value", this);
        exception.appendMessage(describeInvalidValue());
        for (String desc : check.describeValid()) {
            exception.addParameterPair("", FlLocale.getErrorString(desc));
        }
        throw exception;
    }

    protected String describeInvalidValue() {
        // Lower-casing with Locale.ENGLISH keeps the text independent of the default locale. For
        // example, a Turkish default locale would map 'I' to a dotless i.
        return "#" + FlLocale.getString("X_is_Y#" + FlLocale.getString(getDescription()) + "#" +
                    FlLocale.getString(describeValid()).toLowerCase(Locale.ENGLISH));
    }
    
    protected void addPropertyParameter(FlException exception) {
        exception.addParameterPair("Property",
                getName() + " (" + FlLocale.getString(getDescription()) + ")", true);
    }

    /**
     * Synchronizes the property and marks its value as synchronized.
     */
    public final void sync() {
        // syncValue runs first, so the value is only marked synchronized after a sync that did not
        // throw.
        syncValue();
        PropertyValueAccess v = getPropValue();
        if (v != null) {
            v.setSynchronized();
        }
    }

    protected abstract void syncValue();

    public abstract void recreateTransientData();

    /**
     * Describes the valid values for this property.
     *
     * @return
     */
    public abstract String describeValid();
  
    /**
     * Writes the state of the property to a PropertyBag.
     *
     * @param store
     */
    public abstract void toProp(PropertyBag store);

    /**
     * Same as toProp(PropertyBag store); the collection is ignored by default.
     *
     * @param store
     * @param omitted
     */
    public void toProp(final PropertyBag store, final Collection<String> omitted) {
        // The base class ignores the omitted collection and writes everything.
        toProp(store);
    }

    /**
     * Sets the unit converter of the property.
     *
     * @param converter
     */
    public void setUnitConverter(final IUnitConverter converter) {
        this.unitConverter = converter;
    }

    /**
     * Returns the unit converter that is set, or else the unit converter of the check.
     *
     * @return the unit converter
     */
    @Override
    public final IUnitConverter getUnitConverter() {
        // A converter set on the property overrides the converter of the check. Without one, the
        // check must not be null.
        if (unitConverter != null) {
            return unitConverter;
        }
        return check.getUnitConverter();
    }

    /**
     * Sets the parameter database used for parameter evaluation.
     *
     * @param paramDatabase
     */
    public void setParamDatabase(final ParamDatabase paramDatabase) {
        this.paramDatabase = paramDatabase;
    }

    /**
     * Get the parameter database
     *
     * @return
     */
    public final ParamDatabase getParamDatabase() {
        return paramDatabase;
    }

    /**
     * Returns the key of the property.
     *
     * @return
     */
    public abstract String getKey();

    @Override
    public boolean isValid() {
        // Both shorter overloads delegate to the two-index form with zeros, so subclasses need to
        // override only isValid(int, int).
        return isValid(0, 0);
    }

    @Override
    public boolean isValid(final int index) {
        return isValid(index, 0);
    }

    @Override
    public boolean isValid(final int i0, final int i1) {
        return true;
    }
    
    @Override
    public final String getPropertyError() {
        // Like isValid, the shorter overloads delegate to the two-index form with zeros.
        return getPropertyError(0, 0);
    }

    @Override
    public final String getPropertyError(final int index) {
        return getPropertyError(index, 0);
    }

    @Override
    public String getPropertyError(final int i0, final int i1) {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zentaria.nativeutil.properties.PropertyDef#isDataValid()
     */
    @Override
    public boolean isDataValid() {
        return true;
    }
    
    /**
     * Evaluates the property with the given value. False by default.
     * 
     * @param pvu
     * @return 
     */
    public boolean evaluate(PropertyValueAccess pvu) {
        return false;
    }
    
    /**
     * Returns the unit error message of this property or null if checking the value against the
     * check provided no errors.
     * If CHECKED_STRING value, calls {@link #reEvalUnitError}
     * 
     * @return 
     */
    @Override
    public final String getUnitError(final int i, final int j) {
        // NUMBER and PARAMETER_EXPRESSION read the errors stored when the value was set.
        // CHECKED_STRING recomputes them on every call, and turns an FlException into a
        // '#'-prefixed message string instead of throwing.
        switch (getUnitCheckType()) {
            case UNCHECKED:
                return null;
            case NUMBER:
            case PARAMETER_EXPRESSION:
                return getStoredUnitError(i, j);
            case CHECKED_STRING:
                try {
                    return reEvalUnitError(i, j);
                } catch (FlException ex) {
                    return '#' + ex.niceString();
                }
            default:
                return null;
        }
    }

    /**
     * Any subclass that returns CHECKED_STRING must override this. The RuntimeException thrown
     * here is not an FlException, so the catch in getUnitError does not turn it into a message.
     */
    protected String reEvalUnitError(final int i, final int j) {
        throw new RuntimeException("Checked string properties must explicitly implement"
                + " unit error reevaluation.");
    }
    
    /**
     * Returns the stored unit error message of this property or null if there is none.
     * 
     * @return 
     */
    @Override
    public final String getStoredUnitError(final int i, final int j) {
        return lookupUnitError(i, j, getUnitErrorValue2());
    }
    
    protected static String lookupUnitError(final int i, final int j, final String[][] unitErrorValue) {   
        if (unitErrorValue == null || unitErrorValue.length == 0) {
            return null;
        } else {
            // A unit error table with a single row, read with i above zero, is treated as a flat
            // array indexed by i, and j is ignored. For example, {{null, "e1", "e2"}} with i = 2
            // returns "e2". With i = 0, a single-row table falls through to the row and column
            // lookup below.
            if (unitErrorValue.length == 1 && i > 0) {
                if (unitErrorValue[0] != null && unitErrorValue[0].length > i) {
                    return unitErrorValue[0][i];
                } else {
                    return null;
                }
            }
            // Otherwise i selects the row and j the column. An index past the end, or a null row,
            // gives null instead of throwing, so callers may ask for any cell.
            if (i < unitErrorValue.length) {
                if (unitErrorValue[i] != null && unitErrorValue[i].length > j) {
                    return unitErrorValue[i][j];
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }
    }

    @Override
    public String getCheckWarning() {
        return getCheck().getCheckWarning(this);
    }

    @Override
    public String getCheckWarning(int index) {
        return getCheck().getCheckWarning(this, index);
    }

    @Override
    public String getCheckWarning(int index1, int index2) {
        return getCheck().getCheckWarning(this, index1, index2);
    }

    @Override
    public ParamDatabase.EvalResult evaluate(final String variable) {
        return null;
    }
    
    protected void recordError(FlException exception) {
        // The error goes to the tooltip annotations from getAnnotations. Before annotate has been
        // called, that is the registry from AnnotationFactory.getRegistry().
        getAnnotations().getTooltipInfo().addError(exception);
    }

    @Override
    public boolean supportsDisplayString() {
        return false;
    }

    @Override
    public String getDisplayString() {
        return getString();
    }

    @Override
    public String getDisplayString(int index) {
        return getString(index);
    }

    @Override
    public String getDisplayString(int index1, int index2) {
        return getString(index1, index2);
    }

    public void mute() {
        muted = true;
    }

    public void unmute() {
        muted = false;
    }

    @Override
    public void performAction(String propName, int groupindex) {
        throw new RuntimeException("Internal error in property handling.");
    }

    @Override
    /* Returns a string representation of the property.
     * The String value is prefixed by the property's name.
     */
    public String toString() {
        String value = null;
        // The base getters throw, so a property without a string form falls back to printing only
        // its name.
        try {
            value = getString();
            return name + " = '" + value + "'";
        } catch (Exception e) {
            return "Name: " + name;
        }
    }
    
    /**
     * @return a string corresponding to the property value, used for comparing properties.
     */
    public String convertToComparisonString() {
        PropertyType type = this.getType();
        // Selection and reference types throw. Action returns the NULL escape sequence. Types not
        // listed, such as propset, boolgroup and stringmap, are logged and also return the NULL
        // escape sequence.
        switch (type) {
            case string:
                return XmlPropUtil.formatString(getString(), false);
            case real:
                return XmlPropUtil.formatDouble(getString(), getDouble());
            case integer:
            case bool:
            case group:
            case file:
            case complex:
                return getString();
            case stringarray:
                return XmlPropUtil.toPropString(getStringArray());
            case stringmatrix:
                return XmlPropUtil.toPropString2D(getStringMatrix());
            case integerarray:
                // The integer and real array and matrix forms pass both the string and the numeric
                // value to the formatter.
                return XmlPropUtil.formatInts(getStringArray(), getIntArray());
            case integermatrix:
                return XmlPropUtil.formatInts2D(getStringMatrix(), getIntMatrix());
            case realarray:
                return XmlPropUtil.formatDoubles(getStringArray(), getDoubleArray());
            case realmatrix:
                return XmlPropUtil.formatDoubles2D(getStringMatrix(), getDoubleMatrix());
            // A row matrix is formatted exactly like a real matrix.
            case realrowmatrix:
                return XmlPropUtil.formatDoubles2D(getStringMatrix(), getDoubleMatrix());
            case selection:
                throw new UnsupportedOperationException(
                        "The method does not support selection properties.");
            case reference:
            case referencearray:
                throw new UnsupportedOperationException(
                        "The method does not support reference properties.");
            case action:
                return XmlPropUtil.XmlEscape.NULL.toEscapeSequence();
            default:
                FlLogger.log("WARNING: Skipped the property '"
                        + getName()
                        + "' since it is of the unsupported type '" + type.name() + "'.");
                return XmlPropUtil.XmlEscape.NULL.toEscapeSequence();
        }
    }

    /**
     * The first argument is the short value type name and the second a resource key for a longer
     * description. Several types share the same pair, for example group, reference and complex, so
     * neither maps back to a single type.
     */
    public enum PropertyType {
        string("String", "String"),
        real("Double", "Double"),
        integer("Int", "Integer"),
        stringarray("StringArray", "String_array"),
        stringmatrix("StringMatrix", "String_matrix"),
        integerarray("IntArray", "Integer_array"),
        integermatrix("IntMatrix", "Integer_matrix"),
        realarray("DoubleArray", "Double_array"),
        realmatrix("DoubleMatrix", "Double_matrix"),
        realrowmatrix("DoubleRowMatrix", "Double_matrix"),
        bool("Boolean", "Boolean"),
        propset("None", "None"),
        group("String", "String"),
        file("File", "File"),
        selection("Selection", "Selection"),
        reference("String", "String"),
        referencearray("StringArray", "String_array"),
        complex("String", "String"),
        boolgroup("String", "String"),
        action("None", "None"),
        stringmap("None", "None");
        
        private final String valueTypeDescr;
        private final String longValueTypeRes;
        
        PropertyType(String descr, String longDescr) {
            this.valueTypeDescr = descr;
            this.longValueTypeRes = longDescr;
        }
        
        public String getValueTypeDescr() {
            return this.valueTypeDescr;
        }
        
        public String getLongValueTypeRes() {
            return this.longValueTypeRes;
        }
    };

    public ComparisonResult.ValueComparison compareWith(final Property otherProp,
            final ComparisonResult comparison) {
        final ComparisonResult.ValueComparison lastValueComparison = null;
        // default comparison when nothing else implemented    
        return lastValueComparison.compareStrings(
                this.convertToComparisonString(),
                otherProp.convertToComparisonString());
    }

    public void unRegisterProp(final String oldProp) {
    }

    /**
     * Returns the property sets containing the named property. Empty by default.
     *
     * @param name
     * @return
     */
    public List<PropSet> getContainingPropSets(final String name) {
        return new ArrayList<>(0);
    }

    /**
     * Set the description of the group this property can be found in.
     * 
     * @param currGroupDescr 
     */
    public void setCurrentGroupDescription(String currGroupDescr) {
        this.currentGroupDescription = currGroupDescr;
    }

    public String getCurrentGroupDescription() {
        return currentGroupDescription;
    }

    public boolean includeSequenceInTag() {
        return false;
    }

    public boolean exchangeProp(final String currentName, final Property newProp) {
        return false;
    }

    protected final double evaluateExpression(String str, boolean doEvaluate) {
        try {
            // With evaluation requested and a parameter database set, the expression is evaluated
            // in this value's scope and must yield exactly one result. Otherwise it is parsed
            // directly as a number with a unit, through the unit converter.
            if (doEvaluate && paramDatabase != null) {
                ParamDatabase.EvalResult[] res = paramDatabase.evaluateValues(
                        null, str, getUnitConverter(), getScopePrefix());
                if (res.length == 1) {
                    return res[0].getRealValue();
                }
                // This exception is thrown inside the try block. Like an evaluation failure, it is
                // therefore decorated with the property and container parameters and recorded
                // before being rethrown.
                throw new InvalidPropertyValueException("Expression_did_not_evaluate_to_a_scalar");
            } else {
                return ParseUtil.toDoubleWithUnit(str, getUnitConverter());
            }
        } catch (FlException ex) {
            // The property name and description are added, and, when the value has a container,
            // the container description. The error is then recorded in the tooltip annotations and
            // rethrown unchanged.
            ex.addParameterPair("Property",
                    getName() + " (" + FlLocale.getString(getDescription()) + ")");
            if (getPropValue() != null) {
                Container cont = getPropValue().getContainer();
                if (cont != null) {
                    ex.addParameterPair(cont.getFeatureTypeDescription(), cont.getDisplayString());
                }
            }
            recordError(ex);
            throw ex;
        }
    }

    public void replaceCheck(Check newCheck) {
        check = newCheck;
    }
    
    /**
     * Returns the scope prefix of the property value, or "root." if there is no property value.
     * 
     * @return {@link String}
     */
    protected String getScopePrefix() {
        // A property with no attached value is evaluated in the root scope.
        if (getPropValue() != null) {
            return getPropValue().scopeDot();
        }
        return "root.";
    }
    
    /**
     * Returns the container of the property value, or null if there is no property value.
     * 
     * @return the container or null
     */
    @Override
    public Container getContainer() {
        // This is null when there is no attached value, so callers must handle a null container.
        PropertyValueAccess val = getPropValue();
        return (val != null) ? val.getContainer() : null;
    }

    public void updateDependence(final PropertyValueAccess newVal) {
    }

    public String getInvalidKey() {
        return "~!";
    }

    public YamlNode toYaml(final YamlNode parent) {
        // The entry is keyed by property name, and its value is the property's key string.
        return parent.put(getName(), getKey());
    }

    public boolean validIndex(final int row) {
        return true;
    }
}
