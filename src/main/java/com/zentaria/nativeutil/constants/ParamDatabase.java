/*
 * Defines a parameter database that stores parameter strings, evaluates them to real or complex
 * values and checks them. ErrorRecord and EvalResult carry evaluation outcomes. A failure is kept
 * as data and only turned into a CsParserException when a value is read. The default single-row
 * and single-value checks wrap their input into a table and delegate to checkParameters.
 */
package com.zentaria.nativeutil.constants;

import com.zentaria.nativeutil.properties.EntityHolder;
import com.zentaria.nativeutil.properties.InvalidPropertyValueException;
import com.zentaria.util.classes.ComplexValue;
import com.zentaria.util.classes.MutableAnnotations;
import com.zentaria.util.exceptions.CsParserException;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.interfaces.IUnitConverter;
import com.zentaria.util.methods.FlLocale;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.function.Predicate;

public interface ParamDatabase {

        void setAllowEvaluationErrors(boolean allow);

        void setLanguage(String language);

        HashSet<String> collectDependencies(String constantName, HashSet<String> usedSet);

        void clearParameter(String name);

        void applyProperties(EntityHolder prop);
        
        void setParameter(String name, String valueStr);
        
        @Deprecated
        String formatValue(EntityHolder eh, String str);
        
        @Deprecated
        String[] formatValues(EntityHolder eh, String[] values);

        /**
         * Holds localizable error message keys plus optional key/value annotations. It can be
         * rebuilt into an FlException.
         */
        public static class ErrorRecord {
            public final String[] messages;
            public final MutableAnnotations<String, String>[] parameterPairs;

            public ErrorRecord(String message, String key, String value) {
                this.messages = new String[] {message};
                this.parameterPairs = new MutableAnnotations[] {new MutableAnnotations(key, value)};
            }

            /**
             * pppars is a flat key, value, key, value array. For example {"a","1","b","2"} gives
             * two pairs. An odd length reads past the end on the last key. A null or empty array
             * leaves parameterPairs null.
             */
            public ErrorRecord(String message, String[] pppars) {
                this.messages = new String[] {message};
                if (pppars!=null && pppars.length>0) {
                    this.parameterPairs = new MutableAnnotations[pppars.length/2];
                    for (int i=0; i<pppars.length; i+=2) {
                        this.parameterPairs[i/2] = new MutableAnnotations<String,String>(pppars[i], pppars[i+1]);
                    }
                } else {
                    this.parameterPairs = null;
                }
            }
            
            /**
             * Only the first group of parameter pairs from the exception is used. The sets are
             * counted first so the array has no empty slots. Each non-empty set contributes its
             * elements 0 and 1 as key and value.
             */
            public ErrorRecord(FlException e) {
                this.messages = e.getMessages().toArray();
                if (e.getParameterPairs()!=null && e.getParameterPairs().size()>0) {
                    String[][] ppPars = e.getParameterPairs().get(0);
                    if (ppPars!=null) {
                        int count = 0;
                        for (String[] ppset : ppPars) {
                            if (ppset.length>0) count++;
                        }
                        this.parameterPairs = new MutableAnnotations[count];
                        count = 0;
                        for (String[] ppset : ppPars) {
                            if (ppset.length>0) {
                                this.parameterPairs[count++] = new MutableAnnotations<>(ppset[0], ppset[1]);
                            }
                        }
                    } else {
                        this.parameterPairs = null;
                    }
                } else {
                    this.parameterPairs = null;
                }
            }

            public ErrorRecord(String message) {
                this.messages = new String[] {message};
                this.parameterPairs = null;
            }

