package com.zentaria.nativeutil.exchange;

import com.zentaria.nativeutil.PropertyBag;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ExchangeWrapperTest {

  @Test
  void matricesGoThroughTheBagAndBack() {
    PropertyBag bag = new PropertyBag();
    MatrixExchWrapper m = new MatrixExchWrapper(new int[] {2, 2}, false);
    m.setVal(new double[] {1, 0, 2, 0, 3, 0, 4, 0});
    m.setValBlock(new double[] {9, 9}, 6);
    m.writeProp(bag, "m");
    MatrixExchWrapper read = bag.getMatrix("m");
    assertFalse(read.isReal());
    assertArrayEquals(new int[] {2, 2}, read.getDim());
    assertArrayEquals(new double[] {3, 0, 9, 9}, read.getValBlock(4, 4));
    MatrixExchWrapper copy = new MatrixExchWrapper(new int[] {1});
    copy.copyFrom(read);
    assertArrayEquals(read.getVal(), copy.getVal());
    assertNotEquals(m.getAddress(0), m.getAddress(3));

    VMatrixExchWrapper v = new VMatrixExchWrapper(2, 2);
    v.setDim(new int[] {1, 2}, true, 0);
    v.setVal(new double[] {5, 6}, 0);
    v.setVal(new MatrixExchWrapper(bag, "m"), 1);
    bag.setVMatrix("v", v);
    VMatrixExchWrapper vr = bag.getVMatrix("v");
    assertEquals(2, vr.getLen());
    assertArrayEquals(new double[][] {{5, 6}}, vr.getVMatrix()[0]);
    assertFalse(vr.isReal(1));
  }

  @Test
  void sparseMatricesKeepTheirEntries() {
    PropertyBag bag = new PropertyBag();
    SparseExchWrapper s = new SparseExchWrapper(3, 3, 1, true);
    s.addSparseValues(new int[] {0, 1}, new int[] {0, 2}, new double[] {1.5, 2.5}, true);
    s.writeProp(bag, "s");
    SparseExchWrapper read = bag.getSparseMatrix("s");
    assertEquals(3, read.getNnz());
    assertArrayEquals(new int[][] {{0, 1, 2}, {0, 2, 1}}, read.getIdx());
    assertArrayEquals(new double[] {1.5, 2.5, 2.5}, read.getReal());
    assertArrayEquals(new double[] {2.5}, read.getRealBlock(2, 1));
  }

  @Test
  void raggedVectorsAreSizedPerEntry() {
    PropertyBag bag = new PropertyBag();
    DblVectorExchWrapper d = new DblVectorExchWrapper(new int[] {1, 3});
    d.setArr(1, new double[] {1, 2, 3});
    d.writeProp(bag, "d", true);
    assertArrayEquals(new double[][] {{0}, {1, 2, 3}}, bag.getDoubleMatrix("d"));
    assertEquals(8, d.getAdr(1) - d.getAdr(0));

    IntVectorExchWrapper i = new IntVectorExchWrapper(new int[] {2, 0});
    i.setArr(0, new int[] {4, 5});
    i.writeProp(bag, "i");
    assertArrayEquals(new int[][] {{4, 5}, {}}, bag.getIntMatrix("i"));
    assertEquals(0, i.getSize(1));

    Int3VectorExchWrapper t = new Int3VectorExchWrapper(new int[][] {{1}, {0, 2}});
    t.setArr(new int[] {1, 1}, new int[] {7, 8});
    t.writeProp(bag, "t");
    Int3VectorExchWrapper tr = bag.getIntVector3D("t");
    assertArrayEquals(new int[] {7, 8}, tr.getArr(new int[] {1, 1}));
    assertEquals(1, tr.getSize(new int[] {0, 0}));
  }
}
