/*
 * Holds a complex number as two final doubles; multiply returns a new value, and equals, hashCode
 * and toString all use both parts.
 */
package com.zentaria.util.classes;

/** An immutable complex number. */
public final class ComplexValue {

    public static final ComplexValue DEFAULT = new ComplexValue(0, 0);

    private final double re;
    private final double im;

    public ComplexValue(double re) {
        this(re, 0);
    }

    public ComplexValue(double re, double im) {
        this.re = re;
        this.im = im;
    }

    public double real() {
        return re;
    }

    public double imag() {
        return im;
    }

    public double getReal() {
        return re;
    }

    public double getImag() {
        return im;
    }

    public ComplexValue multiply(ComplexValue c) {
        // Uses (a+bi)(c+di) = (ac-bd) + (ad+bc)i, so (1+2i)(3+4i) gives -5+10i.
        return new ComplexValue(re * c.re - im * c.im, re * c.im + im * c.re);
    }

    @Override
    public boolean equals(Object o) {
        // Double.compare treats NaN as equal to NaN and tells 0.0 from -0.0, which matches
        // Double.hashCode below.
        return o instanceof ComplexValue && Double.compare(re, ((ComplexValue) o).re) == 0
                && Double.compare(im, ((ComplexValue) o).im) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(re) * 31 + Double.hashCode(im);
    }

    @Override
    public String toString() {
        if (im == 0)
            return Double.toString(re);
        // Prints the sign, then the absolute imaginary part, so (1, -2) reads "1.0-2.0i".
        return re + (im < 0 ? "-" : "+") + Math.abs(im) + "i";
    }
}
