/*
 * Array and matrix helpers, all static with no shared state. Membership tests go through indexOf,
 * which compares with Objects.equals, and the set-like filters intersect and difference are built
 * on them. Results that are object arrays are made by newArray, a reflective helper, so they keep
 * the runtime component type of the first argument. The rest converts between int, double and text
 * arrays, does dense arithmetic on jagged matrices, and parses text in the Arrays.toString form
 * back into string arrays.
 */
package com.zentaria.util.methods;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import com.zentaria.util.classes.ComplexValue;

/**
 * Array and matrix helpers. Methods that return arrays of objects keep the component type of
 * their first argument.
 */
public final class MatrixUtil {

    /**
     * Delegates to indexOf, so a null array gives false and a null value matches a null element.
     */
    public static boolean contains(Object[] array, Object value) {
        return indexOf(array, value) >= 0;
    }

    public static boolean contains(int[] array, int value) {
        if (array != null)
            for (int v : array)
                if (v == value)
                    return true;
        return false;
    }

    /**
     * Objects.equals lets a null value find the first null element; -1 means absent, or a null
     * array.
     */
    public static int indexOf(Object[] array, Object value) {
        if (array != null)
            for (int i = 0; i < array.length; i++)
                if (Objects.equals(array[i], value))
                    return i;
        return -1;
    }

    /**
     * Array.newInstance with the argument's runtime component type means a String[] argument
     * yields a String[] even though T is erased; generic arrays cannot be created directly, hence
     * the unchecked cast.
     */
    @SuppressWarnings("unchecked")
    private static <T> T[] newArray(T[] like, int length) {
        return (T[]) Array.newInstance(like.getClass().getComponentType(), length);
    }

    /**
     * Scans b once per element of a, so the cost is a.length times b.length; duplicates in a are
     * kept as often as they occur, and a null b contains nothing, giving an empty intersection or
     * all of a.
     */
    private static <T> T[] filter(T[] a, T[] b, boolean inB) {
        List<T> result = new ArrayList<>();
        for (T t : a)
            if (contains(b, t) == inB)
                result.add(t);
        return result.toArray(newArray(a, 0));
    }

    /** The elements of a that are also in b, in the order of a. */
    public static <T> T[] intersect(T[] a, T[] b) {
        return filter(a, b, true);
    }

    public static <T> T[] intersection(T[] a, T[] b) {
        return filter(a, b, true);
    }

    /** The elements of a that are not in b, in the order of a. */
    public static <T> T[] difference(T[] a, T[] b) {
        return filter(a, b, false);
    }

    /**
     * Keeps the order and the duplicates of a.
     */
    public static int[] intersectInts(int[] a, int[] b) {
        return Arrays.stream(a).filter(v -> contains(b, v)).toArray();
    }

