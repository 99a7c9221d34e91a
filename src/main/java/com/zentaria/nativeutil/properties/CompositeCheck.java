/*
 * Combines the checks that one tag has in several property sets into one check. The constructor
 * takes, in set order, the check of the tagged property from each set. A value passes only when
 * every collected check accepts it. Allowed ints, values, descriptions and possible values are
 * narrowed by intersecting one check's list after another, while the valid-input descriptions are
 * concatenated.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.util.methods.MatrixUtil;

import java.util.ArrayList;
import java.util.List;

public class CompositeCheck extends Check implements AllowedValuesProvider {

  // just a list of checks to iterate over
  List<Check> checks = new ArrayList<Check>();

  // do the gathering of the different checks
  public CompositeCheck(String tag, List<PropSet> allPropSets) {
    // The order of the sets fixes the order in which checks are tried and intersected.
    for (PropSet ps : allPropSets) {
      Check pb = ps.getProperty(tag).getCheck();
      checks.add(pb);
    }
  }

  // a value is valid when all checks accept it, as the allowed values are intersected
  @Override public boolean isValid(String value) {
    for (Check pb : checks) {
      if (!pb.isValid(value)) return false;
    }
    return true;
  }

  @Override public boolean isValid(int value) {
    for (Check pb : checks) {
      if (!pb.isValid(value)) return false;
    }
    return true;
  }

  // the allowed values of all checks are intersected

  @Override public int[] getAllowedInts() {
    // The first check's list seeds the result through firstpar; once the running intersection is
    // null, later checks no longer change it. With no checks at all the result is null.
    int firstpar = 1;
    int[] intersection = null;
    for (Check pb : checks) {
      int[] allowedInts = pb.getAllowedInts();
      if (firstpar == 1) {
        intersection = allowedInts;
        firstpar = 0;
      } else if (intersection != null) {
        intersection = MatrixUtil.intersectInts(intersection, allowedInts);
      }
    }
    return intersection;
  }

  @Override public String[] getAllowedValues() {
    int firstpar = 1;
    String[] intersection = null;
    for (Check pb : checks) {
      String[] allowedValues = pb.getAllowedValues();
      if (firstpar == 1) {
        intersection = allowedValues;
        firstpar = 0;
      } else if (intersection != null) {
        intersection = (String[])MatrixUtil.intersect(intersection, allowedValues);
      }
    }
    return intersection;
  }

  /**
   * Descriptions are intersected on their own, separately from the values, so their entries are
   * not matched to getAllowedValues by position here.
   */
  @Override public String[] getDescriptions() {
    int firstpar = 1;
    String[] intersection = null;
    for (Check pb : checks) {
      String[] descriptions = pb.getDescriptions();
      if (firstpar == 1) {
        intersection = descriptions;
        firstpar = 0;
      } else if (intersection != null) {
        intersection = (String[])MatrixUtil.intersect(intersection, descriptions);
      }
    }
    return intersection;
  }

  /**
   * Unlike the other combiners this concatenates in check order and keeps duplicates.
   */
  @Override public String[] describeValid() {
    // simply it is the union
    List<String> valids = new ArrayList<String>();
    for (Check pb : checks) {
      for (String s : pb.describeValid()) {
        valids.add(s);
      }
    }
    return valids.toArray(new String[valids.size()]);
  }

  @Override public String[] getAllPossibleAllowedValues() {
    int firstpar = 1;
    String[] intersection = null;
    for (Check pb : checks) {
      // Checks that are not AllowedValuesProvider are skipped; the first provider seeds the
      // intersection, and if there is none the result is null.
      if (pb instanceof AllowedValuesProvider) {
        String[] allowedValues = ((AllowedValuesProvider)pb).getAllPossibleAllowedValues();
        if (firstpar == 1) {
          intersection = allowedValues;
          firstpar = 0;
        } else if (intersection != null) {
          intersection = (String[])MatrixUtil.intersect(intersection, allowedValues);
        }
      }
    }
    return intersection;
  }
}
