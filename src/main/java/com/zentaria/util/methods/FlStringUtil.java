package com.zentaria.util.methods;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/** String helpers. */
public final class FlStringUtil {

    /** Splits a scoped name at its dots. */
    public static final Pattern dotSplit = Pattern.compile("\\.");

    private static final Pattern NUMBER = Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");
    private static final Pattern TAG = Pattern.compile("[A-Za-z][A-Za-z0-9_]*");
    private static final Pattern VARIABLE = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    /** The names of the built-in constants of expressions. */
    private static final List<String> NUMBER_VARS = List.of("pi", "i", "j", "eps", "inf", "Inf", "NaN", "nan");

    /** Whole numbers below 1e15 come without a fraction ("2"), others as Double.toString. */
    public static String valueOf(double d) {
        if (d == Math.rint(d) && Math.abs(d) < 1e15)
            return Long.toString((long) d);
        return Double.toString(d);
    }

    public static String valueOf(int i) {
        return Integer.toString(i);
    }

    public static String[] valueOf(double[] values) {
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++)
            result[i] = valueOf(values[i]);
        return result;
    }

    public static String[] valueOf(int[] values) {
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++)
            result[i] = valueOf(values[i]);
        return result;
    }

    public static String[][] valueOf(double[][] values) {
        String[][] result = new String[values.length][];
        for (int i = 0; i < values.length; i++)
            result[i] = valueOf(values[i]);
        return result;
    }

    public static String[][] valueOf(int[][] values) {
        String[][] result = new String[values.length][];
        for (int i = 0; i < values.length; i++)
            result[i] = valueOf(values[i]);
        return result;
    }

    /** The values separated by blanks. */
    public static String strValueOf(double[] values) {
        return delimitedString(valueOf(values), " ");
    }

    public static String delimitedString(String[] strings, String delimiter) {
        return String.join(delimiter, strings);
    }

    public static String join(String[] strings, String delimiter) {
        return String.join(delimiter, strings);
    }

    public static String concat(String[] strings) {
        return String.join("", strings);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equals(String[] a, String[] b) {
        return Arrays.equals(a, b);
    }

    /** Null-safe: a null array contains nothing, and a null string matches a null entry. */
    public static boolean contains(String[] strings, String s) {
        if (strings != null)
            for (String t : strings)
                if (equals(t, s))
                    return true;
        return false;
    }

    /** All positions of s in the array; none for a null array. */
    public static int[] find(String[] strings, String s) {
        if (strings == null)
            return new int[0];
        return java.util.stream.IntStream.range(0, strings.length).filter(i -> equals(strings[i], s)).toArray();
    }

    /** All positions of c in s. */
    public static int[] find(String s, char c) {
        return java.util.stream.IntStream.range(0, s.length()).filter(i -> s.charAt(i) == c).toArray();
    }

    /** The strings without repeats, in the order first met. */
    public static String[] unique(String[] strings) {
        return new LinkedHashSet<>(Arrays.asList(strings)).toArray(new String[0]);
    }

    /** A plain number literal such as "-1.5e3"; no names or expressions. */
    public static boolean isNumber(String s) {
        return s != null && NUMBER.matcher(s.trim()).matches();
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** A tag starts with a letter and holds letters, digits and underscores. */
    public static boolean checkValidTag(String s) {
        return s != null && TAG.matcher(s).matches();
    }

    /** A variable name starts with a letter or underscore and holds letters, digits and underscores. */
    public static boolean isVariableName(String s) {
        return s != null && VARIABLE.matcher(s).matches();
    }

    public static String[] prepend(String prefix, String[] strings) {
        String[] result = new String[strings.length];
        for (int i = 0; i < strings.length; i++)
            result[i] = prefix + strings[i];
        return result;
    }

    public static String[] prependIfNonEmpty(String prefix, String[] strings) {
        String[] result = new String[strings.length];
        for (int i = 0; i < strings.length; i++)
            result[i] = isNullOrEmpty(strings[i]) ? strings[i] : prefix + strings[i];
        return result;
    }

    public static String[] appendIfNonEmpty(String suffix, String[] strings) {
        String[] result = new String[strings.length];
        for (int i = 0; i < strings.length; i++)
            result[i] = isNullOrEmpty(strings[i]) ? strings[i] : strings[i] + suffix;
        return result;
    }

    public static String[] splitIntoTokens(String s, String delimiters) {
        StringTokenizer tokenizer = new StringTokenizer(s, delimiters);
        String[] result = new String[tokenizer.countTokens()];
        for (int i = 0; i < result.length; i++)
            result[i] = tokenizer.nextToken();
        return result;
    }

    /** Splits at c; empty parts are kept only with keepEmpty. */
    public static String[] split(String s, char c, boolean keepEmpty) {
        List<String> parts = new ArrayList<>();
        int start = 0;
        for (int i = 0; i <= s.length(); i++) {
            if (i == s.length() || s.charAt(i) == c) {
                if (keepEmpty || i > start)
                    parts.add(s.substring(start, i));
                start = i + 1;
            }
        }
        return parts.toArray(new String[0]);
    }

    /** Splits at c, leaving out empty parts. */
    public static String[] strSplit(String s, char c) {
        return split(s, c, false);
    }

    public static String[] trim(String[] strings) {
        String[] result = new String[strings.length];
        for (int i = 0; i < strings.length; i++)
            result[i] = strings[i] == null ? null : strings[i].trim();
        return result;
    }

    public static String[] copy(String[] strings) {
        return strings == null ? null : strings.clone();
    }

    public static String[][] copy(String[][] strings) {
        if (strings == null)
            return null;
        String[][] result = new String[strings.length][];
        for (int i = 0; i < strings.length; i++)
            result[i] = copy(strings[i]);
        return result;
    }

    /**
     * n >= 0 puts n blanks before s; n < 0 pads s with leading blanks to the width -n.
     */
    public static String addBlanks(int n, String s) {
        int count = n >= 0 ? n : Math.max(0, -n - s.length());
        return " ".repeat(count) + s;
    }

    public static String padLeft(String s, char c, int width) {
        return String.valueOf(c).repeat(Math.max(0, width - s.length())) + s;
    }

    public static String padRight(String s, char c, int width) {
        return s + String.valueOf(c).repeat(Math.max(0, width - s.length()));
    }

    /** CR LF and lone CR become LF. */
    public static String toPlatformIndependent(String s) {
        return s == null ? null : s.replace("\r\n", "\n").replace('\r', '\n');
    }

    public static String stripSuffix(String s, String suffix) {
        return s.endsWith(suffix) ? s.substring(0, s.length() - suffix.length()) : s;
    }

    /** The unit of a quantity "expr[unit]", or null when the text ends in no unit. */
    public static String extractUnitExpr(String s) {
        if (s == null)
            return null;
        String t = s.trim();
        if (!t.endsWith("]"))
            return null;
        int depth = 0;
        for (int i = t.length() - 1; i >= 0; i--) {
            char c = t.charAt(i);
            if (c == ']')
                depth++;
            else if (c == '[' && --depth == 0)
                return i > 0 ? t.substring(i + 1, t.length() - 1) : null;
        }
        return null;
    }

    public static Collection<String> getNumberVars() {
        return NUMBER_VARS;
    }

    /** Names in the mesh kernel are the model's names. */
    public static String getXmeshVarName(String name) {
        return name;
    }

    /** The entity path without its leading "root." and, with ignoreCase, in lower case. */
    public static String shortenEntityPath(String path, boolean ignoreCase) {
        if (path == null)
            return null;
        String shortPath = path.startsWith("root.") ? path.substring(5) : path;
        return ignoreCase ? shortPath.toLowerCase(Locale.ROOT) : shortPath;
    }

    /**
     * The message key of the entities of dimension dim in a geometry of dimension maxDim: domains,
     * boundaries, edges or points.
     */
    public static String getMeshEntityDescription(int maxDim, int dim, boolean plural, boolean lowerCase) {
        String key;
        if (dim == maxDim)
            key = plural ? "Domains" : "Domain";
        else if (dim == maxDim - 1)
            key = plural ? "Boundaries" : "Boundary";
        else if (dim == 1)
            key = plural ? "Edges" : "Edge";
        else
            key = plural ? "Points" : "Point";
        return lowerCase ? key.toLowerCase(Locale.ROOT) : key;
    }
}
