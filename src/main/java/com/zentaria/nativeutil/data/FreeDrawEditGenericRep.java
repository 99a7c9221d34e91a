/*
 * Wraps one native representation object, created by the no-argument constructor or passed in, and
 * exposes it for serialization. Both block serialization methods go through getNativeRep and wrap
 * that object's own serializer or deserializer in an adapter, so writing and reading act on the
 * same object.
 */
package com.zentaria.nativeutil.data;

import com.zentaria.nativejni.FlNativeSerializable;
import com.zentaria.nativejni.data.FreeDrawEditGenericRepJNI;
import com.zentaria.nativeutil.BlockDeserializerAdapter;
import com.zentaria.nativeutil.BlockSerializationAdapter;
import com.zentaria.nativeutil.NativeSerializable;

public class FreeDrawEditGenericRep implements NativeSerializable {
    
    private final FreeDrawEditGenericRepJNI nativeRep;

    public FreeDrawEditGenericRep() {
        nativeRep = new FreeDrawEditGenericRepJNI();
    }   
    
    public FreeDrawEditGenericRep(FreeDrawEditGenericRepJNI nativeRep) {
        this.nativeRep = nativeRep;
    }

    @Override
    public FlNativeSerializable getNativeRep() {
        return nativeRep;
    }

    @Override
    public BlockSerializationAdapter createBlockSerialization() {
        return new BlockSerializationAdapter(getNativeRep().createBlockSerialization());
    }

    @Override
    public BlockDeserializerAdapter createBlockDeserialization() {
        return new BlockDeserializerAdapter(getNativeRep().createBlockDeserialization());
    }

    @Override
    public String getClassID() {
        // Constant identifier returned for every instance.
        return "FreeDrawEditGenericRep";
    }
}
