/*
 * Integer property over the string-property base: text is parsed, checked and stored. The int
 * lives either in the attached property value or, when there is none, in the local field.
 * isClipboardCopy and setValue2 are the single read and write path for that choice, and the
 * getters, set(int), getKey and toProp go through them. Double and array setters funnel into
 * set(int), and compareWith relaxes equality by an integer tolerance.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.nativeutil.ComparisonResult;
import com.zentaria.nativeutil.PropertyBag;
import com.zentaria.nativeutil.parser.ParseUtil;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.methods.FlNumberUtil;
import com.zentaria.util.methods.FlStringUtil;

import java.util.Optional;

public class IntProperty2 extends StringPropertyBase {
  private int value;

  /**
   * Reads from the property value when one is attached, and falls back to the field otherwise.
   */
  protected int isClipboardCopy()
  {
    return getPropValue() != null ? getPropValue().getIntValue() : value;
  }

  /**
   * Writes to whichever storage resolvePropValue picks for the given copy, mirroring the read in
   * isClipboardCopy.
   */
  protected void setValue2(PropValueCopy propValue, int val) {
    if (resolvePropValue(propValue) != null) {
      resolvePropValue(propValue).setIntValue(val);
    } else
      value = val;
  }

  public IntProperty2(String name, String dep, String defaultValue) throws FlException
  {
    super(Property.PropertyType.integer, name, dep, defaultValue);
  }

  public IntProperty2(String name, String dep, String defaultValue, Check cs) throws FlException {
    super(Property.PropertyType.integer, name, dep, defaultValue, cs);
  }

  public IntProperty2(String name, String dep, int defaultValue) throws FlException {
    // The int constructors set the value first and then record its string form as the default, so
    // the default goes through the same check as set.
    super(Property.PropertyType.integer, name, dep);
    set(defaultValue);
    storeDefault(getString());
  }

  public IntProperty2(String name, String dep, int defaultValue, Check check) throws FlException {
    super(Property.PropertyType.integer, name, dep, check);
    set(defaultValue);
    storeDefault(getString());
  }

  @Override
  protected void applyValue(PropValueCopy propValue, String strVal, boolean finalVal) throws FlException
  {
    int val;
    try
    {
      val = ParseUtil.parseInteger(strVal);
    } catch (FlException ex) {
      addPropertyParameter(ex);
      throw ex;
    }
    checkIntValue(val);
    setValue2(propValue, val);
    // The original text, not a reformatted number, is passed on to assignValue.
    assignValue(propValue, strVal, finalVal);
  }

  @Override
  public void set(int v) throws FlException {
    checkIntValue(v);
    // The value is written into a copy, then assignValue commits that copy with the value's string
    // form.
    PropValueCopy pvc = copyPropValue();
    setValue2(pvc, v);
    assignValue(pvc, FlStringUtil.valueOf(v), true);
  }

  @Override
  public void set(double v) throws FlException {
    // Only whole doubles are accepted, so 3.0 becomes 3 while 3.5 is rejected.
    if (FlNumberUtil.isInteger(v))
      set((int)v);
    else
      throwInvalidValue();
  }

  @Override
  public void set(int[] v) throws FlException {
    // An array is accepted only with exactly one element; null or empty arrays are rejected.
    if ((v != null) && (v.length == 1))
      set(v[0]);
    else
      throwInvalidValue();
  }

  @Override
  public void set(double[] v) throws FlException {
    if ((v != null) && (v.length == 1))
      set(v[0]);
    else
      throwInvalidValue();
  }

  @Override
  public int getInt() throws FlException {
    return isClipboardCopy();
  }

  @Override
  public double getDouble() throws FlException {
    return isClipboardCopy();
  }

  @Override
  public void toProp(PropertyBag t) throws FlException {
    t.setInt(getName(), isClipboardCopy());
  }

  @Override
  public String describeValid() {
    return "An_integer";
  }

  @Override
  public String getKey() {
    return Integer.toString(isClipboardCopy());
  }

  @Override
  public ComparisonResult.ValueComparison compareWith(Property p, ComparisonResult params)
  {
    ComparisonResult.ValueComparison c = super.compareWith(p, params);
    if (c.result != ComparisonResult.Result.equal) {
      // The tolerance from the value source wins when positive; otherwise the annotation's
      // tolerance is used if one is present.
      int tolerance = params.valueSource.getTolerance(this);
      if (tolerance <= 0) {
        tolerance = ((Integer)Optional.ofNullable(getAnnotations().getValidationInfo())
          .map(PropAnnotationInfo.ToleranceInfo::getTolerance)
          .orElse(tolerance))
          .intValue();
      }
      // With tolerance 2, values 5 and 7 compare equal while 5 and 8 do not; at zero or below, the
      // base result stands.
      if (tolerance > 0) {
        boolean eq = Math.abs(getInt() - p.getInt()) <= tolerance;
        c.setResult(eq);
      }
    }
    return c;
  }
}
