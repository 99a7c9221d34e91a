/*
 * Adds nothing to BlockSerializationAdapter beyond requiring an InPlaceBlockSerialization when
 * constructed.
 */
package com.zentaria.nativeutil;

import com.zentaria.nativejni.InPlaceBlockSerialization;

public class InPlaceBlockSerializer extends BlockSerializationAdapter {

   public InPlaceBlockSerializer(final InPlaceBlockSerialization iterator) {
      super(iterator);
   }
}
