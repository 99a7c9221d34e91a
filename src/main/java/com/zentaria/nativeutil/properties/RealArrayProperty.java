/*
 * Keeps a real-array property whose value comes either from one expression evaluated to the whole
 * array or from per-element strings, alongside the evaluated doubles and per-element error
 * messages. Each of these is written by a store method that targets the value holder resolved from
 * a PropValueCopy when there is one and a local field otherwise, and is read back the same way.
 * setFromExpression and applyValues take new input, evaluate and check re-evaluate it, and the
 * validity and error queries read the stored error array. Evaluation uses the parameter database
 * when available and ParseUtil otherwise.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.nativeutil.ComparisonResult;
import com.zentaria.nativeutil.PropertyBag;
import com.zentaria.nativeutil.constants.ParamDatabase;
import com.zentaria.nativeutil.constants.ParamDatabase.EvalResult;
import com.zentaria.nativeutil.parser.InputPrecisionFormatter;
import com.zentaria.nativeutil.parser.ParseUtil;
import com.zentaria.util.exceptions.CsParserException;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.methods.FlStringUtil;
import com.zentaria.util.methods.MatrixUtil;

import java.util.Arrays;
import java.util.Optional;

/**
 * Real array property. Implements real array type properties.
 */
public class RealArrayProperty extends StringArrayProperty2 {
    /**
     * Local stores used only when no value holder resolves; stringValues holds error messages, not
     * the input strings.
     */
    private double[] doubleValues;
    private String[] stringValues;
    private String expression = null;
    /**
     * When true, getKey builds the key from the evaluated doubles; otherwise it returns the
     * expression.
     */
    private boolean useValueKey = true;
    private String condition;

    /**
     * Writes to the resolved value holder when pvc yields one, otherwise to the local field; the
     * other store methods follow the same rule.
     */
    protected void storeDoubleValues(final PropValueCopy pvc, double[] doubles) {
        if (resolvePropValue(pvc) != null) {
            resolvePropValue(pvc).setDoubleArrayValue(doubles);
        } else {
            doubleValues = doubles;
        }
    }

    /**
     * Localizes each entry by writing it back into the array obtained, and returns null when no
     * errors are stored.
     */
    private String[] getErrorMessages() {
        String[] temp;
        if (getPropValue() != null) {
            temp = getPropValue().getArrayErrorValue();
        } else {
            temp = stringValues;
        }
        if (temp != null) {
            for (int i = 0; i < temp.length; i++) {
                temp[i] = StringPropertyBase.localizeErrors(temp[i]);
            }
            return temp;
        }
        return temp;
    }

    /**
     * Applies tooltip replacements to each entry and collapses an array with no non-null entry to
     * null, so readers can treat null as error-free; e.g. {null, null} is stored as null while
     * {null, "e"} is kept.
     */
    private void storeErrors(final PropValueCopy pvc, String[] stringValues) {
        if (stringValues != null) {
            boolean hasError = false;
            for (int i = 0; i < stringValues.length; i++) {
                if (stringValues[i] != null) {
                    hasError = true;
                }
                final String replacementText = getAnnotations().getTooltipInfo().getReplacement(stringValues[i]);
                if (replacementText != null) {
                    stringValues[i] = replacementText;
                }
            }
            if (!hasError) {
                stringValues = null;
            }
        }
        if (resolvePropValue(pvc) != null) {
            resolvePropValue(pvc).setArrayErrorValue(stringValues);
        } else {
            this.stringValues = stringValues;
        }
    }

    protected String getExpression() {
        if (getPropValue() != null) {
            return getPropValue().getValue();
        }
        return expression;
    }

    private void storeExpression(final PropValueCopy pvc, final String expression) {
        if (resolvePropValue(pvc) != null) {
            resolvePropValue(pvc).setValue(expression);
        } else {
            this.expression = expression;
        }
    }

    public RealArrayProperty(final String name, final String scope, final String[] dvs) throws FlException {
        super(PropertyType.realarray, name, scope, dvs, true);
    }

    public RealArrayProperty(final String name, final String scope, final String[] dvs, final Check aCheck) throws FlException {
        super(PropertyType.realarray, name, scope, dvs, aCheck, true);
    }

    public RealArrayProperty(final String name, final String scope, final String[] dvs, final String caCondition, final Check aCheck) throws FlException {
        this(name, scope, dvs, aCheck);
        condition = caCondition;
    }
    
