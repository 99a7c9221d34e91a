/*
 * Render data for the DRAWSKETCH target in two dimensions that forwards every query to one
 * native-side representation object. That object is either created by the no-argument constructor
 * or supplied by the caller, and cannot be replaced afterwards. The serialization methods wrap
 * that same object's block serializer and deserializer in adapters, and getNativeRep exposes it as
 * the native serializable, so reads, the single mutator and serialization all work on one shared
 * object.
 */
package com.zentaria.nativeutil.data;

import com.zentaria.nativejni.FlNativeSerializable;
import com.zentaria.nativejni.data.DrawEditManagerUpdateDataJNI;
import com.zentaria.nativeutil.BlockDeserializerAdapter;
import com.zentaria.nativeutil.BlockSerializationAdapter;
import com.zentaria.nativeutil.NativeSerializable;

public class DrawEditManagerUpdateData implements IRenderData, NativeSerializable {

    private final DrawEditManagerUpdateDataJNI jniRep;

    public DrawEditManagerUpdateData() {
        jniRep = new DrawEditManagerUpdateDataJNI();
    }

    public DrawEditManagerUpdateData(DrawEditManagerUpdateDataJNI jniRep) {
        this.jniRep = jniRep;
    }

    @Override
    public BlockSerializationAdapter createBlockSerialization() {
        // Goes through getJniRep, so it serializes the same object that the getters read.
        return new BlockSerializationAdapter(getJniRep().createBlockSerialization());
    }

    @Override
    public BlockDeserializerAdapter createBlockDeserialization() {
        return new BlockDeserializerAdapter(getJniRep().createBlockDeserialization());
    }

    @Override
    public String getClassID() {
        // Returns a constant identifier, the same for every instance.
        return "DrawEditManagerUpdateData";
    }

    public DrawEditManagerUpdateDataJNI getJniRep() {
        return jniRep;
    }

    @Override
    public RenderDataEvent.TargetType getTargetType() {
        return RenderDataEvent.TargetType.DRAWSKETCH;
    }

    @Override
    public int getSDim2() {
        return 2;
    }

    @Override
    public Type getType() {
        return Type.DRAW_EDIT_MANAGER;
    }

    public int getNumConstraintsToCreate() {
        return jniRep.getNumConstraintsToCreate();
    }

    /**
     * Passes the index straight through; nothing here checks it against getNumConstraintsToCreate.
     */
    public int getConstraintType(int constNo) {
        return jniRep.getConstraintType(constNo);
    }

    public boolean isSelectionDiff() {
        return jniRep.isSelectionDiff();
    }

    public int getObjectID() {
        return jniRep.getObjectID();
    }

    public int getEDim() {
        return jniRep.getEDim();
    }

    public int getMarkingType() {
        return jniRep.getMarkingType();
    }

    public int[] getDeselectEnt() {
        return jniRep.getDeselectEnt();
    }

    public int[] getSelectEnt() {
        return jniRep.getSelectEnt();
    }

    /**
     * The only method here that changes state, and it changes the shared native object, so
     * anything else holding that object sees the new size.
     */
    public void setGenericRepVecSize(int i, int size) {
        jniRep.setGenericRepVecSize(i, size);
    }

    @Override
    public FlNativeSerializable getNativeRep() {
        return getJniRep();
    }
}
