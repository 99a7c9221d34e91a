/*
 * Wraps an AllowedValuesCheck so that it can also describe its allowed values. Almost every check
 * call is forwarded unchanged to the wrapped delegate. getDescriptions passes the delegate's
 * current allowed values through the DescriptionMapper. refreshDependProps merges the delegate's
 * refresh dependencies with the mapper's dependent properties. The constructor refuses a mapper
 * that declares no dependent properties, so the merge always has the mapper's entries to add.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.util.classes.FlUniqueStrList;

/**
 * Attaches a {@link DescriptionMapper} to an {@link com.zentaria.nativeutil.properties.AllowedValuesCheck}
 * in order to provide descriptions of the allowed values. All other calls are passed on to the
 * wrapped check.
 */
public class DescribedValidator extends Check implements AllowedValuesProvider {
    /**
     * Set once in the constructor; its dependent properties are checked there to be non-null and
     * non-empty.
     */
    private final DescriptionMapper descriptionMapper;
    private final AllowedValuesCheck delegate;

    /**
     * Creates a new validator.
     *
     * @param delegate        Virtually all operations are passed on to this validator.
     * @param descriptionMapper Mapper for allowed values to descriptions.
     */
    public DescribedValidator(AllowedValuesCheck delegate, DescriptionMapper descriptionMapper) {
        this.delegate = delegate;
        this.descriptionMapper = descriptionMapper;

        // The description mapper must declare at least one dependent property.
        if (descriptionMapper.getDependProps() == null || descriptionMapper.getDependProps().length < 1){
            // Construction fails here, so no instance exists with a mapper that depends on
            // nothing.
            throw new RuntimeException("Unexpected length of dependent properties");
        }
    }

    @Override
    public String[] getDescriptions() {
        // The values come from the delegate through getAllowedValues, so the descriptions follow
        // whatever the delegate currently allows; the mapper decides how each value is turned into
        // text.
        return descriptionMapper.mapDescriptions(getAllowedValues());
    }

    @Override
    public String[] refreshDependProps() {
        // Collects the delegate's dependencies first and the mapper's after them.
        FlUniqueStrList dependencies = new FlUniqueStrList();

        String[] refreshDependencies = delegate.refreshDependProps();
        // A null result from the delegate means it has no refresh dependencies, so only the
        // mapper's properties are added.
        if (refreshDependencies != null) {
            dependencies.add(refreshDependencies);
        }

        // Non-null and non-empty because of the constructor check.
        dependencies.add(descriptionMapper.getDependProps());

        return dependencies.toArray();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Pass-through methods                                                  //
    ///////////////////////////////////////////////////////////////////////////

    public String[] describeValid() {
        return delegate.describeValid();
    }

    public boolean isValid(String data) {
        return delegate.isValid(data);
    }

    public boolean isValid(String[] data) {
        return delegate.isValid(data);
    }

    public boolean isValid(String[][] data) {
        return delegate.isValid(data);
    }

    public String[][] getUnitError(String[][] data, int dimension) {
        return delegate.getUnitError(data, dimension);
    }

    public String[][] getUnitError(String[] data, int dimension) {
        return delegate.getUnitError(data, dimension);
    }

    public String getUnitError(String[][] a, int i, int j, int dimension) {
        return delegate.getUnitError(a, i, j, dimension);
    }

    public String[][] getUnitError(String data, int dimension) {
        return delegate.getUnitError(data, dimension);
    }

    public boolean isValid(double data) {
        return delegate.isValid(data);
    }

    public boolean isValid(double[] data) {
        return delegate.isValid(data);
    }

    public boolean isValid(double[][] data) {
        return delegate.isValid(data);
    }

    public boolean isValid(int data) {
        return delegate.isValid(data);
    }

    public boolean isValid(int[] data) {
        return delegate.isValid(data);
    }

    public String[] getAllPossibleAllowedValues() {
        return delegate.getAllPossibleAllowedValues();
    }

    public String[] getAllowedValues() {
        return delegate.getAllowedValues();
    }

    public int[] getAllowedInts() {
        return delegate.getAllowedInts();
    }

    public UnitCheck getUnit() {
        return delegate.getUnit();
    }

    public String[][] getCheckError(double[][] a) {
        return delegate.getCheckError(a);
    }

    public String[] getCheckError(double[] a) {
        return delegate.getCheckError(a);
    }

    public String getCheckError(double a) {
        return delegate.getCheckError(a);
    }

    public String tooltipValid() {
        return delegate.tooltipValid();
    }

    /**
     * Returns the wrapped check itself rather than a copy, typed only as Check.
     */
    public Check getDelegate() {
        return delegate;
    }
}
