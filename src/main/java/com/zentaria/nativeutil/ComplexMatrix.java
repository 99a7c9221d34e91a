/*
 * Holds a dense matrix as a real array plus an optional imaginary array of the same shape, where a
 * null imaginary part means the matrix is real-valued. Every constructor ends in validate. add,
 * multiplyMatrices and scale build new matrices, taking a purely real path when both inputs are
 * real and otherwise converting to ComplexValue arrays. invert allocates a result of matching kind
 * and has native code fill it.
 */
package com.zentaria.nativeutil;

import com.zentaria.nativejni.util.NativeUtilJNI;
import com.zentaria.util.classes.ComplexValue;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.methods.MatrixUtil;

import java.util.Arrays;

public class ComplexMatrix {
    private final double[][] real;
    private final double[][] imag;

    public ComplexMatrix(final double[][] real) {
        this(real, null);
    }

    /**
     * Keeps the given arrays themselves, so getReal and getImag return the caller's arrays and
     * later changes to them show in this matrix.
     */
    public ComplexMatrix(final double[][] real, final double[][] imag) {
        this.real = real;
        this.imag = imag;
        validate();
    }

    /**
     * Always creates an imaginary part, even when every imaginary component is zero, so results of
     * complex operations stay complex; an empty outer array fails at cplx[0] before validate runs.
     */
    public ComplexMatrix(final ComplexValue[][] cplx) {
        final int rows = cplx.length;
        final int cols = cplx[0].length;
        real = new double[rows][cols];
        imag = new double[rows][cols];

        for (int i=0;i< rows;i++) {
            for (int j=0;j<cols;j++) {
                real[i][j] = cplx[i][j].getReal();
                imag[i][j] = cplx[i][j].getImag();
            }
        }
        validate();
    }

    /**
     * Builds a square real matrix with the values on the diagonal and zeros elsewhere, for example
     * [2, 3] gives [[2, 0], [0, 3]]; an empty array fails validation.
     */
    public ComplexMatrix(final double[] diagonal) {
        final int dims = diagonal.length;
        real = new double[dims][dims];
        for (int i=0;i<dims;i++) {
            real[i][i] = diagonal[i];
        }
        imag = null;
        validate();
    }

    public ComplexMatrix(final int rows, final int columns, final boolean complex) {
        real = new double[rows][columns];
        imag = complex ? new double[rows][columns] : null;
        validate();
    }

    /**
     * Only the length of row 0 is checked, both for emptiness and for matching shape between the
     * two parts.
     */
    private void validate() {
        if (real == null) {
            throw new FlException("Matrix_must_be_nonempty");
        }
        for (final double[][] mat : new double[][][]{real, imag}) {
            if (mat != null && (mat.length == 0 || mat[0].length == 0)) {
                throw new FlException("Matrix_must_be_nonempty");
            }
        }
        if (imag != null) {
            if (real.length != imag.length || real[0].length != imag[0].length) {
                throw new FlException("Matrix_dimensions_must_agree");
            }
        }
    }

    public double[][] getReal() {
        return real;
    }

    public double[][] getImag() {
        return imag;
    }

    /**
     * @return Array with two dimensions as [rows, columns]
     */
    public int[] getDimensions() {
        return new int[] {real.length, real[0].length};
    }

    public ComplexMatrix multiply(final ComplexMatrix other) {
        return multiplyMatrices(this, other);
    }

    /**
     * Computes C = A * B.
     */
    public static ComplexMatrix multiplyMatrices(final ComplexMatrix a, final ComplexMatrix b) {
        final int[] sizea = a.getDimensions();
        final int[] sizeb = b.getDimensions();

        // A 2x3 times a 3x4 passes this check and gives a 2x4 result.
        if (sizea[1] != sizeb[0]) {
           throw new FlException("Multiplication_failed_matrix_dimensions_must_agree");
        }

        // If either factor is complex, a real one is converted with zero imaginary parts and the
        // result is complex.
        if (a.imag == null && b.imag == null) {
            // Real-valued
            final double[][] res = MatrixUtil.multiplyReal(a.real, b.real);
            return new ComplexMatrix(res);
        } else {
            // Complex-valued
            final ComplexValue[][] res = MatrixUtil.multiplyComplex(a.toComplexValues(), b.toComplexValues());
            return new ComplexMatrix(res);
        }
    }

    public static ComplexMatrix add(final ComplexMatrix a, final ComplexMatrix b) {
       if (!Arrays.equals(a.getDimensions(), b.getDimensions())) {
          throw new FlException("Matrix_dimensions_must_agree");
       }

       if (a.imag == null && b.imag == null) {
           // Real-valued
           final double[][] res = MatrixUtil.addReal(a.real, b.real);
           return new ComplexMatrix(res);
       } else {
           // Complex-valued
           final ComplexValue[][] res = MatrixUtil.addComplex(a.toComplexValues(), b.toComplexValues());
           return new ComplexMatrix(res);
       }
   }

    public static ComplexMatrix scale(final ComplexMatrix a, final double d) {
        // Copies before scaling so the input matrix is left unchanged; a real input stays real.
        final double[][] r = MatrixUtil.copy(a.real);
        MatrixUtil.scaleInPlace(r, d);
        double[][] i = null;
        if (a.imag != null) {
            i = MatrixUtil.copy(a.imag);
            MatrixUtil.scaleInPlace(i, d);
        }
        return new ComplexMatrix(r, i);
    }

    private ComplexValue[][] toComplexValues() {
        final int[] dims = getDimensions();
        final ComplexValue[][] result = new ComplexValue[dims[0]][dims[1]];
        for (int i=0; i<dims[0]; i++) {
            for (int j=0; j<dims[1]; j++) {
                result[i][j] = imag == null
                        ? new ComplexValue(real[i][j])
                        : new ComplexValue(real[i][j], imag[i][j]);
            }
        }
        return result;
    }

    public ComplexMatrix invert() {
        final int[] size = getDimensions();
        if (size[0] != size[1]) {
            throw new FlException("Matrix_must_be_square");
         }
        // The result has an imaginary part only when this matrix does, and the native call writes
        // into its arrays.
        final ComplexMatrix res = new ComplexMatrix(size[0], size[1], imag != null);
        if (imag == null) {
            NativeUtilJNI.invert(real, res.real);
        } else {
            NativeUtilJNI.invert2(real, imag, res.real, res.imag);
        }
        return res;
    }

}
