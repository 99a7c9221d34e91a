/*
 * Declares a single accessor for the NativeStorage an object provides.
 */
package com.zentaria.nativeutil;

public interface StorageProvider {
    NativeStorage getStorage();
}
