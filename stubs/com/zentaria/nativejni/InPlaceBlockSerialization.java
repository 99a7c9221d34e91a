/*
 * Stand-in for the native kernel's in-place block serialization, which serializes without an
 * intermediate copy; here it works as the plain block serialization.
 */
package com.zentaria.nativejni;

public class InPlaceBlockSerialization extends BlockSerialization {
   public InPlaceBlockSerialization(FlNativeSerializable owner) {
      super(owner);
   }
}
