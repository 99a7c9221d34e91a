/*
 * Fixes the allowed values to BooleanProp.ON_OFF_VALUES, labelled with ON_OFF_LABELS. Every
 * isValid overload is final and only calls the superclass, so subclasses cannot loosen the on/off
 * check.
 */
package com.zentaria.nativeutil.properties;

public class BooleanValidProp
  extends AllowedValuesCheck
{
  public BooleanValidProp()
  {
    super(BooleanProp.ON_OFF_VALUES, BooleanProp.ON_OFF_LABELS);
  }

  @Override
  public final boolean isValid(double value)
  {
    return super.isValid(value);
  }

  @Override
  public final boolean isValid(double[] value)
  {
    return super.isValid(value);
  }

  @Override
  public final boolean isValid(double[][] value)
  {
    return super.isValid(value);
  }

  @Override
  public final boolean isValid(int value)
  {
    return super.isValid(value);
  }

  @Override
  public final boolean isValid(String value)
  {
    return super.isValid(value);
  }

  @Override
  public final boolean isValid(String[] value)
  {
    return super.isValid(value);
  }

  @Override
  public final boolean isValid(String[][] value)
  {
    return super.isValid(value);
  }

  @Override
  public final boolean isValid(int[] value)
  {
    return super.isValid(value);
  }
}
