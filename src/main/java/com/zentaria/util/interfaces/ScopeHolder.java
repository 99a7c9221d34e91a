package com.zentaria.util.interfaces;

/**
 * An object that has a scope in which its expressions are resolved.
 */
public interface ScopeHolder extends IScopedSymbol {
  /** @return the first two levels of the scope, ending with a dot. */
  String shortScopeDot();

  boolean isActive();
}