    /**
     * Evaluates the default string as an expression, then records the resulting string matrix as
     * the default.
     */
    public RealArrayProperty(final String name, final String scope, final String dv) throws FlException {
        super(PropertyType.realarray, name, scope, true);
        set(dv);
        setDefaultMatrixOnly(getStringMatrix());
    }

    public RealArrayProperty(final String name, final String scope, final String dv, final Check aCheck) throws FlException {
        super(PropertyType.realarray, name, scope, aCheck, true);
        set(dv);
        setDefaultMatrixOnly(getStringMatrix());
    }

    public RealArrayProperty(final String name, final String scope, final double[] dv) throws FlException {
        super(PropertyType.realarray, name, scope, true);
        set(dv);
        setDefaultMatrixOnly(getStringMatrix());
    }

    /**
     * caScalable is passed to the superclass in place of the fixed true used by the other
     * constructors.
     */
    public RealArrayProperty(final String name, final String scope, final double[] dv, final boolean caScalable) throws FlException {
        super(PropertyType.realarray, name, scope, caScalable);
        set(dv);
        setDefaultMatrixOnly(getStringMatrix());
    }

    public RealArrayProperty(final String name, final String scope, final double[] dv, final Check aCheck) throws FlException {
        super(PropertyType.realarray, name, scope, aCheck, true);
        set(dv);
        setDefaultMatrixOnly(getStringMatrix());
    }

    public RealArrayProperty(final String name, final String scope, final double[] dv, final Check aCheck, final boolean caScalable) throws FlException {
        super(PropertyType.realarray, name, scope, aCheck, caScalable);
        set(dv);
        setDefaultMatrixOnly(getStringMatrix());
    }

    @Override
    public void set(final String dv) {
        // A single string is treated as an expression for the whole array, with side effects
        // triggered.
        setFromExpression(dv, true);
    }

    /**
     * Returns null when no parameter database is available; callers then fall back to ParseUtil.
     */
    EvalResult[] parseExpressions(final String expression) {
        final ParamDatabase pdb = getParamDatabase();
        return pdb != null ? pdb.evaluateValues(getPropValue(), expression, getUnitConverter(), getScopePrefix()) : null;
    }

    /**
     * Evaluates each string separately and flattens the per-element results; it also returns null
     * when there is no database.
     */
    EvalResult[] parseExpressionArray(String[] expressions) {
        final ParamDatabase pdb = getParamDatabase();
        EvalResult[][] results = pdb != null ? pdb.evaluateValueRow(getPropValue(), expressions, getUnitConverter(), getScopePrefix()) : null;
        return results != null ? toScalarArray(results) : null;
    }

    /**
     * Converts EvalResult array of arrays to single array. Converts all
     * single-element arrays to scalars. Throws exception on non-scalar values.
     */
    public static EvalResult[] toScalarArray(final EvalResult[][] array) {
        EvalResult[] result = new EvalResult[array.length];
        for (int i = 0; i < result.length; i++) {
            // e.g. {{a},{b}} becomes {a,b}, while any element with zero or two results throws.
            if (array[i].length != 1) {
                throw new InvalidPropertyValueException("Expression_did_not_evaluate_to_an_array");
            }
            result[i] = array[i][0];
        }
        return result;
    }
    
    /**
     * On success, errors are cleared and the doubles plus a one-row matrix of their formatted text
     * are stored. On an FlException, a single encoded error is stored and the exception propagates
     * unless ignoreNothing is set. The expression is stored whenever no exception escapes. The
     * copy is released in the finally block before side effects run, and side effects happen only
     * if sideEffects is true and nothing was thrown.
     */
    private void setFromExpression(final String expression, boolean sideEffects) {
        if (expression == null) {
            throw new FlException("Illegal_input_argument");
        }
        final PropValueCopy pvc = copyPropValue();
        try {
            try {
                // The braces are added here, in evaluateExpression and in check alike, so all
                // three evaluate the same text.
                EvalResult[] results = parseExpressions("{" + expression + "}");
                double[] doubles;
                if (results != null) {
                    doubles = evaluateToDoubles(results); 
                } else {
                    doubles = ParseUtil.evaluateExpressionWithUnit("{" + expression + "}", getName(), getUnitConverter());
                }
                // Runs before any store, so if it throws, none of the three stores below happen.
                checkDoubleArrayValue(doubles);
                storeErrors(pvc, (String[]) null);
                storeDoubleValues(pvc, doubles);
                storeMatrix(pvc, new String[][] {FlStringUtil.valueOf(doubles)}, false);
            } catch (FlException exc) {
                addPropertyParameter(exc);
                storeErrors(pvc, new String[] {StringPropertyBase.encodeException(exc)});
                if (!ignoreNothing) {
                    throw exc;
                }
            }
            storeExpression(pvc, expression);
        } finally {
            releasePropValueCopy(pvc);
        }
        if (sideEffects) {
            activateSideEffects();
        }
    }

