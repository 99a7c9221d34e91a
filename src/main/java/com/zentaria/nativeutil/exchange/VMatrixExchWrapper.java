/*
 * Wraps one VMatrixExch whose entries are addressed by an index i; it is created from a count and
 * a dimension, read from a named property of a PropertyBag, or passed in. Each entry can have its
 * dimension and real flag set, its values set from a double array or from a MatrixExchWrapper, and
 * be read whole or in blocks. getVMatrix returns everything as a three-level array, and cleanup
 * passes the object its own pointer.
 */
package com.zentaria.nativeutil.exchange;

import com.zentaria.nativejni.util.VMatrixExch;
import com.zentaria.nativeutil.PropertyBag;
import com.zentaria.util.exceptions.FlException;

public class VMatrixExchWrapper {
    
    private final VMatrixExch vmatrix;
    
    public VMatrixExchWrapper(int nExch, int vDim) throws FlException {
        this.vmatrix = new VMatrixExch(nExch, vDim);
    }
    
    public VMatrixExchWrapper(PropertyBag propBag, String prop) throws FlException {
        this.vmatrix = new VMatrixExch(propBag.getProp(), prop);
    }
    
    public VMatrixExchWrapper(VMatrixExch vmatrix) {
        this.vmatrix = vmatrix;
    }
    
    public VMatrixExch getVMatrixExch() {
        return vmatrix;
    }
    
    public void writeProp(PropertyBag propBag, String prop) throws FlException {
        vmatrix.toProp(propBag.getProp(), prop);
    }

    public int getLen() throws FlException {
        return vmatrix.getLen();
    }

    public boolean isReal(int i) throws FlException {
        return vmatrix.isReal(i);
    }
    
    public int[] getDim(int i) throws FlException {
        return vmatrix.getDim(i);
    }

    public double[] getVal(int i) throws FlException {
        return vmatrix.getVal(i);
    }

    /**
     * Takes the entry index first, then start and len, all passed on unchanged.
     */
    public double[] getValBlock(int i, int start, int len) throws FlException {
        return vmatrix.getValBlock(i, start, len);
    }

    /**
     * The setters take the entry index last, unlike the getters, which take it first.
     */
    public void setDim(int[] dim, boolean real, int i) throws FlException {
        vmatrix.setDim(dim, real, i);
    }

    public void setVal(double[] val, int i) throws FlException {
        vmatrix.setVal(val, i);
    }

    /**
     * Hands over the MatrixExch held by the given wrapper as the values for entry i.
     */
    public void setVal(MatrixExchWrapper nativeMatrixExchWrapper, int i) throws FlException {
        vmatrix.setVal(nativeMatrixExchWrapper.getMatrixExch(), i);
    }

    public double getAdr(int i) throws FlException {
        return vmatrix.getAdr(i);
    }
    
    public double[][][] getVMatrix() throws FlException {
        return vmatrix.getVMatrix();
    }
    
    /**
     * As in MatrixExchWrapper, the pointer passed to cleanup comes from the same object.
     */
    public void cleanup() throws FlException {
        vmatrix.cleanup(vmatrix.getCPointer());
    }
}
