package com.zentaria.nativeutil;

import java.util.function.Function;

/**
 * Root finding by bisection.
 */
public class RootFinder {
   
   /**
    * A root is found only when f(a) and f(b) differ in sign. Each pass halves the interval, so
    * [0,1] with maxIter 10 ends within about 0.001. With maxIter <= 0 the midpoint of [a,b] is
    * returned.
    */
   public static double bisect(final double a, final double b, final int maxIter, final Function<Double, Double> f) {
      double left  = a;
      double right = b;
      double valLeft  = f.apply(left);
      double valRight = f.apply(right);

      // If the signs are the same, we have no root in 
      // the interval and return the best minimum.
      if (Math.signum(valLeft) == Math.signum(valRight)) {
         // With no sign change, the endpoint with the smaller |f| is returned instead of a root.
         return Math.abs(valLeft) < Math.abs(valRight) ? left : right;
      }

      // Bisect a fixed number of times.
      for (int iter=0;iter < maxIter;iter++) {
         final double middle = 0.5*(left+right);
         
         // Evaluate the function in the midpoint.
         final double valMid = f.apply(middle);
         
         // Retain the subinterval that has different signs in the bounds.
         if ((valMid > 0.0) == (valRight > 0.0)) {
            // A midpoint value of zero counts as non-positive here.
            right    = middle;
            valRight = valMid;
         }
         else {
            left  = middle;
            valLeft = valMid;
         }
      }

      return 0.5*(left+right);
   }
   
}
