/*
 * Writes each exchange-wrapper kind into one PropertyBag and reads it back: a complex matrix, a
 * vector of matrices, a sparse matrix, and ragged double, int and three-level int arrays. Each
 * check confirms that dimensions, values and index arrays survive the round trip through the bag.
 */
package com.zentaria.nativeutil.exchange;

import com.zentaria.nativeutil.PropertyBag;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ExchangeWrapperTest {

  @Test
  void wrappersCarryJavaArraysThroughTheBagAndBack() {
    PropertyBag bag = new PropertyBag();
    MatrixExchWrapper m = new MatrixExchWrapper(new int[] {2, 2}, false);
    // Eight values for a 2x2 matrix created with isReal false, so each entry takes two values.
    m.setVal(new double[] {1, 0, 2, 0, 3, 0, 4, 0});
    m.writeProp(bag, "m");
    MatrixExchWrapper read = bag.getMatrix("m");
    assertFalse(read.isReal());
    assertArrayEquals(new int[] {2, 2}, read.getDim());
    assertArrayEquals(m.getVal(), read.getVal());
    assertNotEquals(m.getAddress(0), m.getAddress(3));

    VMatrixExchWrapper v = new VMatrixExchWrapper(1, 2);
    v.setDim(new int[] {1, 2}, true, 0);
    v.setVal(new double[] {5, 6}, 0);
    bag.setVMatrix("v", v);
    assertArrayEquals(new double[][] {{5, 6}}, bag.getVMatrix("v").getVMatrix()[0]);

    SparseExchWrapper s = new SparseExchWrapper(3, 3, 1, true);
    // A sparse matrix with a single nonzero value; its two index arrays read back as {{0},{2}}.
    s.addSparseValues(new int[] {0}, new int[] {2}, new double[] {1.5}, false);
    s.writeProp(bag, "s");
    assertArrayEquals(new int[][] {{0}, {2}}, bag.getSparseMatrix("s").getIdx());

    DblVectorExchWrapper d = new DblVectorExchWrapper(new int[] {1, 3});
    d.setArr(1, new double[] {1, 2, 3});
    d.writeProp(bag, "d", true);
    // Row 0 was sized 1 but never set, so it reads back as a single 0.
    assertArrayEquals(new double[][] {{0}, {1, 2, 3}}, bag.getDoubleMatrix("d"));

    IntVectorExchWrapper i = new IntVectorExchWrapper(new int[] {2, 0});
    i.setArr(0, new int[] {4, 5});
    i.writeProp(bag, "i");
    // The second row was sized 0, so it comes back as an empty array rather than null.
    assertArrayEquals(new int[][] {{4, 5}, {}}, bag.getIntMatrix("i"));

    Int3VectorExchWrapper t = new Int3VectorExchWrapper(new int[][] {{1}, {0, 2}});
    // The first argument addresses a position in the nested structure; reading back with the same
    // address returns the stored array.
    t.setArr(new int[] {1, 1}, new int[] {7, 8});
    t.writeProp(bag, "t");
    assertArrayEquals(new int[] {7, 8}, bag.getIntVector3D("t").getArr(new int[] {1, 1}));
  }
}
