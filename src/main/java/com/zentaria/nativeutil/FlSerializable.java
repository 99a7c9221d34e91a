package com.zentaria.nativeutil;

import com.zentaria.nativejni.BlockDeserialization;
import com.zentaria.nativejni.BlockSerialization;
import com.zentaria.nativejni.FlNativeSerializable;

import java.io.Serializable;

/**
 * The interface com.zentaria.nativeutil.FlSerializable is used for objects
 * that can be serialized to and deserialized from blocks.
 */
public interface FlSerializable extends Serializable {
    // Returns native representation of this object.
    public FlNativeSerializable getNativeRep();
    
    // Returns a block serialization of this object.
    public BlockSerialization createBlockSerialization();
    
    // Returns a block deserialization for this object.
    public BlockDeserialization createBlockDeserialization();
    
    // Returns the ID of the class of this object.
    public String getClassID();
}