    /**
     * Converts EvalResults to an array of doubles.
     */
    public static double[] evaluateToDoubles(EvalResult[] results) {
        double[] doubles = new double[results.length];
        for (int i = 0; i < doubles.length; i++) {
            doubles[i] = results[i].getRealValue();
        }
        return doubles;
    }
    
    /**
     * Evaluates EvalResults to double array, storing errors in a string array
     */
    private double[] evaluateWithErrors(EvalResult[] results, String[] strs) {
        // A failed entry keeps 0.0 and gets its encoded error at the same index in strs, which
        // must be at least as long as results.
        double[] doubles = new double[results.length];
        for (int i = 0; i < doubles.length; i++) {
            try {
                doubles[i] = results[i].getRealValue();
            } catch (FlException e) {
                strs[i] = StringPropertyBase.encodeException(e);
            }
        }
        return doubles;
    }
    
    /** Applies new string expression or value.
     * Stores either both new value and new string
     * or keeps both unchanged. */
    @Override
    protected void applyValues(final PropValueCopy pvc, String[] newValues, boolean sideEffects) throws FlException {
        // Each string is evaluated on its own, and per-element errors are collected in strs
        // instead of thrown. A failed element takes the previous double at its index when one
        // exists: with old values {5,6,7} and input {"1","x","3"}, entry 1 fails and the stored
        // doubles become {1,6,3}, with an error only at index 1.
        try {
            EvalResult[] results = parseExpressionArray(newValues);
            String[] strs = new String[newValues.length];
            double[] doubles;
            if (results != null) {
                doubles = evaluateWithErrors(results, strs);
            } else {
                doubles = ParseUtil.toDoubleArrayWithErrors(newValues, getUnitConverter(), strs);
            }
            boolean hasError = false;
            for (int i = 0; i < doubles.length; i++) {
                if (strs[i] != null) {
                    hasError = true;
                    double[] values = getDoubleArray();
                    if (values == null) {
                        // The local field is consulted when the value holder has no array.
                        values = doubleValues;
                    }
                    if (values != null && i < values.length){
                        doubles[i] = values[i];
                    }
                }
            }
            // The result of this re-parse is discarded; the call matters only for an exception it
            // may raise when errors are not ignored.
            if (hasError && !ignoreNothing) {
                ParseUtil.toDoubleArrayWithUnit(newValues, getUnitConverter());
            }
            // A false result means the doubles failed the property check and were not stored.
            final boolean ok = storeAndCheck(pvc, strs, doubles);
            if (!ok && !ignoreNothing) {
                checkStringArrayValue(newValues);
            }
        } catch (CsParserException | InvalidPropertyValueException ecp) {
            addPropertyParameter(ecp);
            if (!ignoreNothing) {
                ParseUtil.rethrowUnknownVariable(ecp);
            }
        }
        // The expression is cleared and the raw strings are stored as the matrix even when a parse
        // exception was caught above.
        storeExpression(pvc, null);
        storeMatrix(pvc, new String[][] {newValues}, sideEffects);
    }
    
