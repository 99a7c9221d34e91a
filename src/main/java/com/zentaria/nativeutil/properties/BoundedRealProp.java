/*
 * Validates real numbers against a RealBounds lower and upper limit, each of which can be
 * inclusive or exclusive. The constructor rejects bounds that are NaN, inverted or empty. The same
 * four bound values then drive validation, the describeValid text, the tooltip and the per-value
 * error messages.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.util.methods.FlStringUtil;

public class BoundedRealProp extends Check
{
  private final RealBounds bounds;
  
  public BoundedRealProp(RealBounds bounds)
  {
    double lb = bounds.getLowerBound();
    double ub = bounds.getUpperBound();
    boolean le = bounds.isLowerExclusive();
    boolean ue = bounds.isUpperExclusive();
    // Rejects both bounds being infinite when neither is exclusive.
    if ((Double.isInfinite(lb)) && (!le) && (Double.isInfinite(ub)) && (!ue)) {
      throw new RuntimeException("Both lower and upper bounds cannot be infinite.");
    }
    if ((Double.isNaN(lb)) || (Double.isNaN(ub))) {
      throw new RuntimeException("Bounds cannot be NaN");
    }
    // Equal bounds are allowed only when both are inclusive. For example, 5 to 5 inclusive accepts
    // exactly 5, while any exclusive end would leave the range empty.
    if ((lb > ub) || ((lb == ub) && ((le) || (ue)))) {
      throw new RuntimeException("Illegal bounds");
    }
    this.bounds = bounds;
  }
  
  @Override
  public boolean isValid(double value)
  {
    double lb = this.bounds.getLowerBound();
    double ub = this.bounds.getUpperBound();
    boolean le = this.bounds.isLowerExclusive();
    boolean ue = this.bounds.isUpperExclusive();
    boolean valid = true;
    // With lb 0 exclusive and ub 10 inclusive, 0 fails and 10 passes.
    valid &= (le ? lb < value : lb <= value);
    valid &= (ue ? ub > value : ub >= value);
    return valid;
  }
  
  @Override
  public boolean isValid(double[] values)
  {
    // Every element must be in range. An empty array is valid.
    for (double val : values) {
      if (!isValid(val)) {
        return false;
      }
    }
    return true;
  }
  
  @Override
  public String[] describeValid()
  {
    double lb = this.bounds.getLowerBound();
    double ub = this.bounds.getUpperBound();
    boolean le = this.bounds.isLowerExclusive();
    boolean ue = this.bounds.isUpperExclusive();
    String ubString;
    // An infinite lower bound gives only the upper-bound form, such as "x <= 10", with no leading
    // "#".
    if (Double.isInfinite(lb))
    {
      String op = ue ? "<" : "<=";
      ubString = "x " + op + " " + FlStringUtil.valueOf(ub);
      return new String[] { ubString };
    }
    String lbString;
    if (Double.isInfinite(ub))
    {
      String op = le ? ">" : ">=";
      lbString = "x " + op + " " + FlStringUtil.valueOf(lb);
      return new String[] { lbString };
    }
    // With lb 0 exclusive and ub 10 inclusive this builds "#", then 0, then " < x <= ", then 10.
    String op1 = le ? " <" : " <=";
    op1 = op1 + " x ";
    op1 = op1 + (ue ? "< " : "<= ");
    String boundString = "#" + FlStringUtil.valueOf(lb) + op1 + FlStringUtil.valueOf(ub);
    return new String[] { boundString };
  }
  
  @Override
  public String tooltipValid()
  {
    double lb = this.bounds.getLowerBound();
    double ub = this.bounds.getUpperBound();
    // A message key followed by the lower and upper bound, each separated by "#".
    return "Expected_a_real_number_between_X_and_Y#" + FlStringUtil.valueOf(lb) + "#" + FlStringUtil.valueOf(ub);
  }
  
  @Override
  public String getCheckError(double value)
  {
    if (!isValid(value)) {
      return tooltipValid();
    }
    return null;
  }
  
  @Override
  public String[] getCheckError(double[] values)
  {
    // Stays null when every value is valid. Otherwise it becomes an array as long as the input,
    // holding the tooltip at each failing index and null elsewhere.
    String[] result = null;
    for (int i = 0; i < values.length; i++) {
      if (!isValid(values[i]))
      {
        if (result == null) {
          result = new String[values.length];
        }
        result[i] = tooltipValid();
      }
    }
    return result;
  }
  
  public static abstract interface RealBounds
  {
    public abstract double getLowerBound();
    
    public abstract double getUpperBound();
    
    public abstract boolean isLowerExclusive();
    
    public abstract boolean isUpperExclusive();
  }
}
