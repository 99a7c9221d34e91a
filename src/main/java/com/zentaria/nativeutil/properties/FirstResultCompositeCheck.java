/*
 * Narrows CompositeCheck2 to an all-must-accept rule: each isValid overload fails at the first
 * non-unit check that rejects the value. Allowed values, allowed ints and descriptions come from
 * the first child that supplies any, instead of being merged, and the double getCheckError
 * overloads return the first child error. The String and String[][] getCheckError overloads and
 * the other queries are inherited, so those two error overloads still return null once any
 * non-unit check reports no error.
 */
package com.zentaria.nativeutil.properties;

import java.util.Iterator;

/**
 * Composite check that is valid only when every non-unit check accepts the value,
 * and that reports the first non-null result of its checks.
 */
public class FirstResultCompositeCheck extends CompositeCheck2 {
   public FirstResultCompositeCheck() {
   }

   /**
    * The implicit super() leaves the inherited list empty, so the checks are appended here in
    * argument order.
    */
   public FirstResultCompositeCheck(Check... checks) {
      Check[] checkArray = checks;
      int length = checks.length;

      for(int i = 0; i < length; ++i) {
         Check check = checkArray[i];
         this.checks.add(check);
      }

   }

   @Override
   public boolean isValid(String value) {
      // The loop continues past unit checks and accepting checks and stops at the first rejection,
      // e.g. [UnitCheck, accepting, rejecting] returns false. An empty or unit-only list returns
      // true.
      Iterator iterator = this.checks.iterator();

      Check check;
      do {
         if (!iterator.hasNext()) {
            return true;
         }

         check = (Check)iterator.next();
      } while(this.isUnitCheck(check) || check.isValid(value, this.getCurrentParameterContainer()));

      return false;
   }

   @Override
   public boolean isValid(String[] value) {
      // Same all-accept scan, applied to a string array.
      Iterator iterator = this.checks.iterator();

      Check check;
      do {
         if (!iterator.hasNext()) {
            return true;
         }

         check = (Check)iterator.next();
      } while(this.isUnitCheck(check) || check.isValid(value, this.getCurrentParameterContainer()));

      return false;
   }

   @Override
   public boolean isValid(String[][] value) {
      // Table form of the same rule; one rejecting child fails the whole table.
      Iterator iterator = this.checks.iterator();

      Check check;
      do {
         if (!iterator.hasNext()) {
            return true;
         }

         check = (Check)iterator.next();
      } while(this.isUnitCheck(check) || check.isValid(value, this.getCurrentParameterContainer()));

      return false;
   }

   @Override
   public boolean isValid(double value) {
      // The numeric overloads use the same rule, so a unit check can never cause a rejection.
      Iterator iterator = this.checks.iterator();

      Check check;
      do {
         if (!iterator.hasNext()) {
            return true;
         }

         check = (Check)iterator.next();
      } while(this.isUnitCheck(check) || check.isValid(value, this.getCurrentParameterContainer()));

      return false;
   }

   @Override
   public boolean isValid(double[] value) {
      Iterator iterator = this.checks.iterator();

      Check check;
      do {
         if (!iterator.hasNext()) {
            return true;
         }

         check = (Check)iterator.next();
      } while(this.isUnitCheck(check) || check.isValid(value, this.getCurrentParameterContainer()));

      return false;
   }

   @Override
   public boolean isValid(double[][] value) {
      Iterator iterator = this.checks.iterator();

      Check check;
      do {
         if (!iterator.hasNext()) {
            return true;
         }

         check = (Check)iterator.next();
      } while(this.isUnitCheck(check) || check.isValid(value, this.getCurrentParameterContainer()));

      return false;
   }

   @Override
   public boolean isValid(int value) {
      Iterator iterator = this.checks.iterator();

      Check check;
      do {
         if (!iterator.hasNext()) {
            return true;
         }

         check = (Check)iterator.next();
      } while(this.isUnitCheck(check) || check.isValid(value, this.getCurrentParameterContainer()));

      return false;
   }

   @Override
   public boolean isValid(int[] value) {
      Iterator iterator = this.checks.iterator();

      Check check;
      do {
         if (!iterator.hasNext()) {
            return true;
         }

         check = (Check)iterator.next();
      } while(this.isUnitCheck(check) || check.isValid(value, this.getCurrentParameterContainer()));

      return false;
   }

   @Override
   public boolean isValid(int[][] value) {
      Iterator iterator = this.checks.iterator();

      Check check;
      do {
         if (!iterator.hasNext()) {
            return true;
         }

         check = (Check)iterator.next();
      } while(this.isUnitCheck(check) || check.isValid(value, this.getCurrentParameterContainer()));

      return false;
   }

   @Override
   public String[] getAllowedValues() {
      // Unlike the parent, this does not merge lists: it returns the first non-null array, even an
      // empty one, and asks unit checks too. For example, children returning null, [a] and [b]
      // give [a].
      Iterator iterator = this.checks.iterator();

      String[] allowed;
      do {
         if (!iterator.hasNext()) {
            return null;
         }

         Check check = (Check)iterator.next();
         allowed = check.getAllowedValues(this.getCurrentParameterContainer());
      } while(allowed == null);

      return allowed;
   }

   @Override
   public int[] getAllowedInts() {
      // Same first-supplier rule, for integer lists.
      Iterator iterator = this.checks.iterator();

      int[] allowed;
      do {
         if (!iterator.hasNext()) {
            return null;
         }

         Check check = (Check)iterator.next();
         allowed = check.getAllowedInts(this.getCurrentParameterContainer());
      } while(allowed == null);

      return allowed;
   }

   @Override
   public String[] getDescriptions() {
      // Descriptions likewise come from the first child that supplies any.
      Iterator iterator = this.checks.iterator();

      String[] descriptions;
      do {
         if (!iterator.hasNext()) {
            return null;
         }

         Check check = (Check)iterator.next();
         descriptions = check.getDescriptions(this.getCurrentParameterContainer());
      } while(descriptions == null);

      return descriptions;
   }

   @Override
   public String getCheckError(double value) {
      // Matches the all-accept isValid: the first non-unit check reporting an error decides, e.g.
      // [null, too small, too big] gives too small. Null means every value check passed.
      Iterator iterator = this.checks.iterator();

      while(iterator.hasNext()) {
         Check check = (Check)iterator.next();
         if (!this.isUnitCheck(check)) {
            String msg = check.getCheckError(value, this.getCurrentParameterContainer());
            if (msg != null) {
               return msg;
            }
         }
      }

      return null;
   }

   @Override
   public String[] getCheckError(double[] value) {
      // Array form: the first child's non-null per-element result is returned whole, with no
      // elements merged from other children.
      Iterator iterator = this.checks.iterator();

      while(iterator.hasNext()) {
         Check check = (Check)iterator.next();
         if (!this.isUnitCheck(check)) {
            String[] msg = check.getCheckError(value, this.getCurrentParameterContainer());
            if (msg != null) {
               return msg;
            }
         }
      }

      return null;
   }

   @Override
   public String[][] getCheckError(double[][] value) {
      // Table form of the same first-error rule.
      Iterator iterator = this.checks.iterator();

      while(iterator.hasNext()) {
         Check check = (Check)iterator.next();
         if (!this.isUnitCheck(check)) {
            String[][] msg = check.getCheckError(value, this.getCurrentParameterContainer());
            if (msg != null) {
               return msg;
            }
         }
      }

      return null;
   }
}
