/*
 * Stand-in for the native kernel's property object: an in-memory map from names to typed values
 * (numbers, strings, vectors, matrices, nested Props, exchange objects, render objects). Getters
 * return what the setters stored; the type tests tell which kind a name holds.
 */
package com.zentaria.nativejni.util;

import com.zentaria.nativejni.NativeObject;
import com.zentaria.nativejni.data.RenderDrawGeomJNI;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;

public class Prop extends NativeObject {
   /** Every name any Prop has been given, as the kernel's list of known property names. */
   private static final TreeSet<String> ALL_NAMES = new TreeSet<>();

   private static final class Complex {
      final double re, im;

      Complex(double re, double im) {
         this.re = re;
         this.im = im;
      }
   }

   private static final class Check {
      final boolean value;

      Check(boolean value) {
         this.value = value;
      }
   }

   private final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

   public Prop() {
   }

   /** A Prop that holds the given names, each still without a value. */
   public Prop(String[] names) {
      for (String n : names) {
         values.put(n, null);
      }
   }

   /** A copy: nested Props are copied too, arrays and other values are shared. */
   public Prop(Prop other) {
      for (Map.Entry<String, Object> e : other.values.entrySet()) {
         Object v = e.getValue();
         if (v instanceof Prop) {
            v = new Prop((Prop) v);
         } else if (v instanceof Prop[]) {
            Prop[] ps = ((Prop[]) v).clone();
            for (int i = 0; i < ps.length; i++) {
               ps[i] = ps[i] == null ? null : new Prop(ps[i]);
            }
            v = ps;
         }
         values.put(e.getKey(), v);
      }
   }

   void put(String key, Object value) {
      synchronized (ALL_NAMES) {
         ALL_NAMES.add(key);
      }
      values.put(key, value);
   }

   Object get(String key) {
      if (!values.containsKey(key)) {
         throw new IllegalArgumentException("No property " + key);
      }
      return values.get(key);
   }

   public static String[] getAllPropNames() {
      synchronized (ALL_NAMES) {
         return ALL_NAMES.toArray(new String[0]);
      }
   }

   public void setInt(String key, int v) { put(key, v); }

   public void setDouble(String key, double v) { put(key, v); }

   public void setComplex(String key, double re, double im) { put(key, new Complex(re, im)); }

   public void setString(String key, String v) { put(key, v); }

   public void setWString(String key, String v) { put(key, v); }

   public void setVectorInt(String key, int[] v) { put(key, v); }

   public void setVectorString(String key, String[] v) { put(key, v); }

   public void setVector2Int(String key, int[][] v) { put(key, v); }

   public void setVector2String(String key, String[][] v) { put(key, v); }

   public void setVectorDouble(String key, double[] v) { put(key, v); }

   public void setVector2Double(String key, double[][] v) { put(key, v); }

   public void setArray2DDouble(String key, double[][] v) { put(key, v); }

   public void setArray3DDouble(String key, double[][][] v) { put(key, v); }

   public void setProp(String key, Prop v) { put(key, v); }

   public void setMatrixExch(String key, MatrixExch v) { put(key, v); }

   public void setVMatrixExch(String key, VMatrixExch v) { put(key, v); }

   public void initVectorUTF8String(String key, String[] v) { put(key, v); }

   public void initVector2IntExch(String key, int[][] v) { put(key, v); }

   public void initVector2DoubleExch(String key, double[][] v) { put(key, v); }

   public void initProp(String key, Prop v) { put(key, v); }

   public void initVectorProp(String key, Prop[] v) { put(key, v); }

   public void initUTF8String(String key, String v) { put(key, v); }

   public void initRender(String key, RenderDrawGeomJNI v) { put(key, v); }

   public void check(String key, boolean v) { put(key, new Check(v)); }

   public void remove(String key) { values.remove(key); }

   public boolean got(String key) { return values.get(key) != null; }

   public boolean isInt(String key) { return values.get(key) instanceof Integer; }

   public boolean isDouble(String key) { return values.get(key) instanceof Double; }

   public boolean isComplex(String key) { return values.get(key) instanceof Complex; }

   public boolean isString(String key) { return values.get(key) instanceof String; }

   public boolean isVectorString(String key) { return values.get(key) instanceof String[]; }

   public boolean isArray2DDouble(String key) { return values.get(key) instanceof double[][]; }

   public boolean isVectorInt(String key) { return values.get(key) instanceof int[]; }

   public boolean isVector2Int(String key) { return values.get(key) instanceof int[][]; }

   public boolean isVectorDouble(String key) { return values.get(key) instanceof double[]; }

   public boolean isProp(String key) { return values.get(key) instanceof Prop; }

   /** Solutions are stored only by the solver, which the plain-Java kernel does not have. */
   public boolean isSolution(String key) { return false; }

   public int getInt(String key) {
      Object v = get(key);
      return v instanceof Check ? (((Check) v).value ? 1 : 0) : ((Number) v).intValue();
   }

   public double getDouble(String key) { return ((Number) get(key)).doubleValue(); }

   /** {re, im}; a real number gives im 0. */
   public double[] getComplex(String key) {
      Object v = get(key);
      return v instanceof Complex ? new double[] {((Complex) v).re, ((Complex) v).im}
            : new double[] {((Number) v).doubleValue(), 0};
   }

   public String getString(String key) { return (String) get(key); }

   public String getUTF8String(String key) { return (String) get(key); }

   public String getWString(String key) { return (String) get(key); }

   public String[] getVectorString(String key) { return (String[]) get(key); }

   public String[] getVectorWString(String key) { return (String[]) get(key); }

   public String[] getVectorUTF8String(String key) { return (String[]) get(key); }

   public String[][] getVector2DString(String key) { return (String[][]) get(key); }

   public int[] getVectorInt(String key) { return (int[]) get(key); }

   public int[] getArrayInt(String key) { return (int[]) get(key); }

   public double[] getVectorDouble(String key) { return (double[]) get(key); }

   public double[][] getArray2DDouble(String key) { return (double[][]) get(key); }

   public double[][] getVector2Double(String key) { return (double[][]) get(key); }

   public int[][] getArray2DInt(String key) { return (int[][]) get(key); }

   public int[][] getVector2Int(String key) { return (int[][]) get(key); }

   public Prop getProp(String key) { return (Prop) get(key); }

   public int getVectorPropSize(String key) { return ((Prop[]) get(key)).length; }

   /** Fills the given Props with the contents of the stored ones. */
   public void getVectorProp(String key, Prop[] out) {
      Prop[] stored = (Prop[]) get(key);
      for (int i = 0; i < out.length && i < stored.length; i++) {
         out[i].values.clear();
         if (stored[i] != null) {
            out[i].values.putAll(new Prop(stored[i]).values);
         }
      }
   }

   public String[] getPropNames() { return values.keySet().toArray(new String[0]); }

   public Vector3IntExch getVector3IntExch(String key) { return new Vector3IntExch(this, key); }

   public SparseExch getSparse(String key) { return new SparseExch(this, key); }

   public VSparseExch getVSparse(String key) { return new VSparseExch(this, key); }

   public MatrixExch getMatrixExch(String key) { return new MatrixExch(this, key); }

   public VMatrixExch getVMatrixExch(String key) { return new VMatrixExch(this, key); }
}
