/*
 * Wraps one SparseExch, built from sizes n and m, a nonzero count and a real flag, read from a
 * named property of a PropertyBag, or passed in, and forwards all calls to it. Indices and the
 * real and imaginary values can be read whole or in blocks given by start and len. addSparseValues
 * passes index arrays i and j with their values and a sym flag. None of its methods declare
 * FlException, unlike the other exchange wrappers.
 */
package com.zentaria.nativeutil.exchange;

import com.zentaria.nativejni.util.SparseExch;
import com.zentaria.nativeutil.PropertyBag;

public class SparseExchWrapper {
    
    private final SparseExch sparse;

    public boolean isReal() {
        return sparse.isReal();
    }

    public int getN() {
        return sparse.getN();
    }

    public int getM() {
        return sparse.getM();
    }

    public int getNnz() {
        return sparse.getNnz();
    }

    public int[][] getIdx() {
        return sparse.getIdx();
    }

    public double[] getReal() {
        return sparse.getReal();
    }

    public double[] getImag() {
        return sparse.getImag();
    }

    /**
     * The three block readers take the same start and len pair and pass it on unchanged.
     */
    public int[][] getIdxBlock(int start, int len) {
        return sparse.getIdxBlock(start, len);
    }

    public double[] getRealBlock(int start, int len) {
        return sparse.getRealBlock(start, len);
    }

    public double[] getImagBlock(int start, int len) {
        return sparse.getImagBlock(start, len);
    }

    public double getColPtr() {
        return sparse.getColPtr();
    }

    public double getRow() {
        return sparse.getRow();
    }

    public double getAdr() {
        return sparse.getAdr();
    }
    
    public SparseExchWrapper(PropertyBag propBag, String prop) {
        this.sparse = new SparseExch(propBag.getProp(), prop);
    }
    
    /**
     * n, m and nnz are passed on unchanged; nothing here checks them.
     */
    public SparseExchWrapper(int n, int m, int nnz, boolean isReal) {
        this.sparse = new SparseExch(n, m, nnz, isReal);
    }
    
    public SparseExchWrapper(SparseExch sparse) {
        this.sparse = sparse;
    }
    
    public SparseExch getSparseExch() {
        return sparse;
    }
    
    public void writeProp(PropertyBag propBag, String prop) {
        sparse.toProp(propBag.getProp(), prop);
    }

    /**
     * The three arrays are passed as given; nothing here checks that their lengths agree.
     */
    public void addSparseValues(int[] i, int[] j, double[] val, boolean sym) {
        sparse.addSparseMatrixVals(i, j, val, sym);
    }
}
