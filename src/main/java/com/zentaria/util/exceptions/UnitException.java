package com.zentaria.util.exceptions;

public class UnitException extends FlException {

    private static final long serialVersionUID = 1L;

    public UnitException(String message) {
        super(message);
    }

    /** Keeps the messages and parameter pairs of the cause. */
    public UnitException(FlException cause) {
        super(cause);
    }
}
