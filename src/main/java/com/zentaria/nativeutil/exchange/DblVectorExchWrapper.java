/*
 * Wraps one Vector2DblExch, created from a sizes array or passed in, and forwards each call to it
 * with an int index. writeProp copies the vector into the property named prop of the bag's
 * underlying property object, passing the real flag through.
 */
package com.zentaria.nativeutil.exchange;

import com.zentaria.nativejni.util.Vector2DblExch;
import com.zentaria.nativeutil.PropertyBag;
import com.zentaria.util.exceptions.FlException;

public class DblVectorExchWrapper {
    
    private final Vector2DblExch vector;

    /**
     * Any FlException from building the vector goes to the caller.
     */
    public DblVectorExchWrapper(int[] sizes) throws FlException {
        vector = new Vector2DblExch(sizes);
    }
    
    public DblVectorExchWrapper(Vector2DblExch vector) {
        this.vector = vector;
    }
    
    public Vector2DblExch getVector2DblExch() {
        return vector;
    }

    public void setArr(int i, double[] val) throws FlException {
        vector.setArr(i, val);
    }
    
    /**
     * Unlike the integer wrappers, this export takes a real flag and hands it on unchanged.
     */
    public void writeProp(PropertyBag propBag, String prop, boolean real) throws FlException {
        vector.toProp(propBag.getProp(), prop, real);
    }

    public double getAdr(int i) throws FlException {
        return vector.getAdr(i);
    }

    public int getSize(int i) throws FlException {
        return vector.getSize(i);
    }

    public double[] getArr(int i) throws FlException {
        return vector.getArr(i);
    }
}
