package com.zentaria.nativeutil.properties;

/**
 * A PublicApiCommandProvider provides the public API command corresponding to the configuration.
 * 
 */
public interface PublicApiCommandProvider {

  /**
   * @return the public API command, or null by default
   */
  default String publicApiCommand() {
    // Null means no public API command exists for this configuration unless the implementor
    // overrides this.
    return null;
  }
}
