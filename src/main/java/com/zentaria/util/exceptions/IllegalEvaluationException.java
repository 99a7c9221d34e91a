package com.zentaria.util.exceptions;

public class IllegalEvaluationException extends FlException {

    private static final long serialVersionUID = 1L;

    public IllegalEvaluationException(String message) {
        super(message);
    }

    /** Keeps the messages and parameter pairs of the cause. */
    public IllegalEvaluationException(FlException cause) {
        super(cause);
    }
}
