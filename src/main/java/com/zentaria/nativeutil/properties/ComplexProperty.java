/*
 * Holds a complex-number property whose text is evaluated into a ComplexValue. Evaluation goes
 * through the parameter database when one exists, which must yield exactly one result, and
 * otherwise through direct unit-aware parsing. The parsed value is kept in the shared property
 * value as a two-element double array when there is one, and in the local field otherwise;
 * getComplexValue and storeValue use the same layout. applyValue and evaluate both parse the text,
 * run the format check, record the error message on a value copy and then assign that copy.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.nativeutil.PropertyBag;
import com.zentaria.nativeutil.constants.ParamDatabase;
import com.zentaria.nativeutil.parser.ParseUtil;
import com.zentaria.util.classes.ComplexValue;
import com.zentaria.util.exceptions.CsParserException;
import com.zentaria.util.exceptions.FlException;

public class ComplexProperty extends StringPropertyBase {
   private ComplexValue value;

   public ComplexValue getComplexValue() {
      if (this.getPropValue() != null) {
         double[] val = this.getPropValue().getDoubleArrayValue();
         // A stored array of any length other than two, or a null array, reads back as
         // ComplexValue.DEFAULT, e.g. [1.5] gives the default; [1.5, -2.0] gives real 1.5 and
         // imaginary -2.0.
         return val != null && val.length == 2 ? new ComplexValue(val[0], val[1]) : ComplexValue.DEFAULT;
      } else {
         return this.value;
      }
   }

   private void storeValue(PropValueCopy newPropValue, ComplexValue newValue) {
      if (this.resolvePropValue(newPropValue) != null) {
         // Writes [real, imag], the layout getComplexValue reads back; with no shared value the
         // local field is updated instead.
         this.resolvePropValue(newPropValue).setDoubleArrayValue(new double[]{newValue.getReal(), newValue.getImag()});
      } else {
         this.value = newValue;
      }

   }

   public ComplexProperty(String name, String description, String expression) throws FlException {
      super(Property.PropertyType.complex, name, description, expression, true);
      // Only a default that did not parse leaves the value unset.
      if (this.value == null) this.value = ComplexValue.DEFAULT;
   }

   public ComplexProperty(String name, String description, String expression, Check check) throws FlException {
      super(Property.PropertyType.complex, name, description, expression, check, true);
      if (this.value == null) this.value = ComplexValue.DEFAULT;
   }

   @Override
   protected void applyValue(PropValueCopy newPropValue, String newValueString, boolean refreshUI) throws FlException {
      try {
         // Parsing runs before the format check, so expression errors surface as exceptions first.
         // The format result, null included, is then recorded, and the value is stored only when
         // the format check passed.
         ComplexValue newValue = this.parseValue(newValueString);
         String errorMsg = this.checkFormat(newValueString);
         this.setErrorMessage(newPropValue, errorMsg);
         if (errorMsg != null) {
            this.checkStringValue(newValueString);
         } else {
            this.storeValue(newPropValue, newValue);
         }
      } catch (CsParserException | InvalidPropertyValueException e) {
         // With ignoreNothing false, every parse or value error propagates and the text is not
         // assigned. When it is true the error is swallowed and the assignment below still stores
         // the text.
         if (!this.ignoreNothing) {
            throw e;
         }
         // A swallowed parse error is kept, so the property reads invalid until it evaluates.
         if (e instanceof CsParserException) {
            this.setErrorMessage(newPropValue, encodeException(e));
         }
      }

      this.assignValue(newPropValue, newValueString, refreshUI);
   }

   private ComplexValue parseValue(String expression) {
      try {
         ParamDatabase paramDatabase = this.getParamDatabase();
         if (paramDatabase != null) {
            // Exactly one result is accepted: a non-null value is returned, an error result is
            // converted and wrapped, and any other result count is rejected as not a scalar.
            ParamDatabase.EvalResult[] result = paramDatabase.evaluateValues(this.getPropValue(), expression, this.getUnitConverter(), this.getScopePrefix());
            if (result.length == 1) {
               if (result[0].value != null) {
                  return result[0].value;
               }

               FlException exception = result[0].error.toFlException();
               this.addPropertyParameter(exception);
               throw new InvalidPropertyValueException(exception);
            }

            throw new InvalidPropertyValueException("Expression_did_not_evaluate_to_a_scalar", this);
         }

         // With no parameter database, the text is parsed directly with this property's unit
         // converter.
         return ParseUtil.parseExpressionWithUnit(expression, this.getUnitConverter());
      } catch (CsParserException e) {
         // Parser errors are tagged with this property and recorded before the rethrow, so they
         // show both in the error state and as an exception.
         this.addPropertyParameter(e);
         this.recordError(e);
         throw e;
      }
   }

   @Override
   public boolean evaluate(PropertyValueAccess val) {
      // The old value is captured before re-parsing so the return value can report whether
      // evaluation changed it.
      ComplexValue oldValue = this.getComplexValue();
      String valueString = this.getString();
      PropValueCopy newPropValue = this.copyPropValue();

      try {
         ComplexValue newValue = this.parseValue(valueString);
         String errorMsg = this.checkFormat(valueString);
         this.setErrorMessage(newPropValue, errorMsg);
         if (errorMsg == null) {
            this.storeValue(newPropValue, newValue);
         }

         this.assignValue(newPropValue, valueString, false);
      } catch (FlException e) {
         // Failures are recorded on the copy before the rethrow; the finally block releases the
         // copy on every path.
         this.setErrorMessage(newPropValue, encodeException(e));
         throw e;
      } finally {
         this.releasePropValueCopy(newPropValue);
      }

      // True only when the value changed, e.g. (1, 2) re-evaluated to (1, 3) gives true, and the
      // same pair gives false.
      return !oldValue.equals(this.getComplexValue());
   }

   private String checkFormat(String expression) {
      // Returns null when the check accepts the expression.
      return !this.check.isValid(expression) ? "Invalid_property_value" : null;
   }

   @Override
   public boolean isValid() {
      // Validity follows the error message built from the recorded errors, not a fresh parse.
      return this.buildErrorMessage() == null;
   }

   @Override
   public boolean isValid(int index) {
      return false;
   }

   @Override
   public boolean isValid(int row, int column) {
      return false;
   }

   @Override
   public void toProp(PropertyBag bag) throws FlException {
      // An invalid property first runs check() so its errors are recorded, then stops with a
      // generic internal error.
      if (this.isValid()) {
         ComplexValue iv = this.getComplexValue();
         bag.setComplex(this.getName(), iv.getReal(), iv.getImag());
      } else {
         this.check();
         throw new FlException("Internal_error_property_processing");
      }
   }

   @Override
   public String describeValid() {
      return "A_complex_number";
   }

   @Override
   public String getKey() {
      ComplexValue iv = this.getComplexValue();
      // The key is the real and imaginary parts joined by a bar, e.g. 1.0|-2.5.
      StringBuilder sb = (new StringBuilder(String.valueOf(Double.toString(iv.getReal())))).append("|");
      sb.append(Double.toString(iv.getImag()));
      return sb.toString();
   }

   @Override
   public void check() throws FlException {
      // Only an invalid property is re-parsed. Errors are tagged and recorded instead of thrown,
      // so check() does not propagate FlException.
      if (!this.isValid()) {
         try {
            String expression = this.getString();
            this.parseValue(expression);
            this.checkStringValue(expression);
         } catch (FlException e) {
            this.addPropertyParameter(e);
            this.recordError(e);
         }
      }

   }

   @Override
   public void updateDependence(PropertyValueAccess val) {
      String pstr = val.getValue();
      if (pstr != null) {
         // The value text is passed as a one-by-one table with no extra names, within this
         // property's scope prefix.
         paramDatabase.validateParameters(val, new String[][]{{pstr}}, new String[0], this.getScopePrefix());
      }

   }
}
