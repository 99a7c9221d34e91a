package com.zentaria.nativeutil.properties;

import com.zentaria.util.methods.FlStringUtil;
import com.zentaria.util.methods.MatrixUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The parameter of this check is of type String, list the allowed values "all" and those integers n between -1 and maxD, where maxD is the maximum of
 * allowed values, not more than the geometry dimension.
 * If the geometry dimension is changed to a value less than maxD, the allowed values will be cut accordingly.
 */
public class EntityDimensionCheck extends AllowedValuesCheck {

  public interface EntityDimensionProvider {
    int getMaximumEntityDimension();
  }

  private int maxDimension;
  private final int initialDimension;
  private final EntityDimensionProvider dimensionProvider;

  /**
   * EntityDimensionCheck constructor.
   * @param maxDim Initial value for the maximum entity dimension.
   * @param provider Supplies the current maximum entity dimension.
   */
  public EntityDimensionCheck(int maxDim, EntityDimensionProvider provider) {
    super(allowedValuesFor(maxDim), descriptionsFor(maxDim));
    this.maxDimension = maxDim;
    this.initialDimension = maxDim;
    this.dimensionProvider = provider;
  }

  private static String[] allowedValuesFor(int maxDim) {
    return MatrixUtil.concat(new String[]{"all"}, FlStringUtil.valueOf(MatrixUtil.range(maxDim, -1, 1)));
  }

  /**
   * One description for the whole geometry, then one per dimension from maxDim down to 1. maxDim 3
   * gives 4 entries.
   */
  private static String[] descriptionsFor(int maxDim) {
    List<String> forDim = new ArrayList<>();
    forDim.add("Entire_geometry");
    for (int i = maxDim; i>0; i-- ) {
      forDim.add(FlStringUtil.getMeshEntityDescription(maxDim, i, true, false));
    }
    return forDim.toArray(new String[forDim.size()]);
  }

  @Override
  public boolean isValid(String value) {
    // Anything other than "all" goes through Integer.parseInt, so non-numeric text is not
    // valid.
    try {
      if ("all".equals(value) || isValid(Integer.parseInt(value))) {
        return true;
      }
    } catch (NumberFormatException e) {
      return false;
    }
    return false;
  }

  @Override
  public boolean isValid(int value) {
    refreshMaxDimension();
    // Accepts -1, or 1 up to the smaller of the initial and the current maximum. 0 is rejected.
    if (value == -1 || value > 0 && value <= initialDimension && value <= maxDimension) {
      return true;
    }
    return false;
  }

  @Override
  public String[] getAllowedValues() {
    return filterValues(super.getAllowedValues());
  }

  @Override
  public String[] getDescriptions() {
    return filterValues(super.getDescriptions());
  }

  /**
   * Keeps the first entry plus the last maxDimension entries. Length 4 with maxDimension 2 keeps
   * entries 0, 2 and 3.
   */
  private String[] filterValues(String[] values) {
    refreshMaxDimension();
    if (values.length == maxDimension) {
      return values;
    }
    int n = values.length;
    return MatrixUtil.concat(new String[]{values[0]}, Arrays.copyOfRange(values, n - maxDimension, n));
  }

  private void refreshMaxDimension() {
    int d = dimensionProvider.getMaximumEntityDimension();
    // A negative provider result keeps the last known maximum.
    if (d >= 0) {
      maxDimension = d;
    }
  }
}
