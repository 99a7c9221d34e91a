/*
 * Tests ParseUtil's expression parsing and evaluation, token splitting, symbol extraction and
 * renaming, scoped name resolution, and the polynomial and integer-range helpers, plus
 * InputPrecisionFormatter. The expressions here are constants, built from numbers, pi, sin, range
 * and braces. Errors come back in one of two ways. Most calls throw a CsParserException or
 * FlException whose message is a key. The variants that take an error array instead write one
 * message per entry into that array and put 0 in the failed value slot.
 */
package com.zentaria.nativeutil.parser;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

import com.zentaria.nativeutil.preferences.Preferences;
import com.zentaria.util.classes.ComplexValue;
import com.zentaria.util.exceptions.CsParserException;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.interfaces.IScopedSymbol;

class ParseUtilTest {

    /**
     * Fully scoped names used by the resolution tests; lookups below start from the scope
     * root.comp1.geom1.
     */
    private static final List<String> NAMES = List.of("root.comp1.T", "root.comp1.geom1.x", "root.comp1.f", "root.p");

    @Test
    void readsNumbersFromPropertyText() {
        assertEquals(2 * Math.PI, ParseUtil.toDouble("2*pi"), 1e-12);
        assertEquals(1000, ParseUtil.toDouble("1e3"));
        assertEquals(6, ParseUtil.toDoubleWithUnit("3*2", null));
        // parseInteger evaluates a constant expression rather than reading digits, so "2*3" gives
        // 6.
        assertEquals(6, ParseUtil.parseInteger("2*3"));
        assertArrayEquals(new int[] {1, 5}, ParseUtil.toIntArray(new String[] {"1", "2+3"}));
        assertEquals("This_property_only_supports_constant_expressions",
                assertThrows(CsParserException.class, () -> ParseUtil.parseInteger("abc")).getMessage());
        // A non-integer result is refused, and the evaluated value appears as the message
        // argument.
        assertEquals("X_is_not_an_integer#2.5",
                assertThrows(CsParserException.class, () -> ParseUtil.parseInteger("2.5")).getMessage());
        // Prefilled with "old" to show that each slot is overwritten: null for an entry that
        // parsed, and an error key for one that failed.
        String[] errors = {"old", "old"};
        assertArrayEquals(new double[] {1, 0}, ParseUtil.toDoubleArrayWithErrors(new String[] {"1", "abc"}, null, errors));
        assertArrayEquals(new String[] {null, "Unknown_variable_name"}, errors);
    }

    @Test
    void evaluatesVectorAndMatrixExpressions() {
        assertArrayEquals(new double[] {2, 4, 6}, ParseUtil.evaluateExpression("{1,2,3}*2", "p"));
        // Arguments are start, step and end, and the end is included: 0, 2, 4, 6.
        assertArrayEquals(new double[] {0, 2, 4, 6}, ParseUtil.evaluateExpression("range(0,2,6)", "p"));
        // Comparisons work element by element and give 1 for true and 0 for false.
        assertArrayEquals(new double[] {0, 1}, ParseUtil.evaluateExpression("{1,2}>1", "p"));
        // "1 -2" becomes two elements, while "sin(0)" is evaluated to a single 0.
        double[][] rows = ParseUtil.evaluateExpressionArray(new String[] {"1 -2", "sin(0)"}, "p");
        assertArrayEquals(new double[] {1, -2}, rows[0]);
        assertArrayEquals(new double[] {0}, rows[1]);
        String[][] errors = new String[1][];
        double[][] values = ParseUtil.evaluateExpressionMatrixChecked(new String[][] {{"1", "x"}}, null, "p", errors);
        assertArrayEquals(new double[] {1, 0}, values[0]);
        assertArrayEquals(new String[] {null, "Unknown_variable_name"}, errors[0]);
    }

    @Test
    void parsesComplexScalars() {
        ComplexValue value = ParseUtil.parseExpression("3+4*i");
        assertEquals(3, value.getReal(), 1e-12);
        assertEquals(4, value.getImag(), 1e-12);
    }