    @Override
    public boolean evaluate(PropertyValueAccess pv) {
        final double[] oldValue = getDoubleArray();
        if (!ignoreNothing) {
            return false;
        }
        final PropValueCopy pvc = copyPropValue();
        try {
            // An empty array is stored first so that later reads of the doubles never see null.
            if (getDoubleArray() == null) {
                storeDoubleValues(pvc, new double[0]);
            }
            if (getExpression() != null) {
                evaluateExpression(pvc, pv);
                // The return inside try still releases the copy through finally.
                return !Arrays.equals(getDoubleArray(), oldValue);
            } else {
                String[] strs = getStringArray();
                try {
                    EvalResult[] results = parseExpressionArray(strs);
                    String[] errors = new String[strs.length];
                    double[] doubles;
                    if (results != null) {
                        doubles = evaluateWithErrors(results, errors);
                    } else {
                        doubles = ParseUtil.toDoubleArrayWithErrors(strs, getUnitConverter(), errors);
                    }
                    double[] backup = null;
                    // Same fallback as applyValues: a failed element keeps the current double at
                    // its index if there is one.
                    for (int i = 0; i < doubles.length; i++) {
                        if (errors[i] != null) {
                            if (backup == null) {
                                backup = getDoubleArray();
                            }
                            if (backup != null && i < backup.length) {
                                doubles[i] = backup[i];
                            }
                        }
                    }
                    storeAndCheck(pvc, errors, doubles);
                    checkUnit(pvc, strs);
                } catch (FlException ecp) {
                    addPropertyParameter(ecp);
                    storeErrors(pvc, new String[] {StringPropertyBase.encodeException(ecp)});
                    // Unlike setFromExpression, the exception is always rethrown here after a
                    // single encoded error is stored.
                    throw ecp;
                }
            }
        } finally {
            releasePropValueCopy(pvc);
        }
        final double[] newValue = getDoubleArray();
        return !Arrays.equals(newValue, oldValue);
    }

    /**
     * Evaluates the stored expression, checks the result, and stores a one-cell matrix holding the
     * braced expression, then the doubles and cleared errors. On failure it stores one encoded
     * error and rethrows.
     */
    private void evaluateExpression(final PropValueCopy pvc, final PropertyValueAccess pv) {
        try {
            String expr = "{" + getExpression() + "}";
            EvalResult[] results = parseExpressions(expr);
            double[] doubles;
            if (results != null) {
                doubles = evaluateToDoubles(results);
            } else {
                doubles = ParseUtil.evaluateExpressionWithUnit(expr, getName(), getUnitConverter());
            }
            checkDoubleArrayValue(doubles);
            storeMatrix(pvc, new String[][] {{expr}}, false);
            storeDoubleValues(pvc, doubles);
            storeErrors(pvc, (String[]) null);
        } catch (FlException ecp) {
            addPropertyParameter(ecp);
            storeErrors(pvc, new String[] {StringPropertyBase.encodeException(ecp)});
            throw ecp;
        }
    }
    
    /**
     * Stores doubles and errors, returns true if no errors were reported
     */
    private boolean storeAndCheck(final PropValueCopy pvc, String[] strs, double[] doubles) {
        // The return value depends only on this check; parse errors already in strs are stored but
        // do not make it false. When the check fails, the doubles are not stored and the previous
        // ones remain.
        final String[] err = getDoubleArrayCheckError(doubles);
        storeErrors(pvc, strs);
        if (err == null) {
            storeDoubleValues(pvc, doubles);
            return true;
        }
        mergeErrors(pvc, err, strs);
        return false;
    }

    /**
     * Fills only the empty slots of strs with check messages, so parse errors take precedence. A
     * single check message is copied to every empty slot, e.g. strs {null,"e",null} with err
     * {"range"} becomes {"range","e","range"}; with more than one message, slot i takes err[i].
     */
    private void mergeErrors(final PropValueCopy pvc, String[] err, String[] strs) {
        if (strs != null) {
            for (int i = 0; i < strs.length; i++) {
                if (strs[i] == null) {
                    if (err.length == 1) {
                        strs[i] = err[0];
                    } else {
                        strs[i] = err[i];
                    }
                }
            }
            if (strs.length > 0) {
                storeErrors(pvc, strs);
            }
        } else {
            storeErrors(pvc, err);
        }
    }

