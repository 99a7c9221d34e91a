/*
 * Declares lookup and storage of interpolation for a mesh, addressed by a mesh index and an entry
 * key.
 */
package com.zentaria.nativeutil;

import com.zentaria.nativejni.mesh.InterpolationMatrix;
import com.zentaria.nativejni.mesh.Mesh;

public interface InterpolationProvider {
   NativeSerializable[] getNativeObjects(long meshIndex, final String keyForEntries);

   void setInterpolation(long meshIndex, final String keyForEntries, final Mesh mesh,
                             final InterpolationMatrix interpolators);
}