    @Test
    void splitsTokensAndRenamesSymbols() {
        // Splits on spaces or commas outside parentheses, so "sin(x, y)" stays whole and "-2"
        // after a space is its own token.
        assertArrayEquals(new String[] {"1", "-2", "sin(x, y)", "3"}, ParseUtil.splitTokens("1 -2, sin(x, y) 3"));
        assertArrayEquals(new String[] {"a", "b c"}, ParseUtil.splitList("a,b c"));
        // splitList splits on commas when there are any (keeping "b c" whole) and otherwise on
        // spaces.
        assertArrayEquals(new String[] {"a", "b"}, ParseUtil.splitList("a b"));
        String[][] symbols = ParseUtil.extractVariables("integrate(x*y, x, 0, a) + f(z) + subst(u*v, u, w) + 2[m]");
        // Neither x, the integration variable, nor u, the substituted variable, is listed, and the
        // bracketed unit [m] is not taken as a variable; function names come back separately in
        // symbols[1].
        assertEquals(Set.of("v", "w", "z", "y", "a"), Set.of(symbols[0]));
        assertEquals(Set.of("subst", "f", "integrate"), Set.of(symbols[1]));
        // Function and variable names are renamed separately: f becomes g only where it is called,
        // and x becomes y.
        assertEquals("g(y) + (y*g(2))", ParseUtil.replaceNamesFromArrays("f(x) + (x*f(2))",
                new String[] {"f"}, new String[] {"g"}, new String[] {"x"}, new String[] {"y"}));
    }

    @Test
    void resolvesScopedNames() {
        // The symbol's single method returns the scope prefix of root.comp1.f, which is how the
        // call f(x) is expanded.
        Map<String, IScopedSymbol> symbols = Map.of("root.comp1.f", () -> "root.comp1.");
        // From root.comp1.geom1., T resolves up to root.comp1.T and p to root.p, while x inside
        // the call and the unit [m] are left as written.
        assertEquals("root.comp1.T + root.comp1.f(x) * root.p + 2[m]", ParseUtil.expandScopedNames(
                "T + f(x) * p + 2[m]", "root.comp1.geom1.", NAMES, symbols, List.of(), null));
        assertEquals("root.comp1.T_up", ParseUtil.resolveNameInScope("T_up", "root.comp1.geom1.", NAMES));
        // root.comp1.T can be reached from the geom1 scope as plain T, so the scope prefix is
        // removed.
        assertEquals("T", ParseUtil.relativizeName("root.comp1.T", "root.comp1.geom1.", NAMES));
        assertEquals("x", ParseUtil.relativizeName("root.comp1.geom1.x", "root.comp1.geom1.", NAMES));
    }

    @Test
    void handlesPolynomialsAndIntegerRanges() {
        // Output is exponent/coefficient pairs in ascending exponent: 2*x^2+1-x gives (0,1),
        // (1,-1), (2,2).
        assertArrayEquals(new double[] {0, 1, 1, -1, 2, 2}, ParseUtil.polynomialTerms("2*x^2+1-x", "x"));
        // (2*x)^3 expands to 8*x^3, so the single pair is (3,8).
        assertArrayEquals(new double[] {3, 8}, ParseUtil.polynomialTerms("(2*x)^3", "x"));
        // Six consecutive integers become range(1,1,6), and the 9 outside the run stays separate.
        assertEquals("range(1,1,6) 9", ParseUtil.compressIntegers(new int[] {1, 2, 3, 4, 5, 6, 9}));
        // Nothing is compressed here: the run 3,4 is left as listed and the duplicate 3 is kept.
        assertEquals("1 3 3 4", ParseUtil.compressIntegers(new int[] {1, 3, 3, 4}));
        assertEquals("1-3, 5", ParseUtil.formatIntegerSet(new TreeSet<>(List.of(5, 1, 2, 3))));
        // parseIntegerRanges reverses formatIntegerSet: "1-3, 5" expands back to 1, 2, 3, 5.
        assertArrayEquals(new int[] {1, 2, 3, 5}, ParseUtil.parseIntegerRanges("1-3, 5"));
    }

