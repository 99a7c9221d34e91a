/*
 * Adds nothing to CheckFactory and inherits all of its behaviour.
 */
package com.zentaria.nativeutil.properties;

public class PlainProp extends CheckFactory {
    
}