    @Override
    public boolean isValid() {
        final String[] strs = getErrorMessages();
        if (strs == null) {
            return true;
        }
        final double[] values = getDoubleArray();
        if (values == null || strs.length != values.length) {
            return false;
        }
        for (int i = 0; i < strs.length; i++) {
            if (strs[i] != null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isValid(final int idx) {
        final String[] strs = getErrorMessages();
        if (strs == null) {
            return true;
        }
        // An index past the error array is invalid, so a single stored error makes every index
        // invalid: 0 by its entry and the rest by length.
        if (idx >= strs.length) {
            return false;
        }
        if (strs[idx] == null) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isValid(final int idx, final int frame) {
        return false;
    }

    @Override
    public void set(final int newValue) throws FlException {
        set((double) newValue);
    }

    @Override
    public void set(final double newValue) throws FlException {
        set(new double[] {newValue});
    }

    @Override
    public void set(final double[] newValues) throws FlException {
        // The check runs before the copy is taken, so if it throws, all stored state is left
        // unchanged.
        checkDoubleArrayValue(newValues);
        final PropValueCopy pvc = copyPropValue();
        storeErrors(pvc, (String[]) null);
        storeDoubleValues(pvc, newValues);
        storeExpression(pvc, null);
        // This store passes true as the side-effect flag, after errors, doubles and expression are
        // updated.
        storeMatrix(pvc, new String[][] {FlStringUtil.valueOf(newValues)}, true);
    }

    @Override
    public void set(final int[] newValues) throws FlException {
        set(MatrixUtil.toDoubleArray(newValues));
    }

    @Override
    public void setIndex(final double newValue, final int idx) throws FlException {
        setIndex(FlStringUtil.valueOf(newValue), idx);
    }

    @Override
    public void setIndex(final int newValue, final int idx) throws FlException {
        setIndex((double) newValue, idx);
    }

    @Override
    public final double[] getDoubleArray() throws FlException {
        // Reads the value holder when present, otherwise the local field; may be null before any
        // value is stored.
        if (getPropValue() != null) {
            return getPropValue().getDoubleArrayValue();
        }
        return doubleValues;
    }

    @Override
    public double getDouble() throws FlException {
        final double[] values = getDoubleArray();
        // Only a one-element array yields a scalar here; other lengths defer to the superclass.
        if (values != null && values.length == 1) {
            return values[0];
        }
        return super.getDouble();
    }

    @Override
    public double getDouble(final int idx) throws FlException {
        if (!validIndex(idx)) {
            throw indexError(idx);
        }
        return getDoubleArray()[idx];
    }

    @Override
    public void toProp(final PropertyBag bag) throws FlException {
        // An invalid property never reaches the bag: check may record the error, and the exception
        // is thrown after it in every invalid case.
        if (isValid()) {
            bag.setDoubleVector(getName(), getDoubleArray());
        } else {
            check();
            throw new FlException("Internal_error_property_processing");
        }
    }

    @Override
    public String describeValid() {
        return "An_array_of_real_numbers";
    }

    @Override
    public String getKey() {
        // e.g. {1.0, 2.5} gives the key "1.0|2.5|". With useValueKey false the key is the
        // expression, which is null for per-element input.
        if (useValueKey) {
            final StringBuilder key = new StringBuilder();
            for (double d : getDoubleArray()) {
                key.append(d);
                key.append("|");
            }
            return key.toString();
        }
        return getExpression();
    }
    
    public void setUseValueKey(boolean useValueKey) {
        this.useValueKey = useValueKey;
    }

    @Override
    public void check() throws FlException {
        // Only an invalid property is re-evaluated, here without per-element error tolerance, so
        // the first failure throws. The doubles go to setValues, which in this class only checks
        // them and stores nothing. A caught FlException is annotated with the property and, if
        // present, its container description, then recorded rather than thrown.
        if (!isValid()) {
            try {
                final double doubles[];
                if (getExpression() != null) {
                    final String expr = "{" + getExpression() + "}";
                    EvalResult[] results = parseExpressions(expr);
                    if (results != null) {
                        doubles = evaluateToDoubles(results);
                    } else {
                        doubles = ParseUtil.evaluateExpressionWithUnit(expr, getName(), getUnitConverter());
                    }
                } else {
                    EvalResult[] results = parseExpressionArray(getStringArray());
                    if (results != null) {
                        doubles = evaluateToDoubles(results);
                    } else {
                        doubles = ParseUtil.toDoubleArrayWithUnit(getStringArray(), getUnitConverter());
                    }
                }
                setValues(doubles);
            } catch (FlException e) {
                addPropertyParameter(e);
                if (getPropValue() != null) {
                    final EntityHolder.Container propertyContainer = getPropValue().getContainer();
                    if (propertyContainer != null) {
                        e.addParameterPair(propertyContainer.getFeatureTypeDescription(), propertyContainer.getDisplayString());
                    }
                }
                recordError(e);
            }
        }
    }

    /**
     * Called by check() with the evaluated values.
     */
    protected void setValues(final double[] newValues) {
        checkDoubleArrayValue(newValues);
    }

    @Override
    public String getPropertyError(final int inc, final int frames) {
        final String[] strs = getErrorMessages();
        if (strs == null || strs.length == 0) {
            return null;
        }
        // A single stored error, or an inc past the end, returns the first entry; e.g. one
        // whole-expression error is reported for every element.
        if (strs.length == 1 || inc >= strs.length) {
            return strs[0];
        }
        return strs[inc];
    }
    
    @Override
    public String getString() {
        // An expression takes precedence over the per-element strings.
        if (getExpression() != null) {
            return getExpression();
        }
        return super.getString();
    }

    @Override
    public boolean supportsDisplayString() {
        return true;
    }

    @Override
    public String getDisplayString(int idx) throws FlException {
        if (isValid()) {
            try {
                // Only an element that parses as a plain number gets precision-preserving
                // formatting; anything else falls through to the superclass display.
                String expr = getString(idx);
                Double.valueOf(expr); // throws if the string is not a plain number
                return InputPrecisionFormatter.formatInput(expr, getDouble(idx));
            } catch (NumberFormatException e) {
                // not a plain number
            }
        }
        return super.getDisplayString(idx);
    }

    @Override
    protected void syncValue() {
        // Reads the local expression field directly, not the value holder, unlike
        // recreateTransientData below; re-evaluation here runs without side effects.
        if (expression != null) {
            setFromExpression(expression, false);
        } else {
            super.syncValue();
        }
    }
    
    @Override
    public void recreateTransientData() {
        if (getExpression() != null) {
            setFromExpression(getExpression(), false);
        } else {
            super.recreateTransientData();
        }
    }
    
    @Override
    public ResetType getResetType() {
        if (getExpression() != null) {
            return ResetType.value;
        } else {
            return ResetType.doublearray;
        }
    }

    /**
     * Returns true if value will keep the same value when set to obj
     */
    @Override
    public boolean equivalentValue(final String value, final Property obj, final String swap, final boolean ignoreFrame) {
        // True when the new value equals swap, or when the two properties hold different kinds of
        // value by reset type (expression versus per-element) yet render the same string.
        if (value.equals(swap)) {
            return true;
        }
        if (getResetType() != obj.getResetType() && getString().equals(obj.getString())) {
            return true;
        }
        return false;
    }
    
    @Override
    public void updateDependence(PropertyValueAccess pv) {
        // Does nothing when the value access has no value array.
        String[][] values = pv.getValueArray();
        if (values != null) {
            paramDatabase.validateParameters(pv, values, new String[0], getScopePrefix());
        }
    }

    @Override
    public ComparisonResult.ValueComparison compareWith(
            Property q, ComparisonResult comparisonResult) {

        // q must be a RealArrayProperty or the cast throws. When neither side has an expression,
        // the superclass comparison decides; an unequal result is recomputed over the string
        // arrays, using the validation tolerances when the annotations provide them and no
        // tolerance otherwise. When either side has an expression, the two are compared as
        // strings, each side using its expression or else its comparison string.
        Optional<String> expression = Optional.ofNullable(getExpression());
        Optional<String> otherExpression = Optional
                .ofNullable(((RealArrayProperty) q).getExpression());
        if (!expression.isPresent() && !otherExpression.isPresent()) {
            ComparisonResult.ValueComparison valueComparison = super.compareWith(q, comparisonResult);
            if (valueComparison.result == ComparisonResult.Result.equal)
                return valueComparison;
            return Optional.ofNullable(getAnnotations().getValidationInfo())
                    .map(PropAnnotationInfo.ToleranceInfo::getTolerances)
                    .map( tolerance -> valueComparison.compareStringArrays(
                            getStringArray(), q.getStringArray(), tolerance ))
                    .orElseGet(() -> valueComparison.
                            compareStringArrays(getStringArray(), q.getStringArray(), null));
        }

        return ((ComparisonResult.ValueComparison) null).compareStrings(
                expression.orElseGet(this::convertToComparisonString),
                otherExpression.orElseGet(q::convertToComparisonString));
    }
}