    @Test
    void formatsInputByThePrecisionPreferences() {
        Preferences prefs = Preferences.getInstance();
        try {
            // With the default precision, 3.14159265 is shortened to 3.1416, while 2.5 is already
            // short and comes back unchanged.
            assertEquals("3.1416", InputPrecisionFormatter.formatInput("3.14159265", 3.14159265));
            assertEquals("2.5", InputPrecisionFormatter.formatInput("2.5", 2.5));
            prefs.setPreference("general.precision.input", "3");
            assertEquals("3.14", InputPrecisionFormatter.formatInput("3.14159265", 3.14159265));
            // With precision 3, 1.005 rounds up to 1.01 even though the double nearest 1.005 lies
            // just below it.
            assertEquals("1.01", InputPrecisionFormatter.formatInput("1.005", 1.005));
            assertEquals("1.01", InputPrecisionFormatter.formatInputAtPrecision("1.005", 1.005, 2));
            prefs.setBooleanPreference("general.precision.inputactive", false);
            // With the feature switched off, the input text is returned unchanged.
            assertEquals("3.14159265", InputPrecisionFormatter.formatInput("3.14159265", 3.14159265));
        } finally {
            // Reset so that later tests using the singleton see the default precision settings.
            prefs.resetPreference("general.precision.input");
            prefs.resetPreference("general.precision.inputactive");
        }
    }

    @Test
    void parserFollowsPrecedenceAndListRules() {
        // Minus groups from the left, so (8-2)-1 = 5.
        assertEquals(5, ParseUtil.toDouble("8-2-1"));
        // Power binds tighter than a leading minus, so the result is -(2^2) = -4; a minus is
        // allowed right after ^, so 2^-1 = 0.5.
        assertEquals(-4, ParseUtil.toDouble("-2^2"));
        assertEquals(0.5, ParseUtil.toDouble("2^-1"));
        // Power groups from the right, so 2^(3^2) = 2^9 = 512.
        assertEquals(512, ParseUtil.toDouble("2^3^2"));
        // Inside braces, a space before a minus that directly precedes a digit starts a new
        // element, while " - " with spaces on both sides is a subtraction.
        assertArrayEquals(new double[] {1, -2}, ParseUtil.evaluateExpression("{1 -2}", ""));
        assertArrayEquals(new double[] {-1}, ParseUtil.evaluateExpression("{1 - 2}", ""));
        // Nested braces flatten into one vector.
        assertArrayEquals(new double[] {1, 2, 3}, ParseUtil.evaluateExpression("{{1,2},{3}}", ""));
        // Range values are computed in floating point, so the last one is 0.30000000000000004
        // rather than 0.3.
        assertArrayEquals(new double[] {0, 0.1, 0.2, 0.30000000000000004}, ParseUtil.evaluateExpression("range(0,0.1,0.3)", ""));
        assertNull(ParseUtil.polynomialTerms("1+", "x"));
        assertThrows(CsParserException.class, () -> ParseUtil.toDouble("(1"));
    }

    @Test
    void evaluationErrorsAreParserErrors() {
        // A call without arguments is evaluated once by the constant store.
        assertThrows(CsParserException.class, () -> ParseUtil.evaluateExpression("{f()}", ""));
        assertEquals("Expression_could_not_be_evaluated",
                assertThrows(CsParserException.class, () -> ParseUtil.evaluateExpression("{1,2}/{1,2}", "")).getMessage());
        FlException ex = assertThrows(FlException.class,
                () -> ParseUtil.evaluateExpressionMatrixPerRow(new String[][] {{"x"}}, null, "p", null));
        // The per-row failure carries exactly one Property_name parameter pair.
        assertEquals(1, Arrays.stream(ex.getParameterPairs().get(0)).filter(pair -> pair[0].equals("Property_name")).count());
        // The rewrapped error names only the first unknown parameter, "a", though "b" is also
        // unknown.
        FlException unknown = ParseUtil.unknownParameterError(
                assertThrows(FlException.class, () -> ParseUtil.toDouble("a+b")), true);
        assertEquals("Unknown_parameter_X#a", unknown.getMessage());
    }
}
