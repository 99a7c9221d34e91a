/*
 * Wraps one Vector3IntExch that is built from a two-dimensional sizes array, read from a named
 * property of a PropertyBag, or passed in. Elements are addressed by an int array index rather
 * than a single int, and every call is forwarded to the wrapped vector.
 */
package com.zentaria.nativeutil.exchange;

import com.zentaria.nativejni.util.Vector3IntExch;
import com.zentaria.nativeutil.PropertyBag;
import com.zentaria.util.exceptions.FlException;

public class Int3VectorExchWrapper {
    
    private final Vector3IntExch vector;

    public Int3VectorExchWrapper(int[][] sizes) throws FlException {
        vector = new Vector3IntExch(sizes);
    }
    
    public Int3VectorExchWrapper(PropertyBag propBag, String prop) throws FlException {
        vector = new Vector3IntExch(propBag.getProp(), prop);
    }
    
    public Int3VectorExchWrapper(Vector3IntExch vector) {
        this.vector = vector;
    }
    
    public Vector3IntExch getVector3IntExch() {
        return vector;
    }

    public void setArr(int[] i, int[] val) throws FlException {
        vector.setArr(i, val);
    }

    /**
     * Writes to the bag's underlying property object, the same kind of source the second
     * constructor reads from.
     */
    public void writeProp(PropertyBag propBag, String prop) throws FlException {
        vector.toProp(propBag.getProp(), prop);
    }

    public int[] getArr(int[] i) throws FlException {
        return vector.getArr(i);
    }

    public int getSize(int[] i) throws FlException {
        return vector.getSize(i);
    }
}
