/*
 * Wraps a native-backed Prop as a typed key/value store and forwards every read, write, type test
 * and removal to it under a friendlier name. Values go in through put* (returning nothing) or set*
 * (returning this for chaining), and come out through get*; nested bags are carried as Prop
 * objects and rewrapped on the way out. The is* tests let callers choose the matching getter,
 * which is how toString walks all keys. release frees the native side, so no method should be
 * called on the bag after it.
 */
package com.zentaria.nativeutil;

import com.zentaria.nativejni.util.Prop;
import com.zentaria.nativeutil.data.RenderGeom;
import com.zentaria.nativeutil.exchange.Int3VectorExchWrapper;
import com.zentaria.nativeutil.exchange.MatrixExchWrapper;
import com.zentaria.nativeutil.exchange.SparseExchWrapper;
import com.zentaria.nativeutil.exchange.VMatrixExchWrapper;
import com.zentaria.nativeutil.exchange.VSparseExchWrapper;

import java.util.Arrays;

public class PropertyBag {
  /**
   * The single backing store; every accessor on this class reads or writes it, and it may be
   * shared with other bags built from the same Prop.
   */
  protected Prop prop;

  public PropertyBag(String[] names) {
    prop = new Prop(names);
  }

  public PropertyBag() {
    prop = new Prop();
  }

  /**
   * Builds a fresh Prop from the other bag's Prop rather than reusing it, unlike the Prop
   * constructor below, which stores the given object itself.
   */
  public PropertyBag(final PropertyBag o) {
    prop = new Prop(o.getProp());
  }

  /**
   * Stores aProp as is, so changes through this bag show up in anything else holding the same
   * Prop.
   */
  public PropertyBag(Prop aProp) {
    prop = aProp;
  }

  public Prop getProp() {
    return prop;
  }

  public void putStrings(String key, String[] value) {
    prop.initVectorUTF8String(key, value);
  }

  public void putIntMatrix(String key, int[][] value) {
    prop.initVector2IntExch(key, value);
  }

  public void putDoubleMatrix(String key, double[][] value) {
    prop.initVector2DoubleExch(key, value);
  }

  public void putBag(String key, PropertyBag value) {
    prop.initProp(key, value.getProp());
  }

  public void putBags(String key, PropertyBag[] value) {
    // Unwraps each bag to its Prop in the same order; a null element in value throws a
    // NullPointerException here, unlike toProps, which skips nulls.
    Prop[] v = new Prop[value.length];
    for (int i = 0; i < value.length; i++) {
      v[i] = value[i].getProp();
    }
    prop.initVectorProp(key, v);
  }

  public void putString(String key, String value) {
    prop.initUTF8String(key, value);
  }

  public void putRender(String key, RenderGeom value) {
    prop.initRender(key, value.getJni());
  }

  public void putCheck(String key, boolean value) {
    prop.check(key, value);
  }

  public void markChecked(String key) {
    prop.check(key, true);
  }

  public static String[] allNames() {
    return Prop.getAllPropNames();
  }

  public boolean has(String key) {
    return prop.got(key);
  }

  public boolean isInt(String key) {
    return prop.isInt(key);
  }

  public boolean isDouble(String key) {
    return prop.isDouble(key);
  }

  public boolean isComplex(String key) {
    return prop.isComplex(key);
  }

  public boolean isString(String key) {
    return prop.isString(key);
  }

  public boolean isVectorString(String key) {
    return prop.isVectorString(key);
  }

  public boolean isArray2DDouble(String key) {
    return prop.isArray2DDouble(key);
  }

  public boolean isVectorInt(String key) {
    return prop.isVectorInt(key);
  }

  public boolean isVector2Int(String key) {
    return prop.isVector2Int(key);
  }

  public boolean isVectorDouble(String key) {
    return prop.isVectorDouble(key);
  }

  public boolean isProp(String key) {
    return prop.isProp(key);
  }

  public boolean isSolution(String key) {
    return prop.isSolution(key);
  }

  public int getInt(String key) {
    return prop.getInt(key);
  }

  public double getDouble(String key) {
    return prop.getDouble(key);
  }

  public double[] getComplex(String key) {
    return prop.getComplex(key);
  }

