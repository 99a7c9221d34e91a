/*
 * Integer counterpart of the double vector wrapper: wraps one Vector2IntExch made from a sizes
 * array or passed in, and forwards reads, writes and property export to it by int index. Unlike
 * the double version, writeProp takes no real flag.
 */
package com.zentaria.nativeutil.exchange;

import com.zentaria.nativejni.util.Vector2IntExch;
import com.zentaria.nativeutil.PropertyBag;
import com.zentaria.util.exceptions.FlException;

public class IntVectorExchWrapper {
    
    private final Vector2IntExch vector;

    /**
     * Any FlException from building the vector goes to the caller.
     */
    public IntVectorExchWrapper(int[] sizes) throws FlException {
        vector = new Vector2IntExch(sizes);
    }
    
    public IntVectorExchWrapper(Vector2IntExch vector) {
        this.vector = vector;
    }
    
    public Vector2IntExch getVector2IntExch() {
        return vector;
    }

    public void setArr(int i, int[] val) throws FlException {
        vector.setArr(i, val);
    }

    public int[] getArr(int i) throws FlException {
        return vector.getArr(i);
    }
    
    public void writeProp(PropertyBag propBag, String prop) throws FlException {
        vector.toProp(propBag.getProp(), prop);
    }

    public double getAdr(int i) throws FlException {
        return vector.getAdr(i);
    }

    public int getSize(int i) throws FlException {
        return vector.getSize(i);
    }
}
