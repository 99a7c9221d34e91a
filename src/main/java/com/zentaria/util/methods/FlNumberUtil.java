package com.zentaria.util.methods;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.NumberFormat;

/** Number tests and formatting. */
public final class FlNumberUtil {

    public static boolean isInteger(double d) {
        return d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) <= Integer.MAX_VALUE;
    }

    public static boolean isNearInteger(double d, double tol) {
        return Math.abs(d - Math.rint(d)) <= tol && Math.abs(d) <= Integer.MAX_VALUE;
    }

    /** Equal within the relative tolerance, or both within it of zero. */
    public static boolean nearlyEqual(double a, double b, double tol) {
        if (a == b)
            return true;
        return Math.abs(a - b) <= tol * Math.max(Math.max(Math.abs(a), Math.abs(b)), 1e-300)
                || Math.abs(a) <= tol && Math.abs(b) <= tol;
    }

    /**
     * The value with the given number of significant digits; with trimZeros no trailing zeros.
     * Exponents below -4 or from the precision up give the "1.5E-7" form.
     */
    public static String format(double v, int precision, boolean trimZeros) {
        if (Double.isNaN(v))
            return "NaN";
        if (Double.isInfinite(v))
            return v > 0 ? "Inf" : "-Inf";
        if (v == 0)
            return "0";
        BigDecimal bd = BigDecimal.valueOf(v).round(new MathContext(Math.max(precision, 1)));
        if (trimZeros)
            bd = bd.stripTrailingZeros();
        int exp = bd.precision() - bd.scale() - 1;
        if (exp < -4 || exp >= Math.max(precision, 1)) {
            BigDecimal mantissa = bd.movePointLeft(exp);
            return mantissa.toPlainString() + "E" + exp;
        }
        return bd.toPlainString();
    }

    /**
     * "re+im*i" with imagSuffix after the imaginary part. With suppressSmall a part smaller than
     * 10^-precision times the other is left out; with parenthesize a number with two parts
     * stands in parentheses.
     */
    public static String formatComplex(double re, double im, String imagSuffix, boolean parenthesize,
            boolean suppressSmall, int precision, boolean trimZeros) {
        double small = Math.pow(10, -precision);
        if (suppressSmall && Math.abs(im) < small * Math.abs(re))
            im = 0;
        if (suppressSmall && Math.abs(re) < small * Math.abs(im))
            re = 0;
        if (im == 0)
            return format(re, precision, trimZeros);
        String imText = format(Math.abs(im), precision, trimZeros) + imagSuffix;
        if (re == 0)
            return (im < 0 ? "-" : "") + imText;
        String text = format(re, precision, trimZeros) + (im < 0 ? "-" : "+") + imText;
        return parenthesize ? "(" + text + ")" : text;
    }

    /** At most maxDecimals decimals, without trailing zeros. */
    public static String formatNumber(double v, int maxDecimals) {
        if (Double.isNaN(v) || Double.isInfinite(v))
            return format(v, 1, true);
        BigDecimal bd = new BigDecimal(v).setScale(Math.max(maxDecimals, 0), java.math.RoundingMode.HALF_UP).stripTrailingZeros();
        return bd.scale() < 0 ? bd.toBigInteger().toString() : bd.toPlainString();
    }

    /**
     * With the decimal exponent of v between minExp and maxExp, v with the given decimals in the
     * format; else in the "1.5E12" form.
     */
    public static String formatNumber(double v, int minExp, int maxExp, int decimals, NumberFormat format) {
        int exp = v == 0 ? 0 : (int) Math.floor(Math.log10(Math.abs(v)));
        if (exp < minExp || exp > maxExp)
            return format(v, decimals + 1, false);
        NumberFormat f = (NumberFormat) format.clone();
        f.setMinimumFractionDigits(decimals);
        f.setMaximumFractionDigits(decimals);
        return f.format(v);
    }
}