  public String getString(String key) {
    return prop.getString(key);
  }

  public String getUtf8String(String key) {
    return prop.getUTF8String(key);
  }

  public String getWString(String key) {
    return prop.getWString(key);
  }

  public String[] getWStrings(String key) {
    return prop.getVectorWString(key);
  }

  public String[] getStrings(String key) {
    return prop.getVectorString(key);
  }

  public String[][] getStringMatrix(String key) {
    return prop.getVector2DString(key);
  }

  public String[] getUtf8Strings(String key) {
    return prop.getVectorUTF8String(key);
  }

  public int[] getIntVector(String key) {
    return prop.getVectorInt(key);
  }

  public double[] getDoubleVector(String key) {
    return prop.getVectorDouble(key);
  }

  public double[][] getDoubleArray2D(String key) {
    return prop.getArray2DDouble(key);
  }

  public int[][] getIntArray2D(String key) {
    return prop.getArray2DInt(key);
  }

  public int[] getIntArray(String key) {
    return prop.getArrayInt(key);
  }

  public double[][] getDoubleMatrix(String key) {
    return prop.getVector2Double(key);
  }

  public int[][] getIntMatrix(String key) {
    return prop.getVector2Int(key);
  }

  public PropertyBag getBag(String key) {
    // Wraps the returned Prop directly through the sharing constructor, with no copy made on the
    // Java side.
    return new PropertyBag(prop.getProp(key));
  }

  public PropertyBag[] getBags(String key) {
    // The size must be read first so that exactly that many empty bags exist before the native
    // call fills them.
    PropertyBag[] bags = new PropertyBag[prop.getVectorPropSize(key)];
    for (int i = 0; i < bags.length; i++) {
      bags[i] = new PropertyBag();
    }
    // toProps hands over the Props owned by the new bags, so the fill lands in those bags and the
    // array returned below already holds the data.
    prop.getVectorProp(key, toProps(bags));
    return bags;
  }

  public String[] getPropNames() {
    return prop.getPropNames();
  }

  public PropertyBag setInt(String key, int value) {
    prop.setInt(key, value);
    return this;
  }

  public PropertyBag setBool(String key, boolean value) {
    // Booleans are stored as ints, true as 1 and false as 0, so they read back through getInt and
    // isInt rather than as a separate type.
    prop.setInt(key, value ? 1 : 0);
    return this;
  }

  public PropertyBag setDouble(String key, double value) {
    prop.setDouble(key, value);
    return this;
  }

  public PropertyBag setComplex(String key, double re, double im) {
    prop.setComplex(key, re, im);
    return this;
  }

  public PropertyBag setString(String key, String value) {
    prop.setString(key, value);
    return this;
  }

  /**
   * Stores each UTF-16 char as its numeric code, for example "Ab" becomes [65, 98]; an empty
   * string gives an empty vector, and a null value throws.
   */
  public PropertyBag setStringAsInts(String key, String value) {
    char[] chars = value.toCharArray();
    int[] ints = new int[chars.length];
    for (int i = 0; i < ints.length; i++) {
      ints[i] = chars[i];
    }
    prop.setVectorInt(key, ints);
    return this;
  }

  public PropertyBag setStrings(String key, String[] value) {
    prop.setVectorString(key, value);
    return this;
  }

  public PropertyBag setStringsAsInts(String key, String[] value) {
    // Builds a ragged int matrix with one row per string, so {"a", "bc"} becomes [[97], [98, 99]].
    int[][] ints = new int[value.length][];
    for (int i = 0; i < value.length; i++) {
      char[] chars = value[i].toCharArray();
      ints[i] = new int[chars.length];
      for (int j = 0; j < chars.length; j++) {
        ints[i][j] = chars[j];
      }
    }
    prop.setVector2Int(key, ints);
    return this;
  }

  public PropertyBag setStringMatrix(String key, String[][] value) {
    prop.setVector2String(key, value);
    return this;
  }

  public PropertyBag setIntVector(String key, int[] value) {
    prop.setVectorInt(key, value);
    return this;
  }

  public PropertyBag setIntMatrix(String key, int[][] value) {
    prop.setVector2Int(key, value);
    return this;
  }

