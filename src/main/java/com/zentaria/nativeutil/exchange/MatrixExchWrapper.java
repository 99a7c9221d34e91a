/*
 * Wraps one MatrixExch made from a dimension array, optionally with a real flag, read from a named
 * property of a PropertyBag, or passed in. Values can be read or written as a whole or in blocks
 * from a start offset, copied from another wrapper, and written back to a property. cleanup hands
 * the matrix the pointer taken from the matrix itself.
 */
package com.zentaria.nativeutil.exchange;

import com.zentaria.nativejni.util.MatrixExch;
import com.zentaria.nativeutil.PropertyBag;
import com.zentaria.util.exceptions.FlException;

public class MatrixExchWrapper {
    
    private final MatrixExch exch;

    public MatrixExchWrapper(int[] dim) throws FlException {
        exch = new MatrixExch(dim);
    }
    
    public MatrixExchWrapper(int[] dim, boolean isReal) throws FlException {
        exch = new MatrixExch(dim, isReal);
    }
    
    public MatrixExchWrapper(PropertyBag props, String prop) throws FlException {
        exch = new MatrixExch(props.getProp(), prop);
    }
    
    public MatrixExchWrapper(MatrixExch exch) {
        this.exch = exch;
    }
    
    public MatrixExch getMatrixExch() {
        return exch;
    }
    
    public void writeProp(PropertyBag props, String prop) throws FlException {
        exch.toProp(props.getProp(), prop);
    }

    public boolean isReal() throws FlException {
        return exch.isReal();
    }

    public int[] getDim() throws FlException {
        return exch.getDim();
    }

    public double[] getVal() throws FlException {
        return exch.getVal();
    }

    /**
     * Forwards to the two-argument getVal of the wrapped matrix, passing start and len unchanged.
     */
    public double[] getValBlock(int start, int len) throws FlException {
        return exch.getVal(start, len);
    }

    public void setVal(double[] val) throws FlException {
        exch.setVal(val);
    }

    public void setValBlock(double[] val, int start) throws FlException {
        exch.setValBlock(val, start);
    }
    
    /**
     * Takes the MatrixExch held by the other wrapper and passes it to copy on this wrapper's
     * matrix; it declares no FlException, unlike the other methods here.
     */
    public void copyFrom(MatrixExchWrapper nativeMatrixExchWrapper) {
        exch.copy(nativeMatrixExchWrapper.getMatrixExch());
    }
    
    /**
     * Two overloads, one with a dimension index and one without, each forwarded to the matching
     * getAdr.
     */
    public double getAddress(int pIDim) throws FlException {
        return exch.getAdr(pIDim);
    }
    
    public double getAddress() throws FlException {
        return exch.getAdr();
    }
    
    /**
     * The pointer comes from the same matrix that is cleaned up.
     */
    public void cleanup() throws FlException {
        exch.cleanup(exch.getCPointer());
    }
}
