/*
 * FlException subtype built from a single message key with its '#' arguments.
 */
package com.zentaria.util.exceptions;

public class IllegalEvaluationException extends FlException {

    private static final long serialVersionUID = 1L;

    public IllegalEvaluationException(String message) {
        super(message);
    }
}
