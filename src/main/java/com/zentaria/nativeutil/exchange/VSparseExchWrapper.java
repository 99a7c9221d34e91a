/*
 * Wraps one VSparseExch, read from a named property of a PropertyBag or passed in, and forwards
 * read-only queries for each entry index i. Unlike SparseExchWrapper it has no constructor from
 * sizes, no export to a property, no block reads and no imaginary part accessor, and its calls
 * declare FlException.
 */
package com.zentaria.nativeutil.exchange;

import com.zentaria.nativejni.util.VSparseExch;
import com.zentaria.nativeutil.PropertyBag;
import com.zentaria.util.exceptions.FlException;

public class VSparseExchWrapper {
    
    private final VSparseExch vsparse;

    /**
     * Takes no index, unlike every other getter here.
     */
    public int getLen() throws FlException {
        return vsparse.getLen();
    }
    
    public boolean isReal(int i) throws FlException {
        return vsparse.isReal(i);
    }

    public int getN(int i) throws FlException {
        return vsparse.getN(i);
    }

    public int getM(int i) throws FlException {
        return vsparse.getM(i);
    }

    public int getNnz(int i) throws FlException {
        return vsparse.getNnz(i);
    }

    public int[][] getIdx(int i) throws FlException {
        return vsparse.getIdx(i);
    }

    public double[] getReal(int i) throws FlException {
        return vsparse.getReal(i);
    }
    
    public double getColPtr(int i) throws FlException {
        return vsparse.getColPtr(i);
    }

    public double getRow(int i) throws FlException {
        return vsparse.getRow(i);
    }

    public double getAdr(int i) throws FlException {
        return vsparse.getAdr(i);
    }
    
    /**
     * Any FlException from reading the property goes to the caller.
     */
    public VSparseExchWrapper(PropertyBag propBag, String prop) throws FlException {
        vsparse = new VSparseExch(propBag.getProp(), prop);
    }
    
    public VSparseExchWrapper(VSparseExch vsparse) {
        this.vsparse = vsparse;
    }
    
    public VSparseExch getVSparseExch() {
        return vsparse;
    }
}