  public PropertyBag setDoubleVector(String key, double[] value) {
    prop.setVectorDouble(key, value);
    return this;
  }

  public PropertyBag setDoubleMatrix(String key, double[][] value) {
    prop.setVector2Double(key, value);
    return this;
  }

  public PropertyBag setDoubleArray2D(String key, double[][] value) {
    prop.setArray2DDouble(key, value);
    return this;
  }

  public PropertyBag setDoubleArray3D(String key, double[][][] value) {
    prop.setArray3DDouble(key, value);
    return this;
  }

  public PropertyBag setBag(String key, PropertyBag value) {
    prop.setProp(key, value.getProp());
    return this;
  }

  public PropertyBag setWString(String key, String value) {
    prop.setWString(key, value);
    return this;
  }

  public PropertyBag remove(String key) {
    prop.remove(key);
    return this;
  }

  public Int3VectorExchWrapper getIntVector3D(String key) {
    return new Int3VectorExchWrapper(prop.getVector3IntExch(key));
  }

  public SparseExchWrapper getSparseMatrix(String key) {
    return new SparseExchWrapper(prop.getSparse(key));
  }

  public VSparseExchWrapper getVSparseMatrix(String key) {
    return new VSparseExchWrapper(prop.getVSparse(key));
  }

  public MatrixExchWrapper getMatrix(String key) {
    return new MatrixExchWrapper(prop.getMatrixExch(key));
  }

  public void setMatrix(String key, MatrixExchWrapper value) {
    prop.setMatrixExch(key, value.getMatrixExch());
  }

  public VMatrixExchWrapper getVMatrix(String key) {
    return new VMatrixExchWrapper(prop.getVMatrixExch(key));
  }

  public void setVMatrix(String key, VMatrixExchWrapper value) {
    prop.setVMatrixExch(key, value.getVMatrixExch());
  }

  /**
   * Returns null for a null array, and leaves a null slot for each null bag instead of failing,
   * keeping positions aligned with the input.
   */
  public Prop[] toProps(final PropertyBag[] bags) {
    if (bags == null) {
      return null;
    }
    Prop[] props = new Prop[bags.length];
    for (int i = 0; i < bags.length; i++) {
      if (bags[i] != null) {
        props[i] = bags[i].getProp();
      }
    }
    return props;
  }

  public void release() {
    // Frees the native data behind this Prop's pointer; bags sharing the same Prop are affected
    // too.
    prop.cleanup(prop.getCPointer());
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    // Writes one "key=value" line per key, so an int key n holding 3 gives "n=3" followed by a
    // newline.
    for (String key : getPropNames()) {
      sb.append(key).append("=");
      // The first test that matches decides the format, so this order sets which form a key gets
      // if more than one test could be true for it.
      if (isString(key)) {
        sb.append(getString(key));
      } else if (isInt(key)) {
        sb.append(getInt(key));
      } else if (isDouble(key)) {
        sb.append(getDouble(key));
      } else if (isVectorString(key)) {
        sb.append(Arrays.toString(getStrings(key)));
      } else if (isVectorDouble(key)) {
        sb.append(Arrays.toString(getDoubleVector(key)));
      } else if (isVectorInt(key)) {
        sb.append(Arrays.toString(getIntVector(key)));
      } else if (isArray2DDouble(key)) {
        // Two-dimensional values print as nested brackets, for example [[1.0, 2.0], [3.0]].
        sb.append("[");
        double[][] value = getDoubleArray2D(key);
        for (int i = 0; i < value.length; i++) {
          if (i > 0)
            sb.append(", ");
          sb.append(Arrays.toString(value[i]));
        }
        sb.append("]");
      } else if (isVector2Int(key)) {
        sb.append("[");
        int[][] value = getIntMatrix(key);
        for (int i = 0; i < value.length; i++) {
          if (i > 0)
            sb.append(", ");
          sb.append(Arrays.toString(value[i]));
        }
        sb.append("]");
      } else {
        // Any stored type not tested above, such as a complex number or a nested bag, prints as a
        // question mark.
        sb.append("?");
      }
      sb.append("\n");
    }
    return sb.toString();
  }
}
