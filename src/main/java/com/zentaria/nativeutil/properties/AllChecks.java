package com.zentaria.nativeutil.properties;

/**
 * Check that passes only if all contained checks pass.
 */
public class AllChecks extends CompositeCheck2 {
  @Override
  public boolean isValid(String value) {
    // Stops at the first failing check. Each check is evaluated against the current parameter
    // container. An empty list passes.
    for (Check check : checks) {
      if (!check.isValid(value, getCurrentParameterContainer()))
        return false;
    }
    return true;
  }

  @Override
  public boolean isValid(String[] values) {
    for (Check check : checks) {
      if (!check.isValid(values, getCurrentParameterContainer()))
        return false;
    }
    return true;
  }

  /**
   * Returns true if all of the contained checks accept the argument.
   *
   * Otherwise, it returns false.
   *
   * @param strings - the argument to be checked.
   * @return true if the argument fulfills all checks.
   */
  @Override
  public boolean isValid(final String[][] strings) {
    for (Check check : checks) {
      if (!check.isValid(strings, getCurrentParameterContainer()))
        return false;
    }
    return true;
  }

  /**
   * Creates an AllChecks object from a list of checks.
   * @param checks The checks to combine
   * @return The new AllChecks object
   */
  public static AllChecks of(Check...checks) {
    // Checks are added in argument order, which is the order they are evaluated in.
    AllChecks all = new AllChecks();
    for (Check c : checks) {
      all.add(c);
    }
    return all;
  }
}
