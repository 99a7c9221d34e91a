/*
 * Accepts a string when all of it matches the pattern, optionally letting the empty string pass;
 * the message is the only description of valid input.
 */
package com.zentaria.nativeutil.properties;

import java.util.regex.Pattern;

public class PatternCheck extends Check {

    private final Pattern pattern;
    private final String message;
    private boolean allowEmpty = false;

    public PatternCheck(Pattern pattern, String message) {
        this.pattern = pattern;
        this.message = message;
    }

    public void setAllowEmpty(boolean b) {
        allowEmpty = b;
    }

    @Override public boolean isValid(String s) {
        // matches() requires the whole string to match, not just a part of it.
        if (s.isEmpty() && allowEmpty) {
            return true;
        }
        return pattern.matcher(s).matches();
    }

    @Override public String[] describeValid() {
        return new String[]{message};
    }
}
