/*
 * Formats a numeric input string to a precision read from preferences. With the input-precision
 * preference off, the text comes back unchanged; otherwise NumberPrecision does the formatting.
 */
package com.zentaria.nativeutil.parser;

import com.zentaria.nativeutil.preferences.Preferences;
import com.zentaria.util.number.NumberPrecision;

public class InputPrecisionFormatter
{
    public static String formatInput(String input, double numberToFormat)
    {
        if (! Preferences.getInstance().getBooleanPreference("general.precision.inputactive")) {
            return input;
        }

        return NumberPrecision.format(
            input,
            numberToFormat,
            Preferences.getInstance().getIntegerPreference("general.precision.input")
        );
    }

    /**
     * NumberPrecision.resolvePrecision combines the explicit precision with both preferences. A
     * negative result means no fixed precision applies, and the input string is returned as given.
     */
    public static String formatInputAtPrecision(String input, double numberToFormat, int precision) {
        int currentPrecision = NumberPrecision.resolvePrecision(
            precision,
            Preferences.getInstance().getBooleanPreference("general.precision.inputactive"),
            Preferences.getInstance().getIntegerPreference("general.precision.input")
        );
        if (currentPrecision >= 0) {
            return NumberPrecision.formatFixed(
                input,
                numberToFormat,
                currentPrecision
            );
        }

        return input;
    }
}
