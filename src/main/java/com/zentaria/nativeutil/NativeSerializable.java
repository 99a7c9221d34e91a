/*
 * Declares access to a native-backed object and its block serializers and deserializers, with
 * default validity and release handling built on getNativeRep.
 */
package com.zentaria.nativeutil;

import com.zentaria.nativejni.FlNativeSerializable;

public interface NativeSerializable {
    public FlNativeSerializable getNativeRep();
    public BlockSerializationAdapter  createBlockSerialization();
    public BlockDeserializerAdapter    createBlockDeserialization();
    public String                     getClassID        ();
    /**
     * False when there is no native representation or it reports itself invalid.
     */
    public default boolean isValid() {
        FlNativeSerializable nso = getNativeRep();
        if (nso != null && nso.isValid()) {
            return true;
        }
        return false;
    }

    /**
     * Locks the native object while releasing it; a null representation makes synchronized throw
     * NullPointerException.
     */
    public default void release() {
        FlNativeSerializable nso = getNativeRep();
        synchronized (nso) {
            nso.releaseNativeData();
        }
    }
    /**
     * These three defaults throw unless an implementation overrides them.
     */
    public default void setIdentifier(final long id, final int model) {
      throw new UnsupportedOperationException();
    }
    public default long getIdentifyingTag() {
      throw new UnsupportedOperationException();
    }
    public default int getSerialVersion() {
      throw new UnsupportedOperationException();
    }
}
