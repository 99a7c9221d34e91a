/*
 * Mesh render data held in a RenderMeshCollectionJNI. Target type and data type are both MESH, and
 * the dimension comes from native code rather than a constant. Serialization wraps the native
 * block serializer and deserializer in adapters, as RenderDrawGeom does.
 */
package com.zentaria.nativeutil.data;

import com.zentaria.nativejni.FlNativeSerializable;
import com.zentaria.nativejni.data.RenderMeshCollectionJNI;
import com.zentaria.nativeutil.BlockDeserializerAdapter;
import com.zentaria.nativeutil.BlockSerializationAdapter;
import com.zentaria.nativeutil.NativeSerializable;
import com.zentaria.util.exceptions.FlException;

public class RenderMeshCollection implements IRenderData, NativeSerializable {

    protected RenderMeshCollectionJNI jni;

    public RenderMeshCollection(boolean ownsData){
        jni = new RenderMeshCollectionJNI(ownsData);
    }

    public RenderMeshCollection(int id) throws FlException{
        jni = new RenderMeshCollectionJNI(id);
    }

    public RenderMeshCollectionJNI getJni() {
        return jni;
    }

    @Override
    public RenderDataEvent.TargetType getTargetType() {
        return RenderDataEvent.TargetType.MESH;
    }

    @Override
    public int getSDim2() {
        // Unlike the draw and geometry classes, the dimension is not fixed; it is read from the
        // native collection on each call.
        return getJni().getSDim();
    }

    @Override
    public BlockSerializationAdapter createBlockSerialization() {
        return new BlockSerializationAdapter(getJni().createBlockSerialization());
    }

    @Override
    public BlockDeserializerAdapter createBlockDeserialization() {
        return new BlockDeserializerAdapter(getJni().createBlockDeserialization());
    }


    @Override
    public String getClassID() {
        return "RenderMeshCollection";
    }

    @Override
    public Type getType() {
        return Type.MESH;
    }

    @Override
    public FlNativeSerializable getNativeRep() {
        return getJni();
    }

}