            /**
             * Messages are localized and joined with ", ", then each pair is appended as ", key:
             * value". Only the key is localized. For example, messages {"M"} and pair (k, 5) give
             * "M, k: 5", with M and k localized.
             */
            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();
                for (String message : messages) {
                    if (sb.length()!=0) {
                        sb.append(", ");
                    }
                    sb.append(FlLocale.getErrorString(message));
                }
                if (parameterPairs!=null) {
                   for (MutableAnnotations<String,String> item : parameterPairs) {
                        sb.append(", ").append(FlLocale.getErrorString(item.key)).append(": ").append(item.value);
                    }
                }
                return sb.toString();
            }
            /**
             * The first message becomes the exception text. All pairs are attached, and the
             * remaining messages are appended in their original order.
             */
            public FlException toFlException() {
                FlException ex = new FlException(this.messages[0]);
                if (this.parameterPairs!=null) {
                    Arrays.asList(this.parameterPairs).stream().forEach( (item) -> ex.addParameterPair(item.key, item.value));
                }
                for (int i=1; i<this.messages.length; i++) {
                    ex.appendMessage(this.messages[i]);
                }
                return ex;
            }
        }

        /**
         * Holds a computed value or an error record. The getters throw the stored error instead of
         * returning null.
         */
        public static class EvalResult {
            public final ComplexValue value;
            public final ErrorRecord error;

            public EvalResult(ComplexValue value) {
                this.value = value;
                this.error = null;
            }

            public EvalResult(ErrorRecord error) {
                this.value = null;
                this.error = error;
            }

            @Override
            public String toString() {
                if (this.value!=null) {
                    return this.value.toString();
                } else {
                    return this.error.toString();
                }
            }

            public double getRealValue() {
                if (this.value!=null) {
                    // Treats the result as real when |imag| <= |real|*1e-12. For example, real 2
                    // with imag 1e-13 passes (limit 2e-12) and returns 2. With real 0, any nonzero
                    // imaginary part throws.
                    if (Math.abs(this.value.imag()) > Math.abs(this.value.real())*1e-12) {
                        throw new InvalidPropertyValueException("Complex_number_encountered_in_real_expression");
                    }
                    return this.value.real();
                } else {
                    // The stored error is only raised at read time, so building an EvalResult
                    // never throws.
                    throw new CsParserException(this.error.toFlException());
                }
            }

            public ComplexValue getValue() {
                if (this.value!=null) {
                    return this.value;
                } else {
                    throw new CsParserException(this.error.toFlException());
                }
            }
        }

        EvalResult[] evaluateValues(EntityHolder parent, String str, IUnitConverter uh, String desIU);
        
        EvalResult[][] evaluateValueRow(EntityHolder parent, String[] values, IUnitConverter uh, String desIU);

        EvalResult[][] evaluateValueTable(EntityHolder parent, String[][] valueTable, IUnitConverter uh, String desIU);

        String[] getParameterNames();

        boolean hasParameter(String str);

        boolean isParameterSet(String str);

        /**
         * Does nothing unless an implementation overrides it.
         */
        public default void loadParameters(Map<String, String> parameterMap, Predicate<EntityHolder> test) {
        }

        boolean isSameValue(String str1, String str2);

        void refresh();
        
        FlException[][] checkParameters(EntityHolder parent, String[][] values, String[] currentSI, String expectedIU);
        	
        public default FlException[] checkParameterRow(EntityHolder parent, String[] values, String[] currentSI, String expectedIU) {
            // The row becomes a one-row table. The first result row is returned, or null when
            // checkParameters returns null.
            FlException[][] result = checkParameters(parent, new String[][] {values}, currentSI, expectedIU);
            return result!=null ? result[0] : null;
        }

        public default FlException checkParameter(EntityHolder parent, String value, String[] currentSI, String expectedIU) {
            // Wraps the single value in a 1x1 table and unpacks the [0][0] result.
            FlException[][] result = checkParameters(parent, new String[][]{new String[] {value}}, currentSI, expectedIU);
            return result!=null ? result[0][0] : null;
        }
        
        public default void validateParameters(EntityHolder parent, String[][] values, String[] currentSI, String expectedIU) {
            // The returned array is discarded, so any effect comes from checkParameters itself.
            checkParameters(parent, values, currentSI, expectedIU);
        }
}
