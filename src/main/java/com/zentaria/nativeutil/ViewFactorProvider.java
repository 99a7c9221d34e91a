/*
 * Declares getting and setting view factor data for a mesh, keyed by mesh index, entry key and the
 * tag of target face groups.
 */
package com.zentaria.nativeutil;

import com.zentaria.nativejni.xmesh.ViewFactorData;

public interface ViewFactorProvider {
   NativeSerializable getViewFactors(final long meshIndex, final String keyForEntries,
                                                     final long toFaceGroupsTag);

   void setViewFactors(final long meshIndex, final String keyForEntries, final long toFaceGroupsTag,
                       final ViewFactorData viewFactorData);
}