    public static <T> T[] concat(T[] a, T[] b) {
        // Arrays.copyOf keeps the runtime type of a, so elements of b must fit that type or
        // arraycopy throws ArrayStoreException.
        T[] result = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    /** The elements at the given indices. */
    public static <T> T[] select(T[] array, int... indices) {
        // Indices may repeat or come in any order; one out of range throws
        // ArrayIndexOutOfBoundsException.
        T[] result = newArray(array, indices.length);
        for (int i = 0; i < indices.length; i++)
            result[i] = array[indices[i]];
        return result;
    }

    public static <T> T[] removeAt(T[] array, int index) {
        T[] result = newArray(array, array.length - 1);
        System.arraycopy(array, 0, result, 0, index);
        // Shifts the tail left by one. Example: [a, b, c] at index 1 copies a, then c into
        // position 1, giving [a, c].
        System.arraycopy(array, index + 1, result, index, array.length - index - 1);
        return result;
    }

    /** The elements from start, count of them. */
    public static <T> T[] subArray(T[] array, int start, int count) {
        // copyOfRange pads with nulls when start + count runs past the end.
        return Arrays.copyOfRange(array, start, start + count);
    }

    /** from, from+step, ... up to and including to. */
    public static int[] range(int from, int step, int to) {
        // Integer division truncates toward zero. Example: from 1, step 3, to 8 gives 7/3 + 1 = 3
        // values: 1, 4, 7. When to lies past from against the step's direction by at least the
        // step, n is at most zero and the result is empty. A step of 0 throws ArithmeticException.
        int n = (to - from) / step + 1;
        int[] result = new int[Math.max(n, 0)];
        for (int i = 0; i < result.length; i++)
            result[i] = from + i * step;
        return result;
    }

    public static int[] addToEach(int[] array, int add) {
        return Arrays.stream(array).map(v -> v + add).toArray();
    }

    /** The indices where the flags equal value. */
    public static int[] indicesOf(boolean[] flags, boolean value) {
        return java.util.stream.IntStream.range(0, flags.length).filter(i -> flags[i] == value).toArray();
    }

    public static int countNonZero(int[] array) {
        return (int) Arrays.stream(array).filter(v -> v != 0).count();
    }

    public static int maxValue(int[] array) {
        // getAsInt throws NoSuchElementException for an empty array.
        return Arrays.stream(array).max().getAsInt();
    }

    public static double[] parseDoubles(String[] strings) {
        double[] result = new double[strings.length];
        for (int i = 0; i < strings.length; i++)
            result[i] = Double.parseDouble(strings[i].trim());
        return result;
    }

    public static int[] parseInts(String[] strings) {
        int[] result = new int[strings.length];
        for (int i = 0; i < strings.length; i++)
            result[i] = Integer.parseInt(strings[i].trim());
        return result;
    }

    /** The values separated by blanks. */
    public static String strValueOf(int[] values) {
        return FlStringUtil.delimitedString(FlStringUtil.valueOf(values), " ");
    }

    public static double[] toDoubleArray(int[] values) {
        return Arrays.stream(values).asDoubleStream().toArray();
    }

    public static double[] toDoubles(int[] values) {
        return toDoubleArray(values);
    }

    /** Each value rounded to the nearest int. */
    public static int[] toInts(double[] values) {
        // Math.round rounds halves up: 2.5 gives 3 and -2.5 gives -2.
        return Arrays.stream(values).mapToInt(v -> (int) Math.round(v)).toArray();
    }

    public static double[] getColumn(double[][] matrix, int col) {
        return Arrays.stream(matrix).mapToDouble(row -> row[col]).toArray();
    }

    public static boolean isEqual(double[][] a, double[][] b) {
        // Doubles are compared by their bits, so NaN equals NaN while 0.0 and -0.0 differ.
        return Arrays.deepEquals(a, b);
    }

    public static double[][] transpose(double[][] m) {
        // The column count comes from the first row, and the other rows need at least that many
        // entries; an empty matrix gives an empty result.
        int cols = m.length == 0 ? 0 : m[0].length;
        double[][] result = new double[cols][m.length];
        for (int i = 0; i < m.length; i++)
            for (int j = 0; j < cols; j++)
                result[j][i] = m[i][j];
        return result;
    }

    public static String[][] transposeStrings(String[][] m) {
        int cols = m.length == 0 ? 0 : m[0].length;
        String[][] result = new String[cols][m.length];
        for (int i = 0; i < m.length; i++)
            for (int j = 0; j < cols; j++)
                result[j][i] = m[i][j];
        return result;
    }

    /** A deep copy; null gives null. */
    public static double[][] copy(double[][] m) {
        if (m == null)
            return null;
        double[][] result = new double[m.length][];
        for (int i = 0; i < m.length; i++)
            result[i] = m[i] == null ? null : m[i].clone();
        return result;
    }

    /**
     * Changes the array in place.
     */
    public static void scale(double[] v, double s) {
        for (int i = 0; i < v.length; i++)
            v[i] *= s;
    }

    public static void scaleInPlace(double[][] m, double s) {
        for (double[] row : m)
            scale(row, s);
    }

    public static double[][] addReal(double[][] a, double[][] b) {
        double[][] result = new double[a.length][];
        for (int i = 0; i < a.length; i++) {
            // The shape comes from a; each row of b must be at least as long.
            result[i] = new double[a[i].length];
            for (int j = 0; j < a[i].length; j++)
                result[i][j] = a[i][j] + b[i][j];
        }
        return result;
    }

    public static ComplexValue[][] addComplex(ComplexValue[][] a, ComplexValue[][] b) {
        ComplexValue[][] result = new ComplexValue[a.length][];
        for (int i = 0; i < a.length; i++) {
            result[i] = new ComplexValue[a[i].length];
            for (int j = 0; j < a[i].length; j++)
                result[i][j] = new ComplexValue(a[i][j].getReal() + b[i][j].getReal(), a[i][j].getImag() + b[i][j].getImag());
        }
        return result;
    }

    public static double[][] multiplyReal(double[][] a, double[][] b) {
        // The inner dimension is b.length, so each row of a needs that many entries. The i-k-j
        // loop order walks rows of b and result in sequence and relies on Java's zero-filled new
        // arrays.
        int n = b.length == 0 ? 0 : b[0].length;
        double[][] result = new double[a.length][n];
        for (int i = 0; i < a.length; i++)
            for (int k = 0; k < b.length; k++)
                for (int j = 0; j < n; j++)
                    result[i][j] += a[i][k] * b[k][j];
        return result;
    }

    public static ComplexValue[][] multiplyComplex(ComplexValue[][] a, ComplexValue[][] b) {
        int n = b.length == 0 ? 0 : b[0].length;
        ComplexValue[][] result = new ComplexValue[a.length][n];
        for (int i = 0; i < a.length; i++)
            for (int j = 0; j < n; j++) {
                // Real and imaginary sums are kept as doubles, and one new ComplexValue is made
                // per entry.
                double re = 0, im = 0;
                for (int k = 0; k < b.length; k++) {
                    ComplexValue p = a[i][k].multiply(b[k][j]);
                    re += p.getReal();
                    im += p.getImag();
                }
                result[i][j] = new ComplexValue(re, im);
            }
        return result;
    }

    /**
     * Reads "[a, b, c]" as written by Arrays.toString; the elements hold no commas. "\N" gives null.
     */
    public static String[] parseArray(String s) {
        if (s == null || s.equals("\\N"))
            return null;
        String inner = s.trim();
        inner = inner.substring(1, inner.length() - 1);
        // The outer brackets are dropped before splitting. A limit of -1 keeps trailing empty
        // parts, so "[a, ]" gives "a" and "". "[]" gives an empty array, and "[x, y]" gives x and
        // y.
        return inner.isEmpty() ? new String[0] : inner.split(", ", -1);
    }

    /** Reads "[[a, b], [c]]"; brackets inside elements must be balanced. "\N" gives null. */
    public static String[][] parseMatrix(String s) {
        if (s == null || s.equals("\\N"))
            return null;
        String inner = s.trim();
        inner = inner.substring(1, inner.length() - 1);
        List<String[]> rows = new ArrayList<>();
        // depth counts bracket nesting. start marks the '[' that opens a row at depth 0, and each
        // ']' that returns to depth 0 hands that row to parseArray. Text between rows, such as ",
        // ", is skipped. Example: "[[a, b], [c]]" gives rows {a, b} and {c}.
        int depth = 0, start = 0;
        for (int i = 0; i < inner.length(); i++) {
            char c = inner.charAt(i);
            // The post-increment tests the depth before entering, so only a top-level '[' starts a
            // row.
            if (c == '[' && depth++ == 0)
                start = i;
            else if (c == ']' && --depth == 0)
                rows.add(parseArray(inner.substring(start, i + 1)));
        }
        return rows.toArray(new String[0][]);
    }
}
