package com.zentaria.util.interfaces;

/**
 * A symbol that belongs to a scope.
 */
public interface IScopedSymbol {
  /** @return the scope of the symbol, ending with a dot, such as "root.comp1.", or null. */
  String scopeDot();
}
