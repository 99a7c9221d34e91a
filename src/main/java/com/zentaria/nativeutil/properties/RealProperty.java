/*
 * A real-number property that keeps the text as entered and a parsed double beside it. Text is
 * evaluated through the parameter database when one is available, otherwise as a standalone
 * expression. Parse and range failures are stored as an error message on a working copy and are
 * not always thrown. The double lives in the backing property value when there is one, else in a
 * local field, so all reads and writes go through currentValue and assignValue. Numeric setters
 * write both the double and its string form, and evaluate re-parses the stored string and reports
 * whether the number changed.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.nativeutil.ComparisonResult;
import com.zentaria.nativeutil.PropertyBag;
import com.zentaria.nativeutil.constants.ParamDatabase;
import com.zentaria.nativeutil.parser.InputPrecisionFormatter;
import com.zentaria.nativeutil.parser.ParseUtil;
import com.zentaria.util.exceptions.CsParserException;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.exceptions.IllegalEvaluationException;
import com.zentaria.util.methods.FlStringUtil;

import java.util.Optional;

public class RealProperty extends StringPropertyBase {

   /**
    * Holds the number only while getPropValue() returns null; otherwise the backing value owns it.
    */
   private double value;

   protected double currentValue() {
      return getPropValue() != null ? getPropValue().getDoubleValue() : value;
   }

   /**
    * Writes to whatever the working copy resolves to, falling back to the local field when that is
    * null, which mirrors the read in currentValue.
    */
   protected void assignValue(PropValueCopy propValueToEdit, double newValue) {
      if (resolvePropValue(propValueToEdit) != null) {
         resolvePropValue(propValueToEdit).setDoubleValue(newValue);
      }
      else {
         value = newValue;
      }
   }

   public RealProperty(String name, String description, String defaultValue) throws FlException {
      super(PropertyType.real, name, description, defaultValue, true);
   }
   public RealProperty(String name, String description, String defaultValue, boolean scalar) throws FlException {
      super(PropertyType.real, name, description, defaultValue, scalar);
   }
   public RealProperty(String name, String description, String defaultValue, Check validator) throws FlException {
      super(PropertyType.real, name, description, defaultValue, validator, true);
   }
   /**
    * The numeric default is set first and its formatted string is then stored as the default, so
    * both describe the same value.
    */
   public RealProperty(String name, String description, double defaultValue) throws FlException {
      super(PropertyType.real, name, description, true);
      set(defaultValue);
      storeDefault(getString());
   }
   public RealProperty(String name, String description, double defaultValue, Check validator) throws FlException {
      super(PropertyType.real, name, description, validator, true);
      set(defaultValue);
      storeDefault(getString());
   }
   public RealProperty(String name, String description, double defaultValue, Check validator, boolean recordVar) {
      super(PropertyType.real, name, description, validator, recordVar);
      set(defaultValue);
      storeDefault(getString());
   }

   /**
    * Parses and range-checks the text, then stores the string at the end whether or not parsing
    * succeeded, so the entered text is never lost. When the range check reports an error, its
    * message is set and checkDoubleValue is then called with the value.
    */
   @Override protected void applyValue(PropValueCopy propValueToEdit, String value, boolean setString) throws FlException {
      try {
         double doubleVal = parseValue(value);
         String errorMessage = getDoubleCheckError(doubleVal);
         setErrorMessage(propValueToEdit, errorMessage);
         if (errorMessage != null) {
            checkDoubleValue(doubleVal);
         }
         assignValue(propValueToEdit, doubleVal);

      }
      catch (CsParserException | InvalidPropertyValueException e) {
         addPropertyParameter(e);
         // Unless ignoreNothing is set, the exception goes to ParseUtil.rethrowUnknownVariable,
         // which may rethrow it and skip storing the string.
         if (!ignoreNothing) {
            ParseUtil.rethrowUnknownVariable(e);
         }
         // A swallowed parse error is kept, so the property reads invalid until it evaluates.
         if (e instanceof CsParserException) {
            setErrorMessage(propValueToEdit, encodeException(e));
         }
      }

      assignValue(propValueToEdit, value, setString);
   }

   /**
    * With a parameter database, exactly one evaluated result is required, and anything else is
    * rejected as not a scalar; for example, text evaluating to one entry of 3 yields 3 through
    * entryValue. Without a database, evaluateExpression handles the text.
    */
   protected double parseValue(String value) {
      ParamDatabase params = getParamDatabase();
      ParamDatabase.EvalResult[] doubleArr = params != null ?
         params.evaluateValues(getPropValue(), value, getUnitConverter(), getScopePrefix()) : null;
      if(doubleArr!=null){
         if (doubleArr.length != 1) {
            throw new InvalidPropertyValueException("Expression_did_not_evaluate_to_a_scalar", this);
         }

         try {
            return entryValue(doubleArr[0], value);
         }
         catch (FlException tne) {
            addPropertyParameter(tne);
            throw tne;
         }
      }else{
         return evaluateExpression(value, false);
      }

   }

   /**
    * Hook for converting an evaluated entry; here it returns the real value and ignores the
    * original text.
    */
   protected double entryValue(ParamDatabase.EvalResult entry, String orig) {
      return entry.getRealValue();
   }

   /**
    * Re-parses the stored string on a working copy, replacing the double only when the range check
    * passes. The copy is released in finally even on failure, and the method returns true only if
    * the number read afterwards differs from the one read before.
    */
   @Override
   public boolean evaluate(PropertyValueAccess base) {
      double oldNum = getDouble();
      String string = getString();
      PropValueCopy copy = copyPropValue();
      try {
         double doubleVal = parseValue(string);
         String errorMessage = getDoubleCheckError(doubleVal);
         setErrorMessage(copy, errorMessage);
         if (errorMessage == null) {
            assignValue(copy,  doubleVal);
         }
         assignValue(copy, string, false);

      }
      catch (IllegalEvaluationException e) {
         throw e;
      }
      catch (FlException e) {
         setErrorMessage(copy, encodeException(e));
         throw e;
      }
      finally {
         releasePropValueCopy(copy);
      }

      if (getDouble() != oldNum) {
         return true;
      }
      return false;
   }

   @Override
   public boolean isValid() {
      if (buildErrorMessage()==null) {
         return true;
      }
      return false;
   }

   @Override
   public boolean isValid(int i) {
      return false;
   }

   @Override
   public boolean isValid(int i, int j) {
      return false;
   }

   @Override
   public void set(int value) throws FlException {
      set((double) value);
   }

   @Override
   public void set(int[] value) throws FlException {
      if (value != null && value.length == 1) {
         set(value[0]);
      }
      else {
         throwInvalidValue();
      }
   }

   @Override
   public void set(double value) throws FlException {
      // The range check runs before anything is written, so a rejected number leaves the old
      // double and string untouched. On success the error is cleared and both forms are stored.
      checkDoubleValue(value);
      PropValueCopy copy = copyPropValue();
      setErrorMessage(copy, (String) null);
      assignValue(copy, value);
      assignValue(copy, FlStringUtil.valueOf(value), true);
   }

   @Override
   public void set(double[] value) throws FlException {
      if (value != null && value.length == 1) {
         set(value[0]);
      }
      else {
         throwInvalidValue();
      }
   }

   @Override
   public double getDouble() throws FlException {
      return currentValue();
   }

   @Override
   public void toProp(PropertyBag reply) throws FlException {
      // Only a valid property is copied into the reply; otherwise check() records the cause before
      // a general error is thrown.
      if (isValid()) {
         reply.setDouble(getName(), currentValue());
      }
      else {
         check();
         throw new FlException("Internal_error_property_processing");
      }
   }

   @Override
   public String describeValid() {
      return "A_real_number";
   }

   @Override
   public String getKey() {
      return Double.toString(currentValue());
   }

   @Override
   public void check() throws FlException {
      // Re-parses only when invalid, passing the parse or range failure to recordError instead of
      // throwing it.
      if (!isValid()) {
         try {
            double doubleVal = parseValue(getString());
            checkDoubleValue(doubleVal);
         }
         catch (FlException tne) {
            recordError(tne);
         }
      }
   }

   @Override
   public boolean supportsDisplayString() {
      return true;
   }

   @Override
   public String getDisplayString() throws FlException {
      try {
         String string = getString();
         // Plain numeric text passes Double.valueOf and is formatted at the input's precision;
         // expressions throw here and fall back to the base display string.
         Double.valueOf(string);
         return InputPrecisionFormatter.formatInput(string, getDouble());
      }
      catch (NumberFormatException e) {
         return super.getDisplayString();
      }
   }

   @Override
   public boolean equivalentValue(String context, Property theirPropWorking, String otherContext, boolean allowEpsilon) {
      if (super.equivalentValue(context, theirPropWorking, otherContext, allowEpsilon)) {
         return true;
      }
      if (allowEpsilon && isValid() && theirPropWorking.isValid()) {
         double d1 = getDouble();
         double d2 = theirPropWorking.getDouble();
         // NaN and infinities are never treated as near each other, because the relative test
         // below needs finite magnitudes.
         if (!Double.isFinite(d1) || !Double.isFinite(d2)) {
            return false;
         }
         // Finite values count as equal within a relative tolerance.
         double max = Math.max(Math.abs(d1), Math.abs(d2));
         // Example: 1.0 and 1.0000000001 differ by 1e-10, which is within 1e-10 × 1.0000000001, so
         // they count as equal.
         if (Math.abs(d1-d2) <= 1e-10 * max) {
            return true;
         }
      }
      return false;
   }

   @Override
   public void updateDependence(PropertyValueAccess val) {
      // Registers the parameters referenced by the stored expression; nothing happens when there
      // is no value text.
      String exString = val.getValue();
      if (exString != null) {
         paramDatabase.validateParameters(val, new String[][] {{exString}}, new String[0], getScopePrefix());
      }
   }

   @Override
   public ComparisonResult.ValueComparison compareWith(Property obj, ComparisonResult prevResult) {
      ComparisonResult.ValueComparison comparison = super.compareWith(obj, prevResult);
      // When the base comparison finds the strings unequal but both are numeric, the doubles are
      // compared again, using the validation tolerances if present and null tolerances otherwise.
      if (comparison.result != ComparisonResult.Result.equal && FlStringUtil.isNumber(comparison.leftValue) && FlStringUtil.isNumber(comparison.rightValue)) {
         return Optional.ofNullable(getAnnotations().getValidationInfo())
            .map(PropAnnotationInfo.ToleranceInfo::getTolerances)
            .map(tol -> comparison.compareDoubles(getDouble(), obj.getDouble(), tol))
            .orElseGet(() -> comparison.compareDoubles(getDouble(), obj.getDouble(), null));
      }
      return comparison;
   }
}
